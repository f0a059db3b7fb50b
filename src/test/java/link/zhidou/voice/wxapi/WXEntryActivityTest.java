/*
 * Checks how the WeChat callback activity turns an SDK response into a broadcast limited to the
 * app and then finishes. Each response goes through answer(), which reads back the newest
 * broadcast. Pay responses become a pay-result action, and login responses become a login-result
 * action that carries the auth code only when the state matches the one saved in preferences.
 */
package link.zhidou.voice.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import link.zhidou.wxlogin.WeiChatLogin;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * WeChat's answers become this app's pay and login broadcasts; a login whose state does not match
 * the one sent is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh activity for each response, so every call sees an untouched instance;
     * broadcasts pile up in the shadow application across calls, which is why only the last one is
     * taken.
     */
    private Intent answer(BaseResp resp) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // The broadcast must be limited to this app's own package, not sent to every receiver.
        assertEquals(mApp.getPackageName(), last.getPackage());
        return last;
    }

    @Test
    public void payResultsAreRelayed() {
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Intent ok = answer(paid);
        assertEquals("link.zhidou.zdpay.ACTION_PAY_RESULT", ok.getAction());
        assertTrue(ok.getBooleanExtra("EXTRA_PAY_RESULT", false));

        // Error code -2 must give a failed result with the canceled flag set, while code 0 above
        // gives success.
        PayResp canceled = new PayResp();
        canceled.errCode = -2;
        Intent no = answer(canceled);
        assertFalse(no.getBooleanExtra("EXTRA_PAY_RESULT", true));
        assertTrue(no.getBooleanExtra("EXTRA_CANCELED", false));
    }

    @Test
    public void loginResultIsRelayedOnlyWithTheStateSent() {
        // The saved state differs from the returned one only in letter case, so this test requires
        // a comparison that ignores case.
        SPUtils.putString(mApp, WeiChatLogin.PREF_WX_LOGIN_STATE, "state-42");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = "STATE-42";
        resp.code = "auth-code";
        Intent ok = answer(resp);
        assertEquals("link.zhidou.zdlogin.ACTION_LOGIN_RESULT", ok.getAction());
        assertEquals(BaseResp.ErrCode.ERR_OK, ok.getIntExtra("EXTRA_LOGIN_CODE", 1));
        assertEquals("auth-code", ok.getStringExtra("EXTRA_LOGIN_RET"));

        // The same response object is sent again with a state that does not match, so the result
        // must carry code -10 and the fixed error text instead of the auth code.
        resp.state = "forged";
        Intent refused = answer(resp);
        assertEquals(-10, refused.getIntExtra("EXTRA_LOGIN_CODE", 1));
        assertEquals("state miss matched", refused.getStringExtra("EXTRA_LOGIN_ERROR_MSG"));
    }
}
