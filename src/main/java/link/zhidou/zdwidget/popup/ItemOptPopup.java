package link.zhidou.zdwidget.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import link.zhidou.zdwidget.R;

/**
 * A small popup with up to three options beside a list row. Only options given a text are shown;
 * a tap runs the option's listener and closes the popup.
 */
public class ItemOptPopup extends PopupWindow {
    private final View mContent;

    public ItemOptPopup(Context context) {
        super(context);
        mContent = LayoutInflater.from(context).inflate(R.layout.zdwidget_popup_item_opt, null);
        setContentView(mContent);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public ItemOptPopup setOpt1(int textRes, View.OnClickListener listener) {
        return setOpt(R.id.tvOpt1, textRes, listener);
    }

    public ItemOptPopup setOpt2(int textRes, View.OnClickListener listener) {
        return setOpt(R.id.tvOpt2, textRes, listener);
    }

    public ItemOptPopup setOpt3(int textRes, View.OnClickListener listener) {
        return setOpt(R.id.tvOpt3, textRes, listener);
    }

    private ItemOptPopup setOpt(int id, int textRes, View.OnClickListener listener) {
        TextView opt = mContent.findViewById(id);
        opt.setText(textRes);
        opt.setVisibility(View.VISIBLE);
        opt.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
        return this;
    }

    /**
     * Shows the popup below the anchor, or above it when there is no room left below it inside
     * the container.
     */
    public void show(View anchor, View container) {
        mContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Rect anchorRect = new Rect();
        Rect containerRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        container.getGlobalVisibleRect(containerRect);
        boolean above = anchorRect.bottom + mContent.getMeasuredHeight() > containerRect.bottom;
        showAsDropDown(anchor, 0, above ? -(anchor.getHeight() + mContent.getMeasuredHeight()) : 0);
    }
}
