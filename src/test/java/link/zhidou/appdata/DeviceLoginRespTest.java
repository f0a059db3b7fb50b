/*
 * Parses JSON login replies through BaseBean.fromJson and checks two rules of DeviceLoginResp: a
 * login is a success only when neither error field holds text, and getErrorCode turns errCode into
 * an int, or 0 when it is absent or not a valid int.
 */
package link.zhidou.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.zdlibrary.bean.BaseBean;

/**
 * DeviceLoginResp's success and error-code rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginRespTest {

    private static DeviceLoginResp parse(String json) {
        return BaseBean.fromJson(json, DeviceLoginResp.class);
    }

    @Test
    public void successNeedsBothErrorFieldsEmpty() {
        // An errCode that is present but empty still counts as success, while "0" in errCode or an
        // errMsg alone makes the login fail.
        assertTrue(parse("{\"deviceId\":\"D1\",\"channel\":\"ZDKJ\",\"errCode\":\"\"}").isLoginSuccess());
        assertFalse(parse("{\"errCode\":\"0\"}").isLoginSuccess());
        assertFalse(parse("{\"errMsg\":\"refused\"}").isLoginSuccess());
    }

    @Test
    public void errorCodeIsParsedOrZero() {
        assertEquals(2299, parse("{\"errCode\":\"2299\",\"errMsg\":\"Login device failed\"}").getErrorCode());
        assertEquals(0, parse("{\"errCode\":\"12a\"}").getErrorCode());
        // 2147483648 is one past Integer.MAX_VALUE, so this overflowing code gives 0, just as the
        // letters in "12a" do.
        assertEquals(0, parse("{\"errCode\":\"2147483648\"}").getErrorCode());
        assertEquals(0, parse("{}").getErrorCode());
    }
}
