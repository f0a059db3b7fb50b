package link.zhidou.zdpay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 支付方式选择对话框: shows the price and lets the user pick WeChat (pay type 1) or Alipay (2).
 */
public class PayDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the chosen pay type.
     */
    public interface OnPayListener {
        void onPay(int payType);
    }

    private final TextView mTvTitle;
    private final TextView mTvPrice;
    private OnPayListener mOnPayListener;

    public PayDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.zdpay_dialog_pay);
        mTvTitle = findViewById(R.id.tvPayTitle);
        mTvPrice = findViewById(R.id.tvPayPrice);
        findViewById(R.id.llPayWeChat).setOnClickListener(this);
        findViewById(R.id.llPayAlipay).setOnClickListener(this);
    }

    /**
     * Title (the default one when empty), currency symbol and price shown above the choices.
     */
    public PayDialog setPayInfo(String title, String currencySymbol, Object price) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        mTvPrice.setText(currencySymbol + price);
        return this;
    }

    public PayDialog setOnPayListener(OnPayListener listener) {
        mOnPayListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mOnPayListener != null) {
            mOnPayListener.onPay(v.getId() == R.id.llPayWeChat ? 1 : 2);
        }
    }
}
