/*
 * On ACTION_DOWN, onInterceptTouchEvent finds the content view of the row under the finger and
 * closes any other open row. It takes over the gesture once a move is mostly horizontal and longer
 * than the touch slop. onTouchEvent then moves that content's translationX between minus the menu
 * width and 0. On release or cancel it snaps the content fully open or closed, depending on
 * whether it passed the halfway point. The fields carry the gesture state from down to up, and
 * mOpenContent records the one open row.
 */
package link.zhidou.zdwidget.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows slide left to show a menu. Each row is a ViewGroup whose first child
 * is the menu (at the row's end) and whose last child is the content lying over it.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int mTouchSlop;
    /**
     * Content view of the row whose menu is open, or null; at most one row is open at a time.
     */
    private View mOpenContent;
    private View mTouchContent;
    private float mDownX;
    private float mDownY;
    /**
     * The content's translation at the down event, so a drag that starts on an open row continues
     * from -menu instead of from 0.
     */
    private float mStartTranslation;
    private boolean mSliding;

    public SlideRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether a row's menu is open.
     */
    public boolean isShowSlideView() {
        return mOpenContent != null;
    }

    /**
     * Slides the open row back over its menu.
     */
    public void closeMenu() {
        if (mOpenContent != null) {
            mOpenContent.setTranslationX(0);
            mOpenContent = null;
        }
    }

    /**
     * The menu width is the first child's width; a row with a single child gives 0, so its content
     * cannot move.
     */
    private static int menuWidth(View content) {
        ViewGroup row = (ViewGroup) content.getParent();
        return row.getChildCount() > 1 ? row.getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mSliding = false;
            View row = findChildViewUnder(e.getX(), e.getY());
            // The last child is the sliding content. A row that is not a ViewGroup, or that has
            // only one child, gives null and turns sliding off for this gesture.
            mTouchContent = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1
                    ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : null;
            // A touch on another row, or on empty space where the content is null, closes the open
            // menu before anything else happens.
            if (mOpenContent != null && mOpenContent != mTouchContent) {
                closeMenu();
            }
            mStartTranslation = mTouchContent == null ? 0 : mTouchContent.getTranslationX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchContent != null) {
            float dx = e.getX() - mDownX;
            // The horizontal distance must pass both the slop and the vertical distance, so
            // vertical drags stay with RecyclerView scrolling.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                mSliding = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // No horizontal slide has been claimed, so normal scrolling and clicks apply.
        if (!mSliding || mTouchContent == null) {
            return super.onTouchEvent(e);
        }
        int menu = menuWidth(mTouchContent);
        // With a 200 px menu and a start of -200, a move of +50 gives -150. A move of -80 gives
        // -280, which is clamped to -200, and a move of +300 gives 100, which is clamped to 0.
        float t = Math.max(-menu, Math.min(0, mStartTranslation + e.getX() - mDownX));
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mTouchContent.setTranslationX(t);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // With a 200 px menu, a release at -120 (below -100) snaps the content open to -200,
            // and a release at -80 snaps it back to 0.
            boolean open = t < -menu / 2f;
            mTouchContent.setTranslationX(open ? -menu : 0);
            mOpenContent = open ? mTouchContent : null;
            mSliding = false;
        }
        return true;
    }
}
