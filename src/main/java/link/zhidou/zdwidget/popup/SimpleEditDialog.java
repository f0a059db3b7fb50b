/*
 * The setters only store values in fields and return this so calls can be chained; no view is
 * touched until onCreate, which Dialog runs on the first show, so settings made after that are not
 * applied. onCreate inflates the layout and applies the length limit, the preset text, the hint
 * and the message. It then wires both buttons through bindButton. A button with a listener reports
 * the field's current text and leaves the dialog open; a button without a listener just dismisses.
 */
package link.zhidou.zdwidget.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import link.zhidou.zdwidget.R;

/**
 * A dialog with a message, one text field and two buttons. The buttons hand the field's text to
 * their listeners and leave closing to them, so a listener can keep the dialog open for a fix.
 */
public class SimpleEditDialog extends Dialog {
    /**
     * -1 means no limit, and only a positive value installs a length filter.
     */
    private int mMaxLength = -1;
    private int mMessageRes;
    private int mHintRes;
    /**
     * May stay null; setText(null) leaves the field empty.
     */
    private String mContentText;
    /**
     * 0 keeps the button text that the layout defines; the same holds for mPositiveRes.
     */
    private int mNegativeRes;
    private int mPositiveRes;
    private OnClickListener mNegativeListener;
    private OnClickListener mPositiveListener;

    public SimpleEditDialog(Context context) {
        super(context);
    }

    public SimpleEditDialog setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        return this;
    }

    public SimpleEditDialog setMessage(int messageRes) {
        mMessageRes = messageRes;
        return this;
    }

    public SimpleEditDialog setContentText(String text) {
        mContentText = text;
        return this;
    }

    public SimpleEditDialog setHintText(int hintRes) {
        mHintRes = hintRes;
        return this;
    }

    public SimpleEditDialog setNegativeButton(int textRes, OnClickListener listener) {
        mNegativeRes = textRes;
        mNegativeListener = listener;
        return this;
    }

    public SimpleEditDialog setPositiveButton(int textRes, OnClickListener listener) {
        mPositiveRes = textRes;
        mPositiveListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdwidget_popup_dialog_simple_edit);
        EditText edtContent = findViewById(R.id.edtContent);
        if (mMaxLength > 0) {
            // setFilters replaces any filters the layout set. With a limit of 10, a paste of 15
            // characters is cut to its first 10.
            edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }
        // The hint shows only while this text is empty.
        edtContent.setText(mContentText);
        if (mHintRes != 0) {
            edtContent.setHint(mHintRes);
        }
        if (mMessageRes != 0) {
            ((TextView) findViewById(R.id.tvMessage)).setText(mMessageRes);
        }
        bindButton(findViewById(R.id.tvNegative), mNegativeRes, mNegativeListener, edtContent);
        bindButton(findViewById(R.id.tvPositive), mPositiveRes, mPositiveListener, edtContent);
    }

    /**
     * The EditText is passed in so that the click reads the text at tap time, not the text present
     * when the button was bound.
     */
    private void bindButton(TextView button, int textRes, OnClickListener listener, EditText edtContent) {
        if (textRes != 0) {
            button.setText(textRes);
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The dialog stays open, so the listener has to call dismiss on the dialog it
                // receives once it accepts the input.
                listener.onClick(this, edtContent.getText().toString());
            } else {
                dismiss();
            }
        });
    }

    /**
     * A button tap, with the dialog and the text in the field.
     */
    public interface OnClickListener {
        void onClick(SimpleEditDialog dialog, String content);
    }
}
