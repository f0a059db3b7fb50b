package link.zhidou.zdpay;

import android.app.Activity;
import android.content.Intent;

import link.zhidou.appdata.bean.PlaceAnOrderResp;

/**
 * Stand-in for the maker's payment manager in front of the WeChat Pay, Alipay and PayPal apps
 * (outside services that cannot run here). It answers unpaid: every payment ends with a failed
 * ACTION_PAY_RESULT broadcast for its pay type, and nothing is bought.
 */
public class PayManager {
    public static final String ACTION_PAY_RESULT = "link.zhidou.zdpay.ACTION_PAY_RESULT";

    /**
     * Pays the order with WeChat ("Sign=WXPay"), Alipay ("Sign=ZFBPay") or PayPal (any other sign
     * type); here each ends unpaid.
     */
    public static void pay(Activity activity, PlaceAnOrderResp order, String signType, String price) {
        int payType = "Sign=WXPay".equals(signType) ? 1 : "Sign=ZFBPay".equals(signType) ? 2 : 3;
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.putExtra("EXTRA_PAY_TYPE", payType);
        intent.putExtra("EXTRA_PAY_RESULT", false);
        intent.putExtra("EXTRA_ERROR_MSG", "Payment service unavailable: order "
                + (order == null ? null : order.getOrderNumber()) + " not paid");
        activity.sendBroadcast(intent);
    }
}
