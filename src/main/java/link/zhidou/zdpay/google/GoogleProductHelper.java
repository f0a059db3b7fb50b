/*
 * Fetches one-time product prices from Google Play for a list of product ids, caches each priced
 * product through Product.save and returns them keyed by id. It uses the same two-step Single as
 * GooglePayHistoryHelper: build and connect a client whose purchase listener does nothing, then
 * flatMap into queryProductDetailsAsync. The connection is ended inside the query callback. Work
 * is subscribed on the io scheduler and delivered on the Android main thread.
 */
package link.zhidou.zdpay.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.zhidou.zdpay.bean.Product;

import link.zhidou.zdlibrary.log.IDefaultLogTool;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * 谷歌产品查询的帮助类
 */
public class GoogleProductHelper implements IDefaultLogTool {
    /**
     * 请求产品价格
     */
    public static Single<Map<String, Product>> getProductPrices(Context context, List<String> productIds) {
        // A new client is built per call and ended after the query, so calls share no connection.
        return Single.create((SingleOnSubscribe<BillingClient>) emitter -> {
            final BillingClient billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener((billingResult, purchases) -> {
                        // empty observer
                    })
                    .build();
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Only setup code 0 passes the client on; any other code or a disconnect
                        // fails the Single with an exception naming it.
                        if (billingResult.getResponseCode() == 0) {
                            emitter.onSuccess(billingClient);
                            return;
                        }
                        emitter.onError(new Exception("onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        emitter.onError(new Exception("Billing Service Disconnected"));
                    }
                });
            } else {
                emitter.onSuccess(billingClient);
            }
        }).flatMap(billingClient -> {
            final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // One "inapp" entry is added per given id in list order; the ids are passed to the
            // query as they are.
            for (final String productId : productIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build());
            }
            final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            return Single.create((SingleOnSubscribe<Map<String, Product>>) emitter -> billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                final List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == 0) {
                    // An empty details list is an error, but a non-empty list whose entries all
                    // lack offer details yields an empty map as success; with ids a and b where
                    // only a has offer details, the map is {a: Product} and b is absent.
                    if (!productDetailsList.isEmpty()) {
                        final Map<String, Product> products = new HashMap<>();
                        for (final ProductDetails productDetails : productDetailsList) {
                            final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails == null) {
                                continue;
                            }
                            final Product product = new Product(productDetails.getProductId(),
                                    offerDetails.getFormattedPrice(),
                                    offerDetails.getPriceAmountMicros(),
                                    offerDetails.getPriceCurrencyCode());
                            // Each priced product is saved before being put in the map, so the
                            // stored copy is updated even though the subscriber is the one that
                            // receives the map.
                            Product.save(context, product);
                            // Keys are the ids returned in the details, so if two entries share an
                            // id the later one overwrites the earlier.
                            products.put(productDetails.getProductId(), product);
                        }
                        emitter.onSuccess(products);
                    } else {
                        emitter.onError(new Exception("queryProductDetailsAsync Invalid Product ID"));
                    }
                } else {
                    emitter.onError(new Exception("queryProductDetailsAsync " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                }
                // The connection is ended after emitting, whichever outcome was emitted.
                billingClient.endConnection();
            }));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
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
