/*
 * Centred accessibility overlay for choosing the tap-translation language pair. It shows the
 * stored source and target languages from LanguagePrefs, and the exchange button swaps them. Back,
 * close, language taps and outside touches are all passed to the listener, and the window never
 * hides itself. The listener decides when to call hide(). The labels are refreshed when the window
 * is built, on every show(), and after each swap, so changes made elsewhere appear the next time
 * it is shown.
 */
package link.zhidou.free.talk.screentranslation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import link.zhidou.free.talk.R;
import link.zhidou.translate.engine.Language;

public class ScreenTranslationTapSettingsWindow extends FrameLayout {

    /**
     * onLanguageTap receives true for the source-language label and false for the target-language
     * label.
     */
    public interface TapSettingsListener {
        void onLanguageTap(boolean first);
        void onBack();
        void onClose();
    }

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;

    /**
     * These views display the stored tap source and target languages. Their text is set only by
     * refreshLabels.
     */
    public final TextView langFirstView;
    public final TextView langOtherView;

    public boolean showing = false;

    public final TapSettingsListener listener;

    public ScreenTranslationTapSettingsWindow(@NonNull Context context,
                                              @NonNull TapSettingsListener listener) {
        super(context);
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The window is not focusable, and touches outside it are delivered as ACTION_OUTSIDE. The
        // outside touch is treated the same as the close buttons.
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

        LayoutInflater.from(getContext()).inflate(R.layout.view_screen_translation_tap_settings, this, true);

        langFirstView = findViewById(R.id.tvOrigLang);
        langOtherView = findViewById(R.id.tvTransLang);

        // The icon and text close buttons both go to onClose. None of these handlers hides the
        // window here.
        findViewById(R.id.ivBack).setOnClickListener(v -> listener.onBack());
        findViewById(R.id.ivClose).setOnClickListener(v -> listener.onClose());
        findViewById(R.id.tvClose).setOnClickListener(v -> listener.onClose());

        langFirstView.setOnClickListener(v -> listener.onLanguageTap(true));
        langOtherView.setOnClickListener(v -> listener.onLanguageTap(false));
        // Writes the swapped pair straight to LanguagePrefs and then relabels by reading it back,
        // so the labels always match what is stored.
        findViewById(R.id.ivExchange).setOnClickListener(v -> {
            Language lang1 = LanguagePrefs.getTapOrigLanguage(getContext());
            Language lang2 = LanguagePrefs.getTapTransLanguage(getContext());
            LanguagePrefs.setTapOrigLanguage(getContext(), lang2);
            LanguagePrefs.setTapTransLanguage(getContext(), lang1);
            refreshLabels();
        });

        // Only ACTION_OUTSIDE is consumed. Other touches fall through to the child views.
        setOnTouchListener((v, ev) -> {
            if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                listener.onClose();
                return true;
            }
            return false;
        });

        refreshLabels();
    }

    /**
     * The labels are refreshed before the view is added, so a pair changed elsewhere while the
     * window was hidden is shown correctly.
     */
    public void show() {
        if (showing) return;
        showing = true;
        refreshLabels();
        windowManager.addView(this, layoutParams);
    }

    /**
     * Exceptions from removeView are ignored, and the window counts as hidden anyway.
     */
    public void hide() {
        if (!showing) return;
        showing = false;
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the language's string resource when resIdDesc is not 0, and its name() otherwise. Both
     * stored languages are dereferenced, so LanguagePrefs must return non-null values.
     */
    public final void refreshLabels() {
        Language lang1 = LanguagePrefs.getTapOrigLanguage(getContext());
        Language lang2 = LanguagePrefs.getTapTransLanguage(getContext());
        langFirstView.setText(lang1.resIdDesc != 0 ? getResources().getString(lang1.resIdDesc) : lang1.name());
        langOtherView.setText(lang2.resIdDesc != 0 ? getResources().getString(lang2.resIdDesc) : lang2.name());
    }
}
