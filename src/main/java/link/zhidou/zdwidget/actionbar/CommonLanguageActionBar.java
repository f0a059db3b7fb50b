package link.zhidou.zdwidget.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import link.zhidou.zdwidget.databinding.ZdwidgetActionbarCommonLanguageActionBarBinding;

/**
 * The title bar of the call screens: back, the two languages with a swap button between them, and
 * a settings button.
 */
public class CommonLanguageActionBar extends FrameLayout {
    public final ZdwidgetActionbarCommonLanguageActionBarBinding mBinding;

    public CommonLanguageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBinding = ZdwidgetActionbarCommonLanguageActionBarBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Listener of the settings button.
     */
    public void setOnSettingsClickListener(View.OnClickListener listener) {
        mBinding.ivSettings.setOnClickListener(listener);
    }
}
