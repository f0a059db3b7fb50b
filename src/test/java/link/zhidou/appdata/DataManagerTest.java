/*
 * Tests DataManager's device login against a BackendServer started before and stopped after each
 * test. A successful login is cached per type and serial, yields a token, and lets later auth and
 * info requests pass. A refused device raises an HttpException whose error body carries
 * INVALID_DEVICE, and nothing is cached for it. When the server is gone, a network-prior login
 * falls back to the cached response for the same serial, and otherwise lets the network error
 * through.
 */
package link.zhidou.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.ErrBody;
import link.zhidou.zdlibrary.bean.BaseBean;
import retrofit2.HttpException;
import stubs.backend.BackendServer;

/**
 * Device login at the backend stand-in through DataManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private BackendServer mServer;
    private DataManager mDm;

    @Before
    public void setUp() throws Exception {
        mServer = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        mDm = DataManager.from(app);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginIsKeptForCacheAndSignsLaterRequests() {
        DeviceLoginResp resp = mDm.deviceLogin("kb", "AABBCCDDEE01", "TT-Talk K1", CacheStrategy.NETWORK_PRIOR).blockingGet();

        assertTrue(resp.isLoginSuccess());
        assertEquals("LYXF_VIDEO_TRANS", resp.getChannel());
        assertTrue(resp.getActivatedTime() != null);
        // The cache is keyed by serial, so only the serial that logged in gets a hit.
        assertEquals(resp, mDm.deviceLoginFromCache("kb", "AABBCCDDEE01"));
        assertNull(mDm.deviceLoginFromCache("kb", "AABBCCDDEEFF"));
        // The backend accepts requests signed with the secret of the login.
        assertFalse(mDm.deviceToken("kb", "AABBCCDDEE01").isEmpty());
        assertTrue(mDm.auth().blockingGet());
        // The signed info request succeeds and reports 0 remaining call time.
        assertEquals(Integer.valueOf(0), mDm.getInfo(resp).blockingGet().getRemainingCallTime());
    }

    @Test
    public void refusedDeviceEndsInInvalidDevice() throws Exception {
        try {
            mDm.deviceLogin("kb", "001122334455", "Other", CacheStrategy.NETWORK_PRIOR).blockingGet();
            fail("an unknown device must be refused");
        } catch (HttpException e) {
            // Parsed as DeviceCtrlService.loginFailedCreate parses it.
            ErrBody body = BaseBean.fromJson(e.response().errorBody().string(), ErrBody.class);
            assertEquals("INVALID_DEVICE", body.getErrCode());
        }
        assertNull(mDm.deviceLoginFromCache("kb", "001122334455"));
        assertNull(mDm.deviceToken("kb", "001122334455"));
        assertFalse(mDm.auth().blockingGet());
    }

    @Test
    public void unreachableBackendGivesTheKeptLogin() {
        DeviceLoginResp resp = mDm.deviceLogin("kb", "AABBCCDDEEFF", "TT-Talk K1", CacheStrategy.NETWORK_PRIOR).blockingGet();
        String url = mServer.url();
        mServer.stop();
        // Pins the base URL to the stopped server's address, so the next requests fail to connect.
        System.setProperty(DataManager.PROP_BASE_URL, url);

        // With the network down, the very same cached object is returned.
        assertSame(resp, mDm.deviceLogin("kb", "AABBCCDDEEFF", "TT-Talk K1", CacheStrategy.NETWORK_PRIOR).blockingGet());
        try {
            // This serial never logged in, so there is no cached login to fall back on.
            mDm.deviceLogin("kb", "AABBCCDDEE02", "TT-Talk K2", CacheStrategy.NETWORK_PRIOR).blockingGet();
            fail("no kept login, so the network error must come through");
        } catch (RuntimeException expected) {
            // ConnectException wrapped by blockingGet
        }
    }
}
