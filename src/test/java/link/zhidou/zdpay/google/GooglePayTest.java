/*
 * Checks the Play billing pay method, purchase history and price helpers of zdpay against the
 * billing client in stubs, whose static store is cleared before and after each test. RxJava io
 * work is forced onto the calling thread and billing replies are posted to the main looper, so one
 * idle() call runs a whole flow. Outcomes are read from listener events, the last broadcast sent
 * by the application, and TestObserver values.
 */
package link.zhidou.zdpay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.zdpay.BasePayMethod;
import link.zhidou.zdpay.OnPayListener;
import link.zhidou.zdpay.bean.GooglePayRecord;
import link.zhidou.zdpay.bean.Product;

/**
 * The Play billing helpers of zdpay against the billing stand-in: unpaid unless the
 * test offers a product.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private Activity mActivity;
    private final List<String> mEvents = new ArrayList<>();

    private final OnPayListener mListener = new OnPayListener() {
        @Override
        public void onPayError(BasePayMethod method, String productId, String orderNumber, int code, String msg) {
            mEvents.add("error " + productId + " " + orderNumber + " " + msg);
        }

        @Override
        public boolean onPaySuccess(BasePayMethod method, String productId, String orderNumber,
                                    List<Purchase> purchases, Product product) {
            mEvents.add("success " + productId + " " + orderNumber + " " + purchases.size() + " " + product.formattedPrice);
            return false;
        }

        @Override
        public void onPayCancel(BasePayMethod method, String productId, String orderNumber) {
            mEvents.add("cancel");
        }
    };

    @Before
    public void setUp() {
        // The trampoline scheduler runs io work synchronously on the subscribing thread, so only
        // main-looper callbacks are left to drain.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The store lives in static fields and would otherwise carry products and purchases from
        // one test into the next.
        BillingClient.resetForTest();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        BillingClient.resetForTest();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when nothing has been broadcast; the shadow keeps every broadcast in the order
     * it was sent.
     */
    private Intent lastPayResult() {
        List<Intent> sent = shadowOf(mActivity.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void payingEndsUnpaidWhenTheStoreHasNoProduct() {
        // The store offers nothing, so the listener must get the Invalid Product ID error, the
        // broadcast must report failure with pay type 11, and nothing may end up owned.
        new GooglePayMethod(mActivity, mListener, "call_pack_1h", "ON1").pay();
        idle();

        assertEquals(Arrays.asList("error call_pack_1h ON1 Invalid Product ID"), mEvents);
        assertEquals(11, lastPayResult().getIntExtra("EXTRA_PAY_TYPE", 0));
        assertFalse(lastPayResult().getBooleanExtra("EXTRA_PAY_RESULT", true));
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void aPurchaseIsTaggedWithTheOrderAndListedInTheHistory() {
        // With the product offered, the purchase succeeds with token-1 and is reported once with
        // the offered formatted price.
        BillingClient.offerForTest("call_pack_1h", "$0.99", 990000L, "USD", "token-1");
        new GooglePayMethod(mActivity, mListener, "call_pack_1h", "ON7").pay();
        idle();

        assertEquals(Arrays.asList("success call_pack_1h ON7 1 $0.99"), mEvents);
        assertTrue(lastPayResult().getBooleanExtra("EXTRA_PAY_RESULT", false));

        // The filter pack matches call_pack_1h and vip matches nothing; the record must carry the
        // order number ON7 that was passed to pay, along with the token and product id.
        TestObserver<List<GooglePayRecord>> all = GooglePayHistoryHelper.getPurchasedList(mActivity, "pack").test();
        TestObserver<List<GooglePayRecord>> other = GooglePayHistoryHelper.getPurchasedList(mActivity, "vip").test();
        idle();
        GooglePayRecord record = all.values().get(0).get(0);
        assertEquals("ON7", record.orderNumber);
        assertEquals("token-1", record.purchaseToken);
        assertEquals("call_pack_1h", record.productId);
        assertTrue(other.values().get(0).isEmpty());
    }

    @Test
    public void pricesAreFetchedAndCached() {
        BillingClient.offerForTest("call_pack_10h", "$7.99", 7990000L, "USD", "token-2");
        // In a mixed list the unknown id is simply absent, while a list of only unknown ids must
        // fail with an error instead of giving an empty map.
        TestObserver<Map<String, Product>> prices =
                GoogleProductHelper.getProductPrices(mActivity, Arrays.asList("call_pack_10h", "unknown")).test();
        TestObserver<Map<String, Product>> none =
                GoogleProductHelper.getProductPrices(mActivity, Arrays.asList("unknown")).test();
        idle();

        assertEquals(7990000L, prices.values().get(0).get("call_pack_10h").priceAmountMicros);
        // After the fetch, Product.get must return the stored price for a known id and null for an
        // id that was never found.
        assertEquals("$7.99", Product.get(mActivity, "call_pack_10h").formattedPrice);
        assertNull(Product.get(mActivity, "unknown"));
        none.assertError(e -> e.getMessage().contains("Invalid Product ID"));
    }
}
