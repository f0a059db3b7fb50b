/*
 * Shows the device's call-time packages and remaining call time, and takes payment for a chosen
 * package. initView picks the pay channel and builds the list. initData loads the packages and the
 * room info. A pay button places a server order, then either starts a Google Play in-app purchase
 * or hands the order to the WeChat or Alipay path in PayManager. On the Google path the purchase
 * token is checked with the server, then consumed, then the remaining time is refreshed; onResume
 * queries owned purchases again to finish any left unconsumed. The steps share the last order
 * response, the selected row index, the package list and the currency symbol.
 */
package link.zhidou.free.talk.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import link.zhidou.zdwidget.loading.LoadingDialog;
import link.zhidou.zdpay.PayDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.GetPackageResp;
import link.zhidou.appdata.bean.PlaceAnOrderResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityCallPackageBinding;
import link.zhidou.free.talk.databinding.ActivityCallPackageItemBinding;
import link.zhidou.free.talk.utils.DateUtils;
import link.zhidou.free.talk.utils.Util;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdpay.PayManager;

import link.zhidou.appdata.bean.RawResponse;

import io.reactivex.schedulers.Schedulers;

/**
 * 通话套餐
 */
public class CallPackageActivity extends BaseActivity implements View.OnClickListener {
	public Context context = this;
	public ActivityCallPackageBinding binding;
	/**
	 * Created in initListener and unregistered in release; both use the application context, so
	 * the same context must be passed to each.
	 */
	public PayResultReceiver payResultReceiver;
	public LegacyPackageAdapter legacyAdapter;
	public PackageAdapter packageAdapter;
	public int payChannel = 0; // 谷歌渠道为2，其他为0
	/**
	 * Filled only by the initData response; the adapter, the pay buttons and selectedIndex all
	 * index into this list.
	 */
	public final List<GetPackageResp> packages = new ArrayList<>();
	public LoadingDialog loadingDialog;
	/**
	 * The last order placed from this activity. Both the purchase listener and launchPurchaseFlow
	 * read its order number, so it must be set before a Google purchase flow starts.
	 */
	public PlaceAnOrderResp placeAnOrderResp;
    // 添加BillingClient成员变量
    public BillingClient billingClient;
    /**
     * Receives the result of every billing flow launched by this client, including ones that end
     * while the activity is paused.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            // Each returned purchase is verified against the order in placeAnOrderResp. If no
            // order was placed in this activity instance, nothing is verified here, and the
            // purchase waits for queryPurchases.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                log("支付成功");
                for (Purchase purchase : purchases) {
                    String purchaseToken = purchase.getPurchaseToken();
                    log("getPurchaseToken: " + purchase.getPurchaseToken());
                    log("getSignature: " + purchase.getSignature());
                    log("getSignature: " + purchase.getSignature());
                    if (placeAnOrderResp != null) {
                        String orderNumber = placeAnOrderResp.getOrderNumber();
                        String iapProductId = placeAnOrderResp.getIapProductId();
                        verifyPurchase(orderNumber, purchaseToken, iapProductId, purchase);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // 用户取消购买
                log("支付取消");
            } else {
                // 处理其他错误情况
                log("支付失败：code = " + code + "    msg = " + msg);
                // On any error other than a user cancel, owned in-app purchases are queried and
                // each one is verified.
                queryPurchases();
                onPurchaseFinished();
            }
        }
    };
    /**
     * Controls the per-row option strip in bindData; a row's cancel button sets it back to false.
     */
    public boolean optionsVisible = false;
    /**
     * Overwritten by bindData from each bound row's currency code, so it holds the symbol of the
     * most recently bound row when the recharge dialog reads it.
     */
    public String currencySymbol = "¥";

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        binding = ActivityCallPackageBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    /**
     * Runs only after verifyPurchase succeeds, so a token is consumed only once the server has
     * accepted it. Consuming lets the same one-time product be bought again. A successful consume
     * refreshes the remaining call time.
     */
    public final void consumePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, outToken) -> {
            int responseCode = billingResult.getResponseCode();
            log("商品消耗:" + responseCode);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                log("getPurchaseToken: " + purchase.getPurchaseToken());
                log("getSignature: " + purchase.getSignature());
                log("getSignature: " + purchase.getSignature());
                roomInfo();
            }
        };
        // With no billing client, as on the non-Google channel, the purchase stays unconsumed.
        if (billingClient != null) {
            billingClient.consumeAsync(params, listener);
        }
    }

    public final void onPurchaseFinished() {
    }

    public final void handlePurchases(List<Purchase> purchases) {
    }

    /**
     * Called from initView only on the Google channel. Pending purchases are enabled for one-time
     * products, so a purchase can reach the listener in a pending state before it completes.
     */
    public final void initBilling() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // 连接到Google Play结算服务
        if (billingClient != null) {
            // Both callbacks only log. A later query or launch on a client that is not connected
            // relies on the library's own handling.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        log("连接到GooglePay成功");
                    } else {
                        String msg = billingResult.getDebugMessage();
                        log("连接到GooglePay失败" + "    code = " + code + "    msg = " + msg);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // 处理连接断开情况
                    log("连接到GooglePay失败，请重试");
                }
            });
        }
    }

    @Override
    public void initData() {
		// Dismisses any dialog left from an earlier call before replacing the reference, so an old
		// dialog is not left on screen.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog(this);
        // Without a logged-in "kb" device, the method returns before the dialog is shown, and
        // neither packages nor room info are requested.
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (null == loginResult) return;
		loadingDialog.show();
        // The query sends whatever payChannel holds when this runs: 0 unless initView has already
        // set it to 2 for the Google channel.
        addDisposable(DataManager.from(BaseApp.getContext()).subscriptions(loginResult, 2, payChannel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RawResponse>() {
                @Override
                public void accept(RawResponse resp) throws Exception {
                    log(resp.toString());
					Gson gson = new Gson();
					String jsonResponse = resp.body().toString();
					List<GetPackageResp> responseData = new ArrayList<>();
					// The raw body is parsed as a JSON array of packages. New items are appended
					// to packages, not swapped in.
					responseData = gson.fromJson(jsonResponse, new TypeToken<List<GetPackageResp>>() {}.getType());
					if (responseData.size() > 0) {
						packages.addAll(responseData);
						// The price label starts from the first package, matching the default
						// selectedIndex of 0. It always uses the dollar sign and "USD", whatever
						// the package's currency code is.
						binding.tvPrice.setText("＄" + responseData.get(0).getRealPrice() + "USD");
						packageAdapter.notifyDataSetChanged();
					}
					// The empty view shows whenever the list is still empty after the response,
					// including when the array was empty.
					binding.clytEmpty.setVisibility(packages.size() > 0 ? View.GONE : View.VISIBLE);
					loadingDialog.dismiss();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    log(throwable.toString());
					loadingDialog.dismiss();
                }
            }));
        // Runs alongside the package request, not after it; the two responses can arrive in either
        // order.
        roomInfo();
    }

  @Override
  public void initListener() {
      // Listens for the pay-result broadcast action of the zdpay library, the path used by the
      // non-Google pay types.
      payResultReceiver = new PayResultReceiver();
      ReceiverCompat.registerReceiver(MApp.get(), payResultReceiver, "link.zhidou.zdpay.ACTION_PAY_RESULT");
  }
	/**
	 * Index into packages of the highlighted row. It starts at 0, and a row click moves it.
	 */
	public int selectedIndex = 0;
    @Override
    public void initView() {
		binding.llytBack.setOnClickListener(this);
		binding.ivExport.setOnClickListener(this);
		binding.btRecharge.setOnClickListener(this);
		binding.btPay.setOnClickListener(this);
		packageAdapter = new PackageAdapter();
		binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
		binding.rvContent.setAdapter(packageAdapter);
        // The channel check decides the whole payment path. "google" shows the Google Pay block,
        // creates the billing client and uses pay type 11. Any other channel shows the recharge
        // button and lets PayDialog choose the pay type.
        if ("google".equals(DeviceInfos.getTranslatorChannel(MApp.get()))) {
			payChannel = 2;
			binding.rlGooglePay.setVisibility(View.VISIBLE);
			binding.btRecharge.setVisibility(View.GONE);
            initBilling();
        } else {
			payChannel = 0;
			binding.rlGooglePay.setVisibility(View.GONE);
			binding.btRecharge.setVisibility(View.VISIBLE);
        }

		// The account line is set only when a logged device exists and its MAC converts to a
		// non-empty serial number.
		String sn = null;
		BluetoothDevice device = MApp.getDeviceDelegate().getLoggedDevice("kb");
		if (device != null) {
			sn = Util.mac2Sn(device.getAddress());
		}
		if (!TextUtils.isEmpty(sn)) {
			binding.tvRechargeAccount.setText(getString(R.string.recharge_account) + sn);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == binding.llytBack) {
			finish();
		} else if (v == binding.btRecharge) {
			log("充值：" + selectedIndex);
			if (packages.size() == 0) return;
			// The dialog's chosen pay type is passed straight to placeOrder. Only types 1 and 2
			// lead to a payment there.
			new PayDialog(this).setPayInfo(null, currencySymbol, packages.get(selectedIndex).getRealPrice()).setOnPayListener(payType -> placeOrder(packages.get(selectedIndex), payType)).show();
		} else if (v == binding.btPay) {
			if (packages.size() == 0) return;
			log("支付：" + packages.get(selectedIndex).getRealPrice());
			// Pay type 11 tells placeOrder to continue into the Google Play purchase flow.
			placeOrder(packages.get(selectedIndex), 11);
		}
	}

	// 秒数格式化为 时:分:秒
	public String formatDuration(int totalSeconds) {
		// Splits whole seconds into hours, minutes and seconds. For example, 3725 gives 1 hour, a
		// remainder of 125, then 2 minutes and 5 seconds, so "01:02:05". An input of 59 gives
		// "00:00:59".
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		if (totalSeconds >= 3600) {
			hours = totalSeconds / 3600;
			int remainingSeconds = totalSeconds % 3600;
			if (remainingSeconds != 0) {
				if (remainingSeconds >= 60) {
					minutes = remainingSeconds / 60;
					seconds = remainingSeconds % 60;
				} else {
					seconds = remainingSeconds;
				}
                if (seconds == 0) {
                    seconds = 0;
                }
			}
		} else {
			minutes = totalSeconds / 60;
			seconds = totalSeconds % 60;
            if (seconds == 0) {
                seconds = 0;
            }
		}
		// Each part gets one leading zero when below 10. Parts of 10 or more print as they are, so
		// 100 hours or more shows three or more hour digits.
		return
            (hours< 10 ? ("0" + hours) : hours) + ":" +
            (minutes< 10 ? ("0" + minutes) : minutes) + ":" +
            (seconds< 10 ? ("0" + seconds) : seconds)
          ;
	}

    /**
     * Asks the server for an order for the package, then chooses the payment path by payType. 11
     * is Google Play, 1 is WeChat, 2 is Alipay. For any other value the order is stored and
     * nothing else happens.
     */
    public final void placeOrder(GetPackageResp packageResp, int payType) {
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (null == loginResult) return;
        // The package description is sent with the order. Errors are only logged, so a failed
        // order shows no message.
        addDisposable(DataManager.from(BaseApp.getContext()).placeAnOrder(loginResult, packageResp.getId(), payType, packageResp.getDescription())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<PlaceAnOrderResp>() {
                @Override
                public void accept(PlaceAnOrderResp resp) throws Exception {
                    log(resp.toString());
                    // Stored before branching, so even an order that goes no further becomes the
                    // one the Google purchase listener verifies against.
                    placeAnOrderResp = resp;
					// Without an in-app product id in the response, the Google flow is not
					// started.
					if (payType == 11) {
						String iapProductId = resp.getIapProductId();
						if (TextUtils.isEmpty(iapProductId)) {
							log("iapProductId is null");
							return;
						}
                        launchPurchaseFlow(iapProductId);
						return;
					}
					// The app check runs only after the server order exists, so a missing WeChat
					// app leaves a placed but unpaid order.
					if (payType == 1) {
						if (!Util.isWeChatInstall(CallPackageActivity.this)) {
							SingleToast.show(MApp.get(), getString(R.string.wx_not_installed));
							return;
						}
						PayManager.pay(CallPackageActivity.this, resp, "Sign=WXPay", packageResp.getRealPrice().toString());
						return;
					}
					// Same pattern as WeChat, with the Alipay install check and the "Sign=ZFBPay"
					// marker.
					if (payType == 2) {
						if (!Util.checkAliPayInstalled(CallPackageActivity.this)) {
							SingleToast.show(MApp.get(), getString(R.string.alipay_not_installed));
							return;
						}
						PayManager.pay(CallPackageActivity.this, resp, "Sign=ZFBPay", packageResp.getRealPrice().toString());
					}
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    log(throwable.toString());
                }
            }));
    }

    public static class PackageOrder {
        public PackageOrder() {}

        public PackageOrder(String sign, String currency, String productId) {
            this.sign = sign;
            this.currency = currency;
            this.productId = productId;
        }

        public String name;
        public String currency;
        public String sign;
        public String productId;
        public Long amount;
        public String token;
    }

    /**
     * Shows the outcome of a non-Google payment in a dialog. On success it refreshes the remaining
     * call time.
     */
    public class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("PayResultReceiver:" + action);
            if ("link.zhidou.zdpay.ACTION_PAY_RESULT".equals(action)) {
                int payType = intent.getIntExtra("EXTRA_PAY_TYPE", 0);
                boolean success = intent.getBooleanExtra("EXTRA_PAY_RESULT", false);
                int iconId;
                // Pay type 3 gets the PayPal icon and any unknown type gets the launcher icon;
                // only the icon changes, not the message.
                switch (payType) {
                    case 2:
                        iconId = R.drawable.pay_alipay;
                        break;
                    case 3:
                        iconId = R.drawable.pay_paypal;
                        break;
                    case 1:
                        iconId = R.drawable.pay_weixin;
                        break;
                    default:
                        iconId = R.mipmap.ic_launcher_blue;
                        break;
                }
                String msg = intent.getStringExtra("EXTRA_ERROR_MSG");
                // A success always shows the fixed success text, even if an error extra is
                // present. A failure uses the error extra, or the generic failure text when that
                // extra is null or empty.
                if (success) {
                    msg = CallPackageActivity.this.getResources().getString(R.string.zdpay_result_success);
                } else {
                    if (TextUtils.isEmpty(msg))
                        msg = CallPackageActivity.this.getResources().getString(R.string.zdpay_result_failed);
                }
                new AlertDialog.Builder(CallPackageActivity.this)
                        .setTitle(R.string.zdpay_result_title)
                        .setIcon(iconId)
                        .setMessage(msg)
                        .setPositiveButton(R.string.zdpay_result_confirm, (dialog, which) -> dialog.dismiss())
                        .show();

                if (success) {
                    // 充值成功刷新房间信息
                    roomInfo();
                }
            }
        }
    }

    /**
     * Fetches the call-room info for the logged device and updates the remaining-time and days
     * labels. It is called after loading, after a consumed purchase and after a successful
     * broadcast payment.
     */
    public final void roomInfo() {
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (null == loginResult) return;
        addDisposable(DataManager.from(BaseApp.getContext()).getInfo(loginResult)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<CallRoomInfo>() {
                @Override
                public void accept(CallRoomInfo info) throws Exception {
                    log(info.toString());
                    int remainingCallTime = info.getRemainingCallTime();
                    Date expirationDate = info.getExpirationDate();
                    // Zero or negative remaining time shows as "00:00:00" rather than being passed
                    // to formatDuration.
                    if (remainingCallTime > 0) {
                        binding.tvRemainingDuration.setText(formatDuration(remainingCallTime));
                    } else {
                        binding.tvRemainingDuration.setText("00:00:00");
                    }
                    // With no expiration date, the days label keeps whatever text it already had.
                    if (expirationDate != null) {
                        long daysRemaining = DateUtils.getDaysBetweenTimestamps(expirationDate.getTime(), System.currentTimeMillis());
                        binding.tvDaysRemaining.setText(daysRemaining + getString(R.string.day));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    log(throwable.toString());
                }
            }));
    }

    /**
     * Verifies every owned in-app purchase Play returns with the order it was bought for; only a
     * verified purchase is consumed.
     */
    public final void queryPurchases() {
        if (billingClient != null) {
            // The toast only warns; the query below still runs on a client that is not ready.
            if (!billingClient.isReady()) {
                Toast.makeText(context, "BillingClient is not ready", Toast.LENGTH_SHORT).show();
            }
            // 查询已购商品
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // Only one-time (INAPP) products are queried, matching the product type used in
            // launchPurchaseFlow.
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // A failed query, or one that returns no purchases, ends here without any
                    // message.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            // Purchases with no account identifiers are skipped, so they are never
                            // verified or consumed here. For the others, the order number that
                            // launchPurchaseFlow attached is read back as the account id, and only
                            // the first product id is sent.
                            if (purchase.getAccountIdentifiers() != null) {
                                verifyPurchase(purchase.getAccountIdentifiers().getObfuscatedAccountId(),
                                        purchase.getPurchaseToken(), purchase.getProducts().get(0), purchase);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up Play details for one INAPP product, then opens the purchase sheet for the first
     * result. The current order number is attached as the account id so queryPurchases can later
     * match the purchase to its order.
     */
    public final void launchPurchaseFlow(String productId) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                    // The response code is not checked; the branch depends only on whether any
                    // product details came back.
                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        ProductDetails productDetails = productDetailsList.get(0);
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                        // Reads placeAnOrderResp at callback time, so it must still hold the order
                        // that produced this product id.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(placeAnOrderResp.getOrderNumber())
                                .build();
                        // The context field holds this activity, so the cast gives the Activity
                        // the billing library needs to show its sheet.
                        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                    } else {
                        Toast.makeText(context, "Product ID is invalid", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The purchase is consumed only after the server call succeeds. On error it stays unconsumed,
     * and the next onResume on the Google channel verifies it again through queryPurchases.
     */
    public final void verifyPurchase(String orderNumber, String purchaseToken, String iapProductId, Purchase purchase) {
        String packageName = MApp.get().getPackageName();
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (null == loginResult) return;
        // Sends the order number, purchase token, app package name and product id to the server.
        // Any successful response, whatever its body, leads to consumption.
        addDisposable(DataManager.from(BaseApp.getContext()).verifyGoogleInAppPurchase(loginResult, orderNumber, purchaseToken, packageName, iapProductId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RawResponse>() {
                @Override
                public void accept(RawResponse resp) throws Exception {
                    log("verifyGoogleInAppPurchase:" + resp.toString());
                    // The consume runs here because of the server success, not because of anything
                    // in the response body.
                    consumePurchase(purchase);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    log("verifyGoogleInAppPurchase:" + throwable.toString());
                }
            }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen on the Google channel retries owned one-time purchases that
        // are still unconsumed and carry an account id.
        if ("google".equals(DeviceInfos.getTranslatorChannel(MApp.get()))) {
            queryPurchases();
        }
    }

    @Override
    public void release() {
        super.release();
        // Pairs with the registration in initListener.
        ReceiverCompat.unregisterReceiver(MApp.get(), payResultReceiver);
    }

	/**
	 * Binds one package row and handles row taps. The selection and option state it changes belong
	 * to the activity, so a tap refreshes every row.
	 */
	public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		public final ActivityCallPackageItemBinding binding;
		public GetPackageResp currentPackage;

        public PackageViewHolder(@NonNull View itemView) {
			super(itemView);
            binding = ActivityCallPackageItemBinding.bind(itemView);
			binding.clytContent.setOnClickListener(this);
			binding.clytContent.setOnLongClickListener(this);
			binding.ivOptCancel.setOnClickListener(this);
			binding.ivOptClear.setOnClickListener(this);
			binding.ivOptDelete.setOnClickListener(this);
        }

        private void bindData(int position) {
			// Keeps the bound package so onClick can read its price without looking the position
			// up again.
			currentPackage = packages.get(position);
			String currencyCode = currentPackage.getCurrencyCode();
			// The yuan sign is the default. It is replaced below when the package has a currency
			// code.
			binding.tvOriginalPrice.setText("¥" + currentPackage.getSuggestedPrice());
			binding.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			binding.tvCurrentPrice.setText("¥" + currentPackage.getRealPrice());
			// Reads the shared optionsVisible flag, so the option strip shows or hides for all
			// rows together.
			binding.clytOpt.setVisibility(optionsVisible ? View.VISIBLE : View.GONE);
			if (position == selectedIndex) {
				binding.clytContent.setBackgroundResource(R.drawable.calls_shape_red_line_bg);
			} else {
				binding.clytContent.setBackgroundResource(R.drawable.calls_shape_blue_line_unselect_bg);
			}
			// The duration label depends on list position, not package data: row 0 shows 1 hour,
			// row 1 shows 10 hours, row 2 shows 1 month. Rows at position 3 or later get no label
			// set here.
			if (position== 0) {
				binding.tvHour.setText(getString(R.string.package_hours, "1"));
			} else if (position == 1) {
				binding.tvHour.setText(getString(R.string.package_hours, "10"));
			} else if (position == 2) {
				binding.tvHour.setText(getString(R.string.package_month, "1"));
			}
			// Also writes the activity-wide currencySymbol: "USD" gives the full-width dollar
			// sign, and any other non-empty code gives the yuan sign.
			if (!TextUtils.isEmpty(currencyCode)) {
                if ("USD".equals(currencyCode)) {
                    currencySymbol = "＄";
                } else {
                    currencySymbol = "¥";
                }
				binding.tvOriginalPrice.setText(currencySymbol + currentPackage.getSuggestedPrice());
				binding.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				binding.tvCurrentPrice.setText(currencySymbol + currentPackage.getRealPrice());
			}
        }

		@Override
		public void onClick(View v) {
			if (v == binding.clytContent) {
				// The full refresh redraws the old and new selected rows with the right
				// backgrounds.
				selectedIndex = getAdapterPosition();
				packageAdapter.notifyDataSetChanged();
				CallPackageActivity.this.binding.tvPrice.setText("＄" + currentPackage.getRealPrice() + "USD");
				return;
			}
			if (v == binding.ivOptCancel) {
				optionsVisible = false;
				// Every row is refreshed so the shared optionsVisible change reaches each visible
				// row.
				packageAdapter.notifyItemRangeChanged(0, packages.size());
				return;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Consumes the long press so it does not also fire as a click.
			return true;
		}

	}

	/**
	 * The list adapter set in initView. It reads packages directly, so callers must notify it
	 * after changing that list.
	 */
	public class PackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
            holder.bindData(position);
		}

        @NonNull
        @Override
        public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_call_package_item, parent, false));
        }

		@Override
		public int getItemCount() {
			return packages.size();
		}
	}

	public class LegacyPackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {

		@Override
		public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
            holder.bindData(position);
		}

		@NonNull
		@Override
		public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_call_package, parent, false));
		}

		@Override
		public int getItemCount() {
			return packages.size();
		}
	}

	public static void startSelf(Context context) {
    	// Skips the launch when this activity is already on top, so a repeated call does not stack
    	// a second copy.
    	if (!MApp.get().isActivityAtTop(CallPackageActivity.class)) {
			context.startActivity(new Intent(context, CallPackageActivity.class));
		}
	}
}
