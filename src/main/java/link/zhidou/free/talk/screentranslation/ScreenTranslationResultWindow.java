/*
 * Shows translation results in a centred accessibility overlay window, with the source text and
 * the translation, copy and speak buttons for each, and a close button. The caller sets the text
 * with setTexts and the speech languages with setLanguages, then calls show(). The window closes
 * through closeAndNotify when the close button is pressed or the user touches outside it. The
 * shared showing flag keeps show, hide and closeAndNotify idempotent, so each one acts at most
 * once per show/hide cycle. Hiding also stops all text-to-speech playback started through
 * Translator.
 */
package link.zhidou.free.talk.screentranslation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.Translator;

/**
 * 屏幕翻译 - 翻译结果浮窗
 * <p>
 * 展示原文与译文，各自可复制、朗读，并带关闭按钮
 */
public class ScreenTranslationResultWindow extends FrameLayout {

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;

    public final TextView tvTrans;
    public final TextView tvOrig;

    /** 原文/译文语言，用于朗读 */
    public Language originalLanguage;
    public Language translatedLanguage;

    /**
     * True from show() until hide(). It guards addView and removeView against being called twice,
     * and it stops closeAndNotify from firing the listener when the window is already hidden.
     */
    public boolean showing = false;

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Optional. When it is null, closing only hides the window and nothing else is told.
     */
    @Nullable
    public final OnCloseListener listener;

    public ScreenTranslationResultWindow(@NonNull Context context,
                                         @NonNull Language originalLanguage,
                                         @NonNull Language translatedLanguage) {
        this(context, originalLanguage, translatedLanguage, null);
    }

    public ScreenTranslationResultWindow(@NonNull Context context,
                                         @NonNull Language originalLanguage,
                                         @NonNull Language translatedLanguage,
                                         @Nullable OnCloseListener listener) {
        super(context);
        this.originalLanguage = originalLanguage;
        this.translatedLanguage = translatedLanguage;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Because the window is not focusable, keys and input focus stay with the app underneath.
        // Because it watches outside touches, a touch beyond the card arrives as ACTION_OUTSIDE,
        // which the touch listener below uses to close the window.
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

        LayoutInflater.from(getContext()).inflate(R.layout.view_screen_translation_result, this, true);

        tvOrig = findViewById(R.id.tvOrig);
        tvTrans = findViewById(R.id.tvTrans);
        View ivCopyOrig = findViewById(R.id.ivCopyOrig);
        View ivCopyTrans = findViewById(R.id.ivCopyTrans);
        View ivSpeakOrig = findViewById(R.id.ivSpeakOrig);
        View ivSpeakTrans = findViewById(R.id.ivSpeakTrans);
        View ivClose = findViewById(R.id.ivClose);

        // The text is read from the views when the button is clicked, not when the listener is set
        // up, so text passed later through setTexts is the text that gets copied.
        ivCopyTrans.setOnClickListener(v -> copyText(tvTrans.getText().toString()));
        ivCopyOrig.setOnClickListener(v -> copyText(tvOrig.getText().toString()));

        // The language fields are read when the button is clicked, so a later setLanguages call
        // changes which voice is used for the next speak.
        ivSpeakTrans.setOnClickListener(v -> speakText(this.translatedLanguage, tvTrans.getText().toString()));
        ivSpeakOrig.setOnClickListener(v -> speakText(this.originalLanguage, tvOrig.getText().toString()));

        ivClose.setOnClickListener(v -> closeAndNotify());

        // 点击浮窗外区域关闭
        setOnTouchListener((v, ev) -> {
            // This event arrives only because of FLAG_WATCH_OUTSIDE_TOUCH. Any other touch returns
            // false, so the child buttons still handle their own clicks.
            if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeAndNotify();
                return true;
            }
            return false;
        });
    }

    /**
     * Puts the text on the clipboard as plain text and shows a success toast. Any exception,
     * including from a missing clipboard service, is swallowed, and in that case no toast is
     * shown.
     */
    public final void copyText(String text) {
        try {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            cm.setPrimaryClip(clip);
            SingleToast.show(getContext().getApplicationContext(), R.string.copy_success);
        } catch (Exception ignored) {
        }
    }

    /**
     * Must be called before hide or closeAndNotify have any effect. A second call while the window
     * is showing does nothing, which avoids adding the same view twice.
     */
    public void show() {
        if (showing) return;
        showing = true;
        windowManager.addView(this, layoutParams);
    }

    /**
     * Used for closes that come from the user. It calls hide() first, so speech has already
     * stopped when onClose runs. Calling hide() directly closes the window without notifying the
     * listener.
     */
    public final void closeAndNotify() {
        if (!showing) return;
        hide();
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Any exception from removeView is ignored. The showing flag is cleared before the removal, so
     * a failed removal still counts as hidden.
     */
    public void hide() {
        if (!showing) return;
        showing = false;
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }

        // 关闭结果浮窗的时候顺便将所有 TTS 播放停掉
        Translator.from(getContext().getApplicationContext())
                .stopAll();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * A null argument is shown as an empty string, so the views always hold non-null text for copy
     * and speak.
     */
    public void setTexts(String origin, String translated) {
        tvOrig.setText(origin != null ? origin : "");
        tvTrans.setText(translated != null ? translated : "");
    }

    /** 设置原文/译文语言（用于朗读） */
    public void setLanguages(Language originalLanguage, Language translatedLanguage) {
        this.originalLanguage = originalLanguage;
        this.translatedLanguage = translatedLanguage;
    }

    /** 朗读指定文本，语言为空或文本空时忽略 */
    public final void speakText(Language language, String text) {
        // Speaking is skipped when the language is null or the text is null or empty. Otherwise
        // all playback is stopped first, so pressing speak on one side cuts off the other side,
        // and then one utterance starts with credentials from the device delegate.
        if (language == null || text == null || text.length() == 0) return;
        // 先停掉之前的 TTS
        Translator.from(getContext().getApplicationContext()).stopAll();
        Translator.from(getContext().getApplicationContext())
                .startTts(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(), language, false, text);
    }

}
