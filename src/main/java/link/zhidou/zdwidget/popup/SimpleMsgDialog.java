/*
 * The constructor inflates the binding and starts with only the message and a confirm button that
 * dismisses the dialog. tvTitle, cbMsg, tvCancel and vDividerV stay hidden until a setter reveals
 * them. Every setter acts on the views immediately, so it can be called before or after show. The
 * listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package link.zhidou.zdwidget.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import link.zhidou.free.talk.databinding.ZdwidgetPopupDialogSimpleMsgBinding;

/**
 * A dialog with an optional title, a message and one or two buttons. A button without a listener
 * only closes the dialog; a listener decides itself whether to close it.
 */
public class SimpleMsgDialog extends Dialog {
    private final ZdwidgetPopupDialogSimpleMsgBinding mBinding;

    public SimpleMsgDialog(Context context) {
        super(context);
        mBinding = ZdwidgetPopupDialogSimpleMsgBinding.inflate(LayoutInflater.from(context));
        setContentView(mBinding.getRoot());
        mBinding.tvTitle.setVisibility(View.GONE);
        mBinding.cbMsg.setVisibility(View.GONE);
        mBinding.tvCancel.setVisibility(View.GONE);
        mBinding.vDividerV.setVisibility(View.GONE);
        // Gives a dialog with no configured positive button a way to close; setPositiveButton
        // replaces this click listener.
        mBinding.tvConfirm.setOnClickListener(v -> dismiss());
    }

    public SimpleMsgDialog setTitleStr(String title) {
        mBinding.tvTitle.setText(title);
        return this;
    }

    public SimpleMsgDialog showTitle(boolean show) {
        mBinding.tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SimpleMsgDialog setMessage(String message) {
        mBinding.tvMsg.setText(message);
        return this;
    }

    public SimpleMsgDialog setMessage(int messageRes) {
        mBinding.tvMsg.setText(messageRes);
        return this;
    }

    public SimpleMsgDialog setPositiveButton(int textRes, OnClickListener listener) {
        bindButton(mBinding.tvConfirm, textRes, listener, BUTTON_POSITIVE);
        return this;
    }

    public SimpleMsgDialog setNegativeButton(int textRes, OnClickListener listener) {
        // The cancel button and the divider are shown together, so the divider appears only when
        // there are two buttons.
        mBinding.tvCancel.setVisibility(View.VISIBLE);
        mBinding.vDividerV.setVisibility(View.VISIBLE);
        bindButton(mBinding.tvCancel, textRes, listener, BUTTON_NEGATIVE);
        return this;
    }

    /**
     * textRes goes straight to setText(int), so it must be a valid string resource id.
     */
    private void bindButton(TextView button, int textRes, OnClickListener listener, int which) {
        button.setText(textRes);
        button.setOnClickListener(v -> {
            if (listener == null) {
                dismiss();
            } else {
                // which lets one listener tell the two buttons apart; the dialog stays open unless
                // the listener dismisses it.
                listener.onClick(this, which);
            }
        });
    }
}
