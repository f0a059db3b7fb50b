package link.zhidou.zdpay;

import com.android.billingclient.api.Purchase;

import java.util.List;

import link.zhidou.zdpay.bean.Product;

/**
 * 支付结果回调
 */
public interface OnPayListener {
    /**
     * The payment failed with the store's code and message.
     */
    void onPayError(BasePayMethod method, String productId, String orderNumber, int code, String msg);

    /**
     * The payment succeeded. Returning false lets the method release itself.
     */
    boolean onPaySuccess(BasePayMethod method, String productId, String orderNumber, List<Purchase> purchases,
                         Product product);

    /**
     * The user cancelled the payment.
     */
    void onPayCancel(BasePayMethod method, String productId, String orderNumber);
}
