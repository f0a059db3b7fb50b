package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Full-screen overlay for swipe mode.
 * <p>
 * Records a finger swipe, draws a line from its start to the current finger
 * position, and reports the start and end points to the listener.
 * </p>
 */
public class ScreenTranslationSwipeOverlayWindow extends FrameLayout {

    /** Finger must move at least this many pixels for it to count as a swipe. */
    public static final float SWIPE_THRESHOLD = 20f;

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;

    public boolean showing = false;

    public interface SwipeListener {
        /**
         * Called when the user finishes dragging.
         * @param startX swipe start x in raw screen pixel coords
         * @param startY swipe start y
         * @param endX   swipe end x
         * @param endY   swipe end y
         */
        void onSwipeEnded(int startX, int startY, int endX, int endY);

        /**
         * Called when the gesture is cancelled or has no effect
         * (e.g. the user barely moved their finger).
         */
        void onSwipeCancelled();
    }

    public final SwipeListener listener;

    /** Touch-event recording state. */
    public float touchStartX, touchStartY;
    /**
     * Allows one gesture per show. After UP or CANCEL, touches are ignored until show() clears
     * this.
     */
    public boolean gestureEnded = false;

    public final SwipeTrailView trailView;

    public ScreenTranslationSwipeOverlayWindow(@NonNull Context context,
                                              @NonNull SwipeListener listener) {
        super(context);
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Full-size, in-screen and no-limits layout lets the overlay cover the whole display, so
        // every finger position lands on it in screen coordinates.
        int windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        this.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                flags,
                PixelFormat.RGBA_8888
        );

        // trailView gives visual feedback for where the finger is moving
        this.trailView = new SwipeTrailView(getContext());
        addView(trailView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
    }

    /* ===== Public API ===== */

    public void show() {
        if (showing) return;
        showing = true;
        // Reset before the window is added, so the first touch of this session is accepted and no
        // old line is drawn.
        gestureEnded = false;
        trailView.clearTrail();
        windowManager.addView(this, layoutParams);
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        if (!showing) return;
        showing = false;
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }
    }

    /* ===== Touch ===== */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finished gesture consumes nothing further, so the listener gets at most one callback
        // per show.
        if (gestureEnded) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates keep the reported points in screen pixels regardless of where
                // the window sits.
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                // Start and end are the same point, so the first frame draws just a dot.
                trailView.startTrail(touchStartX, touchStartY, touchStartX, touchStartY);
                return true;

            case MotionEvent.ACTION_MOVE:
                trailView.moveEnd(event.getRawX(), event.getRawY());
                return true;

            case MotionEvent.ACTION_UP: {
                gestureEnded = true;

                float endX = event.getRawX();
                float endY = event.getRawY();
                float dx = endX - touchStartX;
                float dy = endY - touchStartY;
                // Straight-line distance, for example dx 12 and dy 16 give 20, which is not below
                // the threshold and counts as a swipe. dx 12 and dy 15 give 19.2 and cancel.
                double dist = Math.hypot(dx, dy);

                if (dist < SWIPE_THRESHOLD) {
                    listener.onSwipeCancelled();
                    return true;
                }

                // Casting truncates toward zero, so 100.9 is reported as 100.
                listener.onSwipeEnded((int) touchStartX, (int) touchStartY, (int) endX, (int) endY);
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                gestureEnded = true;
                listener.onSwipeCancelled();
                return true;
        }
        // getAction() is not masked, so multi-touch actions carrying a pointer index end up here
        // rather than in the cases above.
        return super.onTouchEvent(event);
    }

    /* ===== Trail view ===== */

    /**
     * Draws a line from the ACTION_DOWN point to the current move position
     * so the user can see where the swipe is going.
     */
    public static final class SwipeTrailView extends View {

        public boolean hasTrail = false;
        public float startX, startY;
        public float endX, endY;

        public final Paint trailPaint;
        public final Paint circlePaint;

        /** available after layout — the window offset needed to map raw→view coords */
        public int offsetX, offsetY;

        public SwipeTrailView(Context context) {
            super(context);

            trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trailPaint.setColor(0xFFFFFFFF);
            trailPaint.setStrokeWidth(6f);
            trailPaint.setStyle(Paint.Style.STROKE);
            trailPaint.setShadowLayer(8f, 0, 0, 0xAA000000);

            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(0xFFFFFFFF);
            circlePaint.setStyle(Paint.Style.FILL);

            // Drawing a shadow layer on shapes needs a software layer on hardware-accelerated
            // canvases before API 28. Without it the line's shadow would not appear.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        public void clearTrail() {
            hasTrail = false;
            invalidate();
        }

        public void startTrail(float rawX, float rawY, float rawEndX, float rawEndY) {
            startX = rawX;
            startY = rawY;
            endX = rawEndX;
            endY = rawEndY;
            hasTrail = true;
            invalidate();
        }

        public void moveEnd(float rawX, float rawY) {
            endX = rawX;
            endY = rawY;
            invalidate();
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Record our on-screen position so we can convert raw (screen) coords to
            // view-local coords at draw time.
            int[] loc = new int[2];
            // Re-read on every layout. The offsets are only valid once the view is attached and
            // laid out.
            getLocationOnScreen(loc);
            offsetX = loc[0];
            offsetY = loc[1];
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!hasTrail) return;

            // Raw to local coordinates: with the view at screen (0, 50), a raw point (100, 300) is
            // drawn at (100, 250).
            float sx = startX - offsetX;
            float sy = startY - offsetY;
            float ex = endX - offsetX;
            float ey = endY - offsetY;

            // Dot at the swipe origin
            canvas.drawCircle(sx, sy, 10f, circlePaint);

            // Line from the origin to the current finger position
            canvas.drawLine(sx, sy, ex, ey, trailPaint);

            // Dot at the current finger position
            canvas.drawCircle(ex, ey, 10f, circlePaint);
        }
    }
}
