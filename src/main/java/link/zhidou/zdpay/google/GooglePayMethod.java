package link.zhidou.zdpay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.zdpay.BasePayMethod;
import link.zhidou.zdpay.OnPayListener;
import link.zhidou.zdpay.bean.Product;

import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * 谷歌支付实现类
 */
public class GooglePayMethod implements BasePayMethod, PurchasesUpdatedListener, IDefaultLogTool {
    /**
     * 谷歌计费客户端
     */
    private BillingClient billingClient;
    /**
     * Activity
     */
    private Activity activity;
    /**
     * 产品唯一标识ID
     */
    private String productId;
    /**
     * 订单号
     */
    private String orderNumber;
    /**
     * 支付回调
     */
    private OnPayListener onPayListener;
    /**
     * 产品信息
     */
    private Product mPayProduct;

    /**
     * The constructor only stores its arguments; no connection is made until pay() is called.
     */
    public GooglePayMethod(Activity activity, OnPayListener onPayListener,
                           String productId, String orderNumber) {
        this.activity = activity;
        this.productId = productId;
        this.orderNumber = orderNumber;
        this.onPayListener = onPayListener;
    }

    @Override
    public BasePayMethod pay() {
        // Returns as soon as the connection is started; the purchase outcome arrives later through
        // the listener.
        connectGoogleAndPay();
        return this;
    }

    @Override
    public int getPayType() {
        // The same value is written into EXTRA_PAY_TYPE of every result broadcast this class
        // sends.
        return 11;
    }

    @Override
    public void consume(Object... args) {

    }

    @Override
    public void release() {
        // A second call finds billingClient null and only re-clears activity and onPayListener, so
        // onError, cancel and success paths can each reach it without a double endConnection.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        activity = null;
        onPayListener = null;
    }

    /**
     * 获取产品对象
     */
    private void getProductInfo() {
        // An empty or null product id is reported with code -1 before any query is made.
        if (TextUtils.isEmpty(productId)) {
            onError("getProductInfo ", -1, "Invalid Product ID");
            return;
        }
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("inapp")
                .build());
        final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // If the client was cleared by release() or a service disconnect, the method returns
        // without reporting anything.
        if (billingClient == null) {
            return;
        }
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            final List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
            if (billingResult.getResponseCode() == 0) {
                // The request holds a single product, so only the first details entry is used.
                if (!productDetailsList.isEmpty()) {
                    final ProductDetails productDetails = productDetailsList.get(0);
                    // Without one-time offer details mPayProduct keeps its earlier value, which is
                    // null on a fresh instance, yet the flow is still launched, so onPaySuccess
                    // may later receive a null product.
                    final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    // Product Detail
                    if (offerDetails != null) {
                        mPayProduct = new Product(productDetails.getProductId(),
                                offerDetails.getFormattedPrice(),
                                offerDetails.getPriceAmountMicros(),
                                offerDetails.getPriceCurrencyCode());
                    }
                    // Let's Pay.
                    launchGooglePay(productDetailsList.get(0));
                } else {
                    // A code-0 reply with no details is still reported as an error, carrying the
                    // result's code and "Invalid Product ID".
                    onError("queryProductDetailsAsync ", billingResult.getResponseCode(), "Invalid Product ID");
                }
            } else {
                onError("queryProductDetailsAsync",
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 调起谷歌支付
     *
     * @param productDetails 产品信息
     */
    private void launchGooglePay(final ProductDetails productDetails) {
        if (activity == null) {
            return;
        }
        // The flow parameters are built and launchBillingFlow is called from the activity's UI
        // thread; billingClient is checked again inside because it may have been cleared
        // meanwhile.
        activity.runOnUiThread(() -> {
            final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
            final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList);
            if (!TextUtils.isEmpty(orderNumber)) {
                builder.setObfuscatedAccountId(orderNumber);
            }
            final BillingFlowParams.Builder paramsBuilder = builder;
            if (billingClient != null) {
                final BillingResult billingResult =
                        billingClient.launchBillingFlow(activity, paramsBuilder.build());
                // Only a failure to open the flow is reported here; the purchase result itself
                // comes through onPurchasesUpdated.
                if (billingResult.getResponseCode() != 0) {
                    onError("launchBillingFlow", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 建立google连接，并最终调到google支付UI
     */
    private void connectGoogleAndPay() {
        // Registering this object as the listener is what routes the purchase result into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // The product query starts only from onBillingSetupFinished with code 0; any other setup
        // code goes to onError.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        getProductInfo();
                    } else {
                        onError("onBillingSetupFinished",
                                billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect only clears the field and reports nothing; later steps that
                    // check billingClient then return early.
                    billingClient = null;
                }
            });
        }
    }

    /**
     * 失败回调处理
     */
    private void onError(String method, int code, String debug) {
        // Once release() has cleared activity, errors are dropped without notifying the listener
        // or sending a broadcast.
        if (activity == null) {
            return;
        }
        // Order on the UI thread: listener first, then a broadcast with EXTRA_PAY_RESULT false,
        // then the log line, then release().
        activity.runOnUiThread(() -> {
            if (onPayListener != null) {
                onPayListener.onPayError(GooglePayMethod.this, productId, orderNumber, code, debug);
            }
            // 广播支付结果
            Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
            intent.putExtra("EXTRA_PAY_TYPE", 11);
            intent.putExtra("EXTRA_PAY_RESULT", false);
            activity.sendBroadcast(intent);

            log(method + " " + code + ": " + debug);
            release();
        });
    }

    /**
     * 在google支付返回回来的回调
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // Success requires code 0 and a non-null purchase list; code 0 with a null list falls
        // through to the final onError branch.
        if (billingResult.getResponseCode() == 0 &&
                purchases != null) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    boolean shouldRelease = false;
                    if (onPayListener != null) {
                        // The listener's return value decides the lifecycle: true keeps client and
                        // listener alive after the broadcast, false releases them; without a
                        // listener nothing is released.
                        shouldRelease = !onPayListener.onPaySuccess(GooglePayMethod.this,
                                productId, orderNumber, purchases, mPayProduct);
                    }
                    Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
                    intent.putExtra("EXTRA_PAY_TYPE", 11);
                    intent.putExtra("EXTRA_PAY_RESULT", true);
                    activity.sendBroadcast(intent);
                    if (shouldRelease) {
                        release();
                    }
                });
            }
        } else if (billingResult.getResponseCode() == 1) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (onPayListener != null) {
                        onPayListener.onPayCancel(GooglePayMethod.this, productId, orderNumber);
                    }
                    Intent intent = new Intent("link.zhidou.zdpay.ACTION_PAY_RESULT");
                    intent.putExtra("EXTRA_PAY_TYPE", 11);
                    intent.putExtra("EXTRA_PAY_RESULT", false);
                    intent.putExtra("EXTRA_CANCELED", true);
                    activity.sendBroadcast(intent);
                    log("onPurchasesUpdated canceled");
                    release();
                });
            }
        } else {
            // Every other code ends up here, as does code 0 with a null purchase list.
            onError("onPurchasesUpdated",
                    billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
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
