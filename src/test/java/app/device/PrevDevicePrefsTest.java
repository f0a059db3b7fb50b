/*
 * Checks that PrevDevicePrefs stores the last connected device as "type,MAC" under
 * DM_KEY_PREV_CONNECTED_DEVICE and reads it back. Values that cannot be parsed read as null and
 * are reset to an empty string.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * The previously connected device is kept as "type,MAC"; a corrupt value is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PrevDevicePrefsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void savedDeviceIsReadBack() {
        BluetoothDevice device = BluetoothDeviceUtil.getAdapter(mApp).getRemoteDevice("AA:BB:CC:DD:EE:01");
        PrevDevicePrefs.savePrevConnectedDevice(mApp, "kb", device);

        ValuePair<String, BluetoothDevice> prev = PrevDevicePrefs.getPrevConnectedDevice(mApp);
        assertEquals("kb", prev.v1);
        assertEquals(device, prev.v2);
        // Shows the raw stored form: the type, a comma, then the MAC with colons.
        assertEquals("kb,AA:BB:CC:DD:EE:01", SPUtils.getString(mApp, "DM_KEY_PREV_CONNECTED_DEVICE", ""));
    }

    @Test
    public void corruptValuesAreDropped() {
        // Covers two corrupt cases: a value with no comma, and one whose MAC part is not valid.
        for (String corrupt : new String[]{"kb", "kb,not-a-mac"}) {
            SPUtils.putString(mApp, "DM_KEY_PREV_CONNECTED_DEVICE", corrupt);
            assertNull(corrupt, PrevDevicePrefs.getPrevConnectedDevice(mApp));
            assertEquals(corrupt, "", SPUtils.getString(mApp, "DM_KEY_PREV_CONNECTED_DEVICE", ""));
        }
        // The emptied value left behind also reads as null.
        assertNull(PrevDevicePrefs.getPrevConnectedDevice(mApp));
    }
}
