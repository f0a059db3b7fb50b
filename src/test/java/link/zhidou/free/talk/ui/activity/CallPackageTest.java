/*
 * Exercises the call package screen, recharge details and call records against the loopback
 * backend in mServer and a BillingClient that tests prime with resetForTest and offerForTest and
 * inspect with ownedPurchases. Each test resets billing state and signs a device in. open builds
 * CallPackageActivity, keeps its controller in mScreen for later pause and resume, and waits until
 * rows and the remaining time are shown. payWithPlay taps pay, waits for an owned purchase or a
 * toast, then calls settle so backend replies arrive. The tests cover an unknown product, a
 * verified purchase, one kept until the backend knows it, WeChat and Alipay, and the listed
 * history.
 */
package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.belreria.TabTestBase;
import link.zhidou.appdata.DataManager;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;

/**
 * Call packages and payments, recharge details and call records.
 */
public class CallPackageTest extends TabTestBase {
    /**
     * Set by each call to open; a test pauses and resumes this same controller to trigger another
     * verification pass.
     */
    private ActivityController<CallPackageActivity> mScreen;

    @Before
    public void signIn() {
        // Clears offers and purchases left by a previous test, before the sign-in.
        BillingClient.resetForTest();
        loginDevice("AA:BB:CC:DD:EE:01", "TT-Talk K1");
    }

    private CallPackageActivity open() {
        mScreen = Robolectric.buildActivity(CallPackageActivity.class).setup();
        CallPackageActivity a = mScreen.get();
        // Both the package rows and the remaining time come from the backend; waiting for both
        // avoids reading the screen's initial values.
        runUntil(() -> rows(a).getAdapter().getItemCount() > 0 && !remaining(a).isEmpty(), Duration.ofSeconds(10));
        return a;
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvContent);
        rv.measure(0, 0);
        // Laying out at 1080 by 3000 makes the RecyclerView bind its rows so getChildAt works.
        rv.layout(0, 0, 1080, 3000);
        return rv;
    }

    private static String remaining(Activity a) {
        return ((TextView) a.findViewById(R.id.tvRemainingDuration)).getText().toString();
    }

    private void payWithPlay(CallPackageActivity a) {
        a.findViewById(R.id.btPay).performClick();
        // Either outcome ends the wait: a purchase Play now owns, or a toast such as the one for
        // an unknown product.
        runUntil(() -> !BillingClient.ownedPurchases().isEmpty() || ShadowToast.getLatestToast() != null,
                Duration.ofSeconds(10));
        settle();
    }

    /** Lets the screen's backend requests (loopback HTTP on io threads) answer. */
    private void settle() {
        // Forty rounds of idling the main looper with 25 ms sleeps give about one second for
        // replies from other threads to post back; the final idle runs whatever the last sleep let
        // arrive.
        for (int i = 0; i < 40; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    @Test
    public void packsAreListedAndPlayAnswersUnpaid() {
        CallPackageActivity a = open();
        assertEquals(3, rows(a).getAdapter().getItemCount());
        // The first pack's price is shown with a full-width dollar sign.
        assertEquals("＄0.99", ((TextView) rows(a).getChildAt(0).findViewById(R.id.tvCurrentPrice)).getText());
        assertEquals("00:00:00", remaining(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlGooglePay).getVisibility());

        payWithPlay(a);
        // With no product offered, Play's refusal becomes this toast, and the backend still
        // reports 0 remaining call time.
        assertEquals("Product ID is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) DataManager.from(mApp).getInfo(MApp.getDeviceDelegate().getLoginResult("kb"))
                .blockingGet().getRemainingCallTime());
    }

    @Test
    public void aVerifiedPlayPurchaseAddsThePackAndIsConsumed() {
        // Offers product call_pack_1h at $0.99 (990000 micros, USD), with the token Play returns
        // for its purchase.
        BillingClient.offerForTest("call_pack_1h", "$0.99", 990000L, "USD", "play-token-1");
        // The backend learns of the token before the purchase, so verification succeeds on the
        // first try.
        mServer.backend().playPurchase("play-token-1", "call_pack_1h");
        CallPackageActivity a = open();

        payWithPlay(a);
        runUntil(() -> "01:00:00".equals(remaining(a)), Duration.ofSeconds(10));
        assertEquals("01:00:00", remaining(a));
        // An empty owned list shows the purchase was consumed once the backend credited one hour.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void aPurchaseThatFailsVerificationIsKeptUntilItIsVerified() {
        // The backend has no record of play-token-2 yet, so the first verification fails.
        BillingClient.offerForTest("call_pack_1h", "$0.99", 990000L, "USD", "play-token-2");
        CallPackageActivity a = open();

        payWithPlay(a);
        assertEquals(1, BillingClient.ownedPurchases().size());
        // A resume retries verification; without a backend record the purchase stays owned and no
        // time is added.
        mScreen.pause().resume();
        settle();
        assertEquals(1, BillingClient.ownedPurchases().size());
        assertEquals("00:00:00", remaining(a));

        // Play's record reaches the backend; the next resume verifies and consumes it.
        mServer.backend().playPurchase("play-token-2", "call_pack_1h");
        mScreen.pause().resume();
        runUntil(() -> BillingClient.ownedPurchases().isEmpty() && "01:00:00".equals(remaining(a)), Duration.ofSeconds(10));
        assertEquals("01:00:00", remaining(a));
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() {
        Bundle meta = new Bundle();
        meta.putString(DeviceInfos.META_TRANSLATOR_CHANNEL, "official");
        // Setting the channel meta-data to official hides the Google Play option, leaving WeChat
        // and Alipay in the recharge dialog.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = meta;
        CallPackageActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.rlGooglePay).getVisibility());

        a.findViewById(R.id.btRecharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(link.zhidou.zdpay.R.id.llPayWeChat).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != null, Duration.ofSeconds(10));
        // No WeChat app is installed, so choosing WeChat ends in this toast.
        assertEquals(mApp.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing a package under Alipay's name lets the Alipay choice get as far as the
        // backend, whose answer is shown as a not-paid dialog.
        shadowOf(mApp.getPackageManager()).installPackage(alipay);
        a.findViewById(R.id.btRecharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(link.zhidou.zdpay.R.id.llPayAlipay).performClick();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Duration.ofSeconds(10));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not paid"));
        assertEquals("00:00:00", remaining(a));
    }

    @Test
    public void rechargeDetailsAndCallRecordsListWhatTheBackendHolds() {
        // With no orders or calls yet, both screens settle on their empty views.
        Activity recharge = Robolectric.buildActivity(RechargeDetailsActivity.class).setup().get();
        runUntil(() -> recharge.findViewById(R.id.clytEmpty).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
        Activity records = Robolectric.buildActivity(RecordCallActivity.class).setup().get();
        runUntil(() -> records.findViewById(R.id.clytEmpty).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, records.findViewById(R.id.clytEmpty).getVisibility());

        DataManager dm = DataManager.from(mApp);
        // Places an order for call-10h, quantity 1, then marks it paid on the backend so recharge
        // details lists it.
        String order = dm.placeAnOrder(MApp.getDeviceDelegate().getLoginResult("kb"), "call-10h", 1, "10 hours").blockingGet().getOrderNumber();
        mServer.backend().paymentReceived(order);
        // The start and end values are 125000 ms apart, i.e. 125 s, which the records screen shows
        // as 2:05.
        dm.callUploadLogs(MApp.getDeviceDelegate().getLoginResult("kb"), "c0ffee", 1_000_000L, 1_125_000L, 3).blockingGet();

        Activity recharge2 = Robolectric.buildActivity(RechargeDetailsActivity.class).setup().get();
        runUntil(() -> rows(recharge2).getAdapter().getItemCount() > 0, Duration.ofSeconds(10));
        // The order's title 10 hours is shown with "of calls" after it.
        assertEquals("10 hours of calls", ((TextView) rows(recharge2).getChildAt(0).findViewById(R.id.tvName)).getText());
        assertEquals(View.GONE, recharge2.findViewById(R.id.clytEmpty).getVisibility());
        Activity records2 = Robolectric.buildActivity(RecordCallActivity.class).setup().get();
        runUntil(() -> rows(records2).getAdapter().getItemCount() > 0, Duration.ofSeconds(10));
        assertEquals("2:05", ((TextView) rows(records2).getChildAt(0).findViewById(R.id.tvValue)).getText());
    }
}
