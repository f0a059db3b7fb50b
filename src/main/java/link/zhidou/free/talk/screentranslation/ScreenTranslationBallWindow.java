package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import link.zhidou.free.talk.R;
import link.zhidou.smatch.ScreenUtil;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdwidget.voicewave.VoiceSinLineView;

/**
 * Floating ball window for screen translation.
 * Supports tapping, dragging with a dwell-triggered translation, docking to the
 * right screen edge, auto-hide on idle, and configuration-change adaptation.
 */
public class ScreenTranslationBallWindow extends FrameLayout {

    public static final String TAG = "ScreenTranslationBall";

    /** Interval after which the idle (semi-transparent) state is applied, in ms. */
    public static final long AUTO_HIDE_DELAY_MS = 3000L;

    /** Dwell time during a drag after which a translation is triggered, in ms. */
    public static final long DWELL_DELAY_MS = 1000L;

    /** Alpha of the ball once it becomes idle. */
    public static final float IDLE_ALPHA = 0.4F;

    /** Alpha of the ball once it becomes idle while docked half off the screen edge. */
    public static final float DOCKED_IDLE_ALPHA = 0.15F;

    /** Fraction of the ball size by which a dragged ball is lifted above the finger. */
    public static final float DRAG_LIFT_FACTOR = 0.8F;

    public static final float HALF = 0.5F;
    public final Handler handler = new Handler();
    /** Callback used to report ball interactions to external controllers. */
    public final BallListener listener;
    /** Edge length of the ball in pixels. */
    public final int ballSize;
    /** Touch slop used to differentiate a tap from a drag. */
    public final int touchSlop;
    /** Movement threshold that resets the dwell timer for hover-detection. */
    public final float dwellSlop;
    /** System window manager that adds/updates/removes this window. */
    public final WindowManager windowManager;
    /** Current screen width in pixels. */
    public int screenWidth;
    /** Current screen height in pixels. */
    public int screenHeight;
    /** Height of the system status bar; the top bound for the ball's Y. */
    public final int statusBarHeight;
    /** Layout params used to add this view into the system window manager. */
    public final WindowManager.LayoutParams layoutParams;
    /** Inflated content view of the ball. */
    public View contentView;
    /** Ball image with a circular outline; receives the touches. */
    public ImageView ballView;
    /** Loading indicator overlaid on the ball. */
    public View loadingView;
    /** Voice wave animation shown inside the ball during voice translation. */
    public VoiceSinLineView voiceWave;
    /** Whether this ball window is currently added to the window manager. */
    public boolean attached = false;
    /** Whether the user is currently dragging the ball. */
    public boolean dragging = false;
    /** Whether the loading indicator is shown. */
    public boolean loading = false;
    /** Whether a voice-translation animation is in progress. */
    public boolean voiceAnimating = false;
    /** Whether the current drag already fired a dwell-triggered translation. */
    public boolean dwellTriggered = false;
    /** Whether the current touch started while the ball was already idle/offset. */
    public boolean idleActiveOnDown = false;
    /** Current horizontal position of the ball window in pixels. */
    public float ballX;
    /** Current vertical position of the ball window in pixels. */
    public float ballY;
    /** Raw X position where the most recent touch started. */
    public float downRawX;
    /** Raw Y position where the most recent touch started. */
    public float downRawY;
    /** Timestamp of the most recent touch-down event. */
    public long downTime;
    /** Resting horizontal position of the ball in pixels. */
    public float restX;
    /** Resting vertical position of the ball in pixels. */
    public float restY;
    /** Reference X used to measure dwell movement during a drag. */
    public float dwellRefX;
    /** Reference Y used to measure dwell movement during a drag. */
    public float dwellRefY;
    /** Runnable that applies the idle state after the auto-hide delay. */
    public final Runnable idleRunnable;
    /** Runnable fired after the dwell delay to trigger a translation while hovering. */
    public final Runnable dwellRunnable;

    public ScreenTranslationBallWindow(@NonNull Context context, @NonNull BallListener listener) {
        super(context);
        // Both runnables are built before the listener field is set, which is fine because they
        // read it only when they run.
        idleRunnable = this::applyIdleAlpha;
        dwellRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires at most once per drag, and only while a drag is still in progress; a timer
                // that outlives the gesture does nothing.
                if (dragging && !dwellTriggered) {
                    dwellTriggered = true;
                    // The dwell point is the ball's centre in screen pixels, so for ballX 1040 and
                    // ballSize 40 it reports x = 1060.
                    int centerX = (int) (ballX + ballSize / 2f);
                    int centerY = (int) (ballY + ballSize / 2f);
                    LogUtils.d(TAG, "dwell trigger ballCenter=(" + centerX + "," + centerY
                            + ") ballXY=(" + ballX + "," + ballY + ") screen=(" + screenWidth + "x" + screenHeight
                            + ") statusH=" + statusBarHeight);
                    ScreenTranslationBallWindow.this.listener.onDwellTrigger(centerX, centerY);
                }
            }
        };
        this.listener = listener;
        ballSize = context.getResources().getDimensionPixelSize(R.dimen.dp_40);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Half the touch slop, so smaller finger movements during a drag still restart the dwell
        // countdown.
        dwellSlop = touchSlop * 0.5f;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        // Accessibility overlay windows can only be added from an accessibility service context.
        // The window is not focusable and may extend past the screen edges, which the docked idle
        // position relies on.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);
        // With TOP|START gravity, layoutParams.x and y are offsets from the top-left corner,
        // matching ballX and ballY.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The screen size must be read before initViews, because the initial rest position is
        // derived from it.
        readScreenSize();
        initViews();
    }

    /**
     * Apply a perfectly circular outline to a view backed by a drawable
     */
    public static void applyCircleOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        view.setClipToOutline(true);
    }

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    public final boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                dragging = false;
                dwellTriggered = false;
                dwellRefX = event.getRawX();
                dwellRefY = event.getRawY();
                cancelDwellTimer();
                // This is evaluated before the alpha reset and the snap-back below. Afterwards
                // both conditions would always read as not idle.
                idleActiveOnDown = getAlpha() < 1f || ballX != restX;
                cancelAutoHide();
                // Leave the idle/docked state by snapping back to the resting position.
                if (ballX != restX) {
                    ballX = restX;
                    ballY = restY;
                    updateLayout();
                }
                setAlpha(1f);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only treat the gesture as a drag once the finger has clearly moved past the
                // touch slop, so normal jitter during a click does not start a drag.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // A drag starts as soon as either axis passes the slop, and it then stays a drag
                // until UP or CANCEL.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    ballView.setActivated(true);
                    updateIcon();
                    LogUtils.d(TAG, "drag begin downXY=(" + downRawX + "," + downRawY
                            + ") slop=" + touchSlop);
                }
                if (dragging) {
                    // Follow the finger, lifting the ball by DRAG_LIFT_FACTOR of its size.
                    ballX = clamp(restX + dx, 0f, screenWidth - ballSize);
                    ballY = clamp(restY + dy - ballSize * DRAG_LIFT_FACTOR, statusBarHeight, screenHeight - ballSize);
                    updateLayout();
                    // Restart the dwell timer whenever the finger has moved far enough.
                    if (!dwellTriggered && Math.hypot(event.getRawX() - dwellRefX, event.getRawY() - dwellRefY) > dwellSlop) {
                        dwellRefX = event.getRawX();
                        dwellRefY = event.getRawY();
                        startDwellTimer();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The drag flag is captured before it is reset, because the tap and snap decision
                // below needs the old value.
                boolean wasDragging = dragging;
                dragging = false;
                cancelDwellTimer();
                ballView.setActivated(false);
                updateIcon();
                LogUtils.d(TAG, "UP wasDragging=" + wasDragging
                        + " dwellTriggered=" + dwellTriggered
                        + " idleActiveOnDown=" + idleActiveOnDown);
                // A dragged ball always snaps to the edge, even when a dwell translation has
                // already fired.
                if (wasDragging) {
                    // The dragged height becomes the new resting place, docked to the right edge.
                    snapToEdge();
                } else if (!idleActiveOnDown) {
                    // A tap that only wakes the idle ball is not reported.
                    listener.onTap();
                }
                scheduleAutoHide();
                break;
            }
            // A cancel neither snaps to the edge nor reports a tap. The rest position stays
            // unchanged, and the ball keeps its current position until the next touch-down.
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                cancelDwellTimer();
                ballView.setActivated(false);
                updateIcon();
                updateLayout();
                scheduleAutoHide();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * On failure the previous size is kept, which is 0 when this happens during construction.
     */
    public final void readScreenSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception ex) {
            LogUtils.e(TAG, "readScreenSize failed", ex);
        }
    }

    /**
     * Re-read the physical screen size and re-clamp the resting and current
     * positions of the ball to it.
     */
    public final void refreshScreenBounds() {
        readScreenSize();
        // Both the rest and the current positions are clamped, so the ball comes back on screen
        // after a rotation or resize.
        restX = clamp(restX, 0f, screenWidth - ballSize);
        restY = clamp(restY, statusBarHeight, screenHeight - ballSize);
        ballX = clamp(ballX, 0f, screenWidth - ballSize);
        ballY = clamp(ballY, statusBarHeight, screenHeight - ballSize);
    }

    /**
     * Remove the ball window from the screen.
     */
    public void removeFromWindow() {
        if (!attached) {
            return;
        }
        // The flag is cleared before removeView, so a failing removal still leaves the window
        // marked as detached and a repeated call returns early.
        attached = false;
        cancelAutoHide();
        cancelDwellTimer();
        try {
            windowManager.removeView(this);
        } catch (Exception ex) {
            LogUtils.e(TAG, "removeFromWindow failed", ex);
        }
    }

    public final void startDwellTimer() {
        // Removing before posting keeps at most one dwell callback pending.
        handler.removeCallbacks(dwellRunnable);
        handler.postDelayed(dwellRunnable, DWELL_DELAY_MS);
    }

    /**
     * Start the timer that drops the ball to the idle (semi-transparent) state.
     */
    public final void scheduleAutoHide() {
        cancelAutoHide();
        // The idle state is not scheduled during a drag, while loading, or while the voice
        // animation runs. applyIdleAlpha re-checks these because they may change after posting.
        if (dragging || loading || voiceAnimating) {
            return;
        }
        handler.postDelayed(idleRunnable, AUTO_HIDE_DELAY_MS);
    }

    /**
     * After a drag keep the vertical position but dock the ball to the right
     * edge, and make that the new resting position.
     */
    public final void snapToEdge() {
        // The ball always docks at the right edge, whatever side it was released on.
        float finalX = screenWidth - ballSize;
        float finalY = clamp(ballY, statusBarHeight, screenHeight - ballSize);
        ballX = finalX;
        ballY = finalY;
        restX = finalX;
        restY = finalY;
        updateLayout();
    }

    /**
     * Add the ball window to the screen if it is not already shown.
     */
    public void addToWindow() {
        if (attached) {
            return;
        }
        attached = true;
        // The bounds and layoutParams x and y are set before addView, so the window first appears
        // at the clamped rest position.
        refreshScreenBounds();
        updateLayout();
        windowManager.addView(this, layoutParams);
        LogUtils.d(TAG, "addToWindow screen=(" + screenWidth + "x" + screenHeight + ") statusH=" + statusBarHeight
                + " ballSize=" + ballSize + " restXY=(" + restX + "," + restY + ")");
        setAlpha(1.0f);
        scheduleAutoHide();
    }

    public final void updateIcon() {
        ballView.setImageResource(dragging
                ? R.mipmap.popup_screen_trans_drag
                : R.mipmap.ic_launcher_blue);
    }

    /**
     * Re-clamp the ball to the new screen size after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The old size is kept only for the log line.
        int oldW = screenWidth;
        int oldH = screenHeight;
        refreshScreenBounds();
        LogUtils.d(TAG, "onConfigurationChanged orientation=" + configuration.orientation
                + " screen: (" + oldW + "x" + oldH + ") -> (" + screenWidth + "x" + screenHeight + ")");
        updateLayout();
    }

    public final void applyIdleAlpha() {
        // Alpha 0 means the menu or a result window hides the ball; it stays hidden.
        if (dragging || loading || voiceAnimating || getAlpha() == 0f) {
            return;
        }
        // Idle mode 1 docks the ball half off the screen at low alpha. Any other value only dims
        // it at its rest position.
        if (LanguagePrefs.getIdleMode(getContext()) == 1) {
            // Dock the ball half off the nearer screen edge.
            setAlpha(DOCKED_IDLE_ALPHA);
            ballX = computeDockX(restX);
        } else {
            setAlpha(IDLE_ALPHA);
            // This restores X in case the ball was docked by an earlier idle pass.
            ballX = restX;
        }
        updateLayout();
    }

    /**
     * Push the current ball position into the layout params and the window.
     */
    public final void updateLayout() {
        // Positions are truncated toward zero here. The docked X can be negative, for example -20
        // for a 40 px ball.
        layoutParams.x = (int) ballX;
        layoutParams.y = (int) ballY;
        if (attached) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception ex) {
                LogUtils.e(TAG, "updateViewLayout failed xy=(" + layoutParams.x + "," + layoutParams.y + ")", ex);
            }
        }
    }

    public final void cancelAutoHide() {
        handler.removeCallbacks(idleRunnable);
    }

    public final void cancelDwellTimer() {
        handler.removeCallbacks(dwellRunnable);
    }

    @Override
    public void setAlpha(float alpha) {
        // Alpha 0 hides the ball under the menu or a result window: the idle timer stops then and
        // starts again once the ball is shown.
        boolean hidden = getAlpha() == 0f;
        super.setAlpha(alpha);
        if (alpha == 0f) {
            cancelAutoHide();
        } else if (hidden) {
            scheduleAutoHide();
        }
    }

    /**
     * Show or hide the loading indicator on the ball.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        // The activated state doubles as the highlight while loading.
        ballView.setActivated(loading);
        // Any pending idle timer is cancelled unconditionally; it is restarted only when loading
        // ends.
        cancelAutoHide();
        if (!loading) {
            scheduleAutoHide();
        }
    }

    /**
     * Show or hide the voice wave animation inside the ball.
     */
    public void setVoiceAnimating(boolean animating) {
        voiceAnimating = animating;
        if (animating) {
            // During voice translation the ball stays fully visible and is not
            // dimmed by the idle auto-hide.
            cancelAutoHide();
            setAlpha(1f);
            // The ball image is hidden, but voiceWave shares handleTouch, so taps and drags keep
            // working during voice translation.
            ballView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            voiceWave.setVisibility(VISIBLE);
            voiceWave.startAnim();
        } else {
            voiceWave.stopAnim();
            voiceWave.setVisibility(GONE);
            ballView.setVisibility(VISIBLE);
            scheduleAutoHide();
        }
    }

    /**
     * Put the ball into the idle state right away. No-op while the user is
     * dragging, while loading or while the voice animation runs.
     */
    public void fadeToIdle() {
        applyIdleAlpha();
    }

    /**
     * X position that leaves half of the ball visible at the screen edge nearer
     * to the given X.
     */
    public final float computeDockX(float baseX) {
        // The ball centre is compared with the screen midpoint. With width 1080, ballSize 40 and
        // baseX 1040, the centre is 1060 > 540, so the result is 1060 and half the ball is visible
        // on the right.
        return baseX + ballSize / 2f > screenWidth / 2f
                ? screenWidth - ballSize / 2f
                : -ballSize / 2f;
    }

    public final void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_screen_translation_ball, this, false);
        // The content is forced to a ballSize square, whatever size the layout declares.
        addView(contentView, new LayoutParams(ballSize, ballSize));
        ballView = contentView.findViewById(R.id.ivBall);
        loadingView = contentView.findViewById(R.id.pbLoading);
        voiceWave = contentView.findViewById(R.id.voiceWave);
        // Clip the ball image to a circle.
        applyCircleOutline(ballView);
        ballView.setOnTouchListener((v, event) -> handleTouch(event));
        voiceWave.setOnTouchListener((v, event) -> handleTouch(event));
        // Initial rest position is the right edge, one third down the screen; a height of 2400
        // gives Y 800.
        restX = screenWidth - ballSize;
        restY = screenHeight / 3f;
        ballX = restX;
        ballY = restY;
    }

    /**
     * Whether this ball window is currently added to the window manager.
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * Whether a voice-translation animation is currently shown inside the ball.
     */
    public boolean isVoiceAnimating() {
        return voiceAnimating;
    }

    /**
     * Listener for the ball interactions forwarded to external controllers.
     */
    public interface BallListener {

        /**
         * Fired when the ball is tapped without dragging.
         */
        void onTap();

        /**
         * Fired when a drag stops within the dwell radius for the dwell delay.
         */
        void onDwellTrigger(int screenX, int screenY);
    }
}
