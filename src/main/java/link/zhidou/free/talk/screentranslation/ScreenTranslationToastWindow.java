/*
 * Short-lived hint shown in a centred, non-focusable accessibility overlay: white 14sp text on a
 * rounded translucent black background. showText sets the text, adds the window if it is not
 * already shown, and schedules hideRunnable on the main-thread handler. Each new call replaces the
 * pending hide, so the latest message stays up for the full duration. hide() removes both the
 * pending callback and the window.
 */
package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Simple rounded-background toast overlay for screen translation hints.
 */
public class ScreenTranslationToastWindow extends FrameLayout {

    /**
     * How long a hint stays up after the latest showText call before it hides itself.
     */
    public static final long DISPLAY_DURATION_MS = 2000;

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final TextView textView;
    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread, whichever thread
     * called showText.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean showing = false;

    public ScreenTranslationToastWindow(@NonNull Context context) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        this.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                flags,
                PixelFormat.RGBA_8888
        );
        this.layoutParams.gravity = Gravity.CENTER;

        // Values in dp are converted to pixels and cut down to whole numbers. At a density of 2.0
        // the padding is 32px horizontally and 24px vertically. At 1.5 it is 24px and 18px.
        int paddingHorizontal = (int) (16 * context.getResources().getDisplayMetrics().density);
        int paddingVertical = (int) (12 * context.getResources().getDisplayMetrics().density);

        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(14);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // The corner radius is 12dp in pixels and is not truncated, for example 24px at a density
        // of 2.0.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        textView.setBackground(bg);

        addView(textView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Failures from addView are swallowed.
     */
    public void show() {
        if (showing) return;
        showing = true;
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes any pending auto-hide, so a stale callback cannot remove a window shown again later.
     */
    public void hide() {
        if (!showing) return;
        showing = false;
        handler.removeCallbacks(hideRunnable);
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Calling again while the hint is showing only swaps the text and restarts the timer. For
     * example, calls made 1500ms apart keep the toast up until 2000ms after the second call.
     */
    public void showText(CharSequence text) {
        textView.setText(text);
        show();
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, DISPLAY_DURATION_MS);
    }

    /**
     * Runs hide(), which returns early if the toast is already hidden.
     */
    public final Runnable hideRunnable = this::hide;
}
