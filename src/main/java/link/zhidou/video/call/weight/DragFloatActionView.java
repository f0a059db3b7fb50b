/*
 * Lets the user drag the view within its parent and treats a touch that never moves past the
 * system touch slop as a click. Intercepting every event sends all touches to onTouchEvent, so
 * child views never receive them. onTouchEvent tracks screen coordinates and moves the view with
 * setX and setY, keeping it inside the parent.
 */
package link.zhidou.video.call.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating container the user can drag inside its parent; a tap without dragging clicks it.
 */
public class DragFloatActionView extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public DragFloatActionView(Context context) {
        this(context, null);
    }

    public DragFloatActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves, and positions
                // relative to the view would shift under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Movement is ignored until the slop is passed; the first move past it applies the
                // whole distance from the down point.
                if (!mDragging && Math.hypot(dx, dy) < mTouchSlop) {
                    return true;
                }
                mDragging = true;
                View parent = (View) getParent();
                setX(clamp(getX() + dx, parent == null ? 0 : parent.getWidth() - getWidth()));
                setY(clamp(getY() + dy, parent == null ? 0 : parent.getHeight() - getHeight()));
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float v, float max) {
        // Pins v to the range 0 to max, and a negative max (view larger than parent) becomes 0.
        // For example, a parent of 1080 and a view of 200 give max 880, so an x of 900 becomes
        // 880.
        return Math.max(0, Math.min(v, Math.max(0, max)));
    }
}
