package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ortiz.touchview.TouchImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * The full screen window view for screen translation.
 * It shows the translation result in an image view; a click on the image
 * or a touch outside the window closes it. The window can also be removed
 * from outside.
 */
public class ScreenTranslationFullScreenWindow extends FrameLayout implements IDefaultLogTool {
    /**
     * Listener notifying when the window should close.
     */
    public interface CloseListener {
        /**
         * Called after the window has removed itself, when a click or an outside touch closes it.
         */
        void onClose();
    }

    @Nullable
    public final CloseListener closeListener;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final TouchImageView imageView;
    public final ProgressBar progressBar;
    public boolean attached = false;

    public ScreenTranslationFullScreenWindow(@NonNull Context context) {
        this(context, null);
    }

    public ScreenTranslationFullScreenWindow(@NonNull Context context, @Nullable CloseListener closeListener) {
        super(context);
        this.closeListener = closeListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A full-screen overlay that does not take focus. FLAG_WATCH_OUTSIDE_TOUCH is what
        // delivers the ACTION_OUTSIDE events handled below.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888
        );

        imageView = new TouchImageView(getContext());
        imageView.setOnClickListener(v -> {
            // Any click on the image closes the full-screen window.
            LogUtils.d(getLogTag(), "image click → dispatchClose");
            dispatchClose();
        });
        addView(imageView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        addView(progressBar, progressParams);

        // Only ACTION_OUTSIDE is consumed; other touches return false so they reach the image view
        // for zoom and click.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                LogUtils.d(getLogTag(), "outside touch → dispatchClose");
                dispatchClose();
                return true;
            }
            return false;
        });
    }

    /**
     * Show the translation result bitmap; null clears the image.
     */
    public void setResultBitmap(@Nullable Bitmap bitmap) {
        LogUtils.d(getLogTag(), "setResultBitmap bmp=" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight())
                + " isAdded=" + attached + " viewWxH=" + getWidth() + "x" + getHeight());
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Toggle the loading indicator shown at the center of the full-screen window.
     */
    public void setLoading(boolean loading) {
        LogUtils.d(getLogTag(), "setLoading=" + loading);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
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
        LogUtils.d(getLogTag(), "addToWindow");
        windowManager.addView(this, layoutParams);
    }

    public void removeFromWindow() {
        if (!attached) {
            return;
        }
        // The flag is cleared first, so repeated calls return early even when removeView throws.
        attached = false;
        LogUtils.d(getLogTag(), "removeFromWindow");
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
            // Already removed.
        }
    }

    /**
     * Remove the full-screen window and notify the listener.
     */
    public final void dispatchClose() {
        // The attached guard ensures onClose fires once even if a click and an outside touch both
        // arrive. Removal from outside via removeFromWindow never notifies the listener.
        if (!attached) {
            return;
        }
        LogUtils.d(getLogTag(), "dispatchClose");
        // The window is removed before the listener is notified, so isAttached() is already false
        // inside onClose.
        removeFromWindow();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public String getLogTag() {
        return"ScreenTranslationFullScreen";
    }
}
