/*
 * Loads the in-app purchases that Google Play currently reports for this device and turns them
 * into GooglePayRecord objects. A first Single builds a BillingClient whose purchase listener does
 * nothing, and emits it once setup reports code 0. flatMap then queries "inapp" purchases on that
 * client, filters them and ends the connection inside the query callback. Work is subscribed on
 * the io scheduler and results reach the subscriber on the Android main thread. The
 * IDefaultLogTool overrides only forward to the interface defaults.
 */
package link.zhidou.zdpay.google;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.zdlibrary.bean.BaseBean;
import link.zhidou.zdpay.bean.GooglePayRecord;
import link.zhidou.zdpay.bean.GooglePayRequestJson;
import link.zhidou.zdpay.bean.Product;

import link.zhidou.zdlibrary.log.IDefaultLogTool;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * 谷歌支付历史记录帮助类
 */
public class GooglePayHistoryHelper implements IDefaultLogTool {
    /**
     * 查询购买记录
     * <p>
     * 如果productIdUnique不为空, 那么商品id必须包含此id
     */
    public static Single<List<GooglePayRecord>> getPurchasedList(Context context, String productIdUnique) {
        // Each call builds its own client, so nothing is shared between calls or with
        // GooglePayMethod's client.
        return Single.create((SingleOnSubscribe<BillingClient>) emitter -> {
            final BillingClient billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener((billingResult, purchases) -> {
                        // empty observer
                    })
                    .build();
            // When isReady is already true the client is passed on at once; otherwise emission
            // waits for the setup callback.
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Only response code 0 counts as a successful setup; any other code fails
                        // the Single, with the code and debug message in the exception text.
                        if (billingResult.getResponseCode() == 0) {
                            emitter.onSuccess(billingClient);
                            return;
                        }
                        emitter.onError(new Exception("onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect reported to this listener fails the Single with an
                        // exception that names the disconnect.
                        emitter.onError(new Exception("Billing Service Disconnected"));
                    }
                });
            } else {
                emitter.onSuccess(billingClient);
            }
        }).flatMap(billingClient -> Single.create((SingleOnSubscribe<List<GooglePayRecord>>) emitter -> {
            Log.d("GoogleHistoryHelper", "queryPurchasesAsync");
            // Only the "inapp" product type is queried, so purchases of other product types never
            // reach the result.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                    Log.d("GoogleHistoryHelper", "queryPurchasesAsync code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == 0) {
                        List<GooglePayRecord> googlePayRecordList = new ArrayList<>();
                        if (!purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                // Purchases in any state other than PURCHASED, such as pending
                                // ones, are skipped.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    GooglePayRequestJson purchaseToken = BaseBean.fromJson(purchase.getOriginalJson(), GooglePayRequestJson.class);
                                    if (purchaseToken != null &&
                                            !TextUtils.isEmpty(purchaseToken.packageName) &&
                                            context.getPackageName().equals(purchaseToken.packageName) &&
                                            !TextUtils.isEmpty(purchaseToken.productId) &&
                                            !TextUtils.isEmpty(purchaseToken.obfuscatedAccountId)) {
                                        // Substring filter: with productIdUnique "vip", ids
                                        // "vip_month" and "pro_vip" are kept and "basic" is
                                        // dropped; a null or empty filter keeps every purchase
                                        // that passed the checks above.
                                        if (TextUtils.isEmpty(productIdUnique)
                                                || purchaseToken.productId.contains(productIdUnique)) {
                                            googlePayRecordList.add(new GooglePayRecord(purchaseToken.obfuscatedAccountId,
                                                    purchase.getPurchaseToken(),
                                                    purchaseToken.productId,
                                                    purchase.getPurchaseTime(),
                                                    Product.get(context, purchaseToken.productId)));
                                        }
                                    }
                                }
                            }
                        }
                        // An empty list, whether from no purchases or from none passing the
                        // filters, is emitted as success, not as an error.
                        emitter.onSuccess(googlePayRecordList);
                    } else {
                        emitter.onError(new Exception("onQueryPurchasesResponse failed : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage()));
                    }
                    // The connection is ended after either outcome, so every call opens and closes
                    // its own client.
                    billingClient.endConnection();
                }
            });
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * These overrides add no behaviour; each forwards to the IDefaultLogTool default.
     */
    @Override
    public void enableLog(boolean enable) {
        IDefaultLogTool.super.enableLog(enable);
    }

    @Override
    public void enableLogToFile(Context context, boolean enable) {
        IDefaultLogTool.super.enableLogToFile(context, enable);
    }

    @Override
    public String getCause(Throwable e) {
        return IDefaultLogTool.super.getCause(e);
    }

    @Override
    public String getLogTag() {
        return IDefaultLogTool.super.getLogTag();
    }

    @Override
    public String getThrowableStr(Throwable e) {
        return IDefaultLogTool.super.getThrowableStr(e);
    }

    @Override
    public void log(String msg) {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(Throwable e) {
        IDefaultLogTool.super.loge(e);
    }

    @Override
    public void writeCrashLogToFile(Context context, Throwable e) {
        IDefaultLogTool.super.writeCrashLogToFile(context, e);
    }
}
