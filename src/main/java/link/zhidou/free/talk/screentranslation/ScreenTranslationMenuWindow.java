package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import link.zhidou.free.talk.R;

/**
 * The popup menu window for screen translation control.
 * Pure menu UI: reports user choices to the controller via callbacks,
 * holds no business state.
 */
public class ScreenTranslationMenuWindow extends FrameLayout {
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final MenuListener listener;
    public boolean attached = false;

    public ScreenTranslationMenuWindow(@NonNull Context context, @NonNull MenuListener listener) {
        super(context);
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A wrapped, centred popup that does not take focus. FLAG_WATCH_OUTSIDE_TOUCH is required
        // for the ACTION_OUTSIDE events handled in initViews.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.CENTER;
        initViews();
    }

    /**
     * Check if this window is currently attached to the window manager.
     */
    public boolean isAttached() {
        return attached;
    }

    public void addToWindow() {
        if (attached) {
            return;
        }
        attached = true;
        windowManager.addView(this, layoutParams);
    }

    public void removeFromWindow() {
        if (!attached) {
            return;
        }
        // The flag is cleared before removeView, so a failed removal still counts as detached.
        attached = false;
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
            // Already removed.
        }
    }

    public final void initViews() {
        // The layout is inflated with attachToRoot true, so the ids below are looked up on this
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_screen_translation_menu, this, true);
        // Settings icon
        findViewById(R.id.ivSettings).setOnClickListener(v -> listener.onSettings());
        // Close button
        findViewById(R.id.ivClose).setOnClickListener(v -> listener.onClose());
        // Translation mode items
        findViewById(R.id.tvSwipeTrans).setOnClickListener(v -> listener.onSwipeTrans());
        findViewById(R.id.tvFullScreenTrans).setOnClickListener(v -> listener.onFullScreenTrans());
        findViewById(R.id.tvVoiceTrans).setOnClickListener(v -> listener.onVoiceTrans());
        findViewById(R.id.tvTapTrans).setOnClickListener(v -> listener.onTapTrans());
        // A touch outside the menu is reported to the listener.
        setOnTouchListener((v, event) -> {
            // The menu does not close itself; the listener decides what an outside touch does.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                listener.onOutsideTouch();
                return true;
            }
            return false;
        });
    }

    /**
     * Listener for this popup's menu actions, decoupled from the controller.
     */
    public interface MenuListener {

        /** The close button was tapped. */
        void onClose();

        /** The settings icon was tapped. */
        void onSettings();

        /** Swipe translation was chosen. */
        void onSwipeTrans();

        /** Full-screen translation was chosen. */
        void onFullScreenTrans();

        /** Voice translation was chosen. */
        void onVoiceTrans();

        /** Tap translation was chosen. */
        void onTapTrans();

        /** Tapped outside the menu. */
        void onOutsideTouch();
    }
}
