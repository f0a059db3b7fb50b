/*
 * Runs one BleClient session against a simulated translator device and records each callback as a
 * string, with characteristic ids shortened by name() and values in hex. The client must connect,
 * subscribe to the notifiable characteristics, read the battery, and run reads and writes one at a
 * time on the main looper, whose clock idle() advances. A device that never links must produce
 * only a failure callback, and only after the connect timeout.
 */
package link.zhidou.zdlibrary.blt.le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import link.zhidou.standin.TranslatorDevice;
import link.zhidou.zdlibrary.string.StringUtil;

/**
 * One GATT session with the translator device: link, subscriptions, the serialized queue,
 * notifications, and the connect timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class BleClientTest {
    private final List<String> mEvents = new ArrayList<>();
    private final BleClient.BleClientEventCallback mCallback = new BleClient.BleClientEventCallback() {
        @Override
        public void onCharacteristicChanged(BleClient client, UUID s, UUID c, byte[] value) {
            mEvents.add("changed " + name(c) + " " + StringUtil.toHexString(value, ""));
        }

        @Override
        public void onCharacteristicRead(BleClient client, UUID s, UUID c, byte[] value, boolean success) {
            mEvents.add("read " + name(c) + " " + StringUtil.toHexString(value, "") + " " + success);
        }

        @Override
        public void onCharacteristicWrite(BleClient client, UUID s, UUID c, byte[] value, boolean success) {
            mEvents.add("write " + name(c) + " " + success);
        }

        @Override
        public void onConnectFailed(BleClient client, int error) {
            mEvents.add("failed " + error);
        }

        @Override
        public void onConnected(BleClient client) {
            mEvents.add("connected");
        }

        @Override
        public void onDisConnected(BleClient client) {
            mEvents.add("disconnected");
        }
    };
    private Application mApp;
    private TranslatorDevice mDevice;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TranslatorDevice.switchAdapterOn(mApp);
        mDevice = new TranslatorDevice(mApp, "AA:BB:CC:DD:EE:02", "TT-Talk K1");
        // Battery level 85 is set before connecting; as one byte it appears in the read event as
        // hex 55.
        mDevice.setBatteryLevel(85);
    }

    @Test
    public void linksSubscribesAndRunsOperationsOneAfterAnother() {
        BleClient client = new BleClient(mApp, mDevice.getDevice(), mCallback,
                new BleClient.NotifiableItem(TranslatorDevice.SERVICE_KEY, TranslatorDevice.CHAR_KEY, TranslatorDevice.CCCD));
        client.connect(7000);
        // Right after connect only the link callback is expected; subscriptions and reads follow
        // as the looper runs.
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("connected"), mEvents);
        assertTrue(client.isConnected());

        byte[] frame = {0x41, 0x43, 0x41, 0x41, 0x41, 0x41, 0x41, 0x43};
        client.write(TranslatorDevice.SERVICE_KEY, TranslatorDevice.CHAR_KEY, frame);
        idle(Duration.ofSeconds(4));
        // Subscriptions first, then the battery read, then the app's write; none reported twice.
        assertTrue(mDevice.isSubscribed(TranslatorDevice.CHAR_KEY));
        assertTrue(mDevice.isSubscribed(TranslatorDevice.CHAR_BATTERY));
        // The order proves serialization: the battery read (85 = 0x55) completes before the app's
        // write, and each operation is reported exactly once.
        assertEquals(Arrays.asList("connected", "read 2A19 55 true", "write FFF6 true"), mEvents);
        assertArrayEquals(frame, mDevice.getWrites(TranslatorDevice.CHAR_KEY).get(0));

        // A key press and a new battery level of 40 (hex 28) must both arrive as notifications,
        // which shows both subscriptions are active.
        assertTrue(mDevice.keyDown());
        assertTrue(mDevice.setBatteryLevel(40));
        assertEquals("changed FFF6 0801000000000054", mEvents.get(3));
        assertEquals("changed 2A19 28", mEvents.get(4));

        // Dropping the link from the device side must give one disconnected callback and clear
        // isConnected.
        mDevice.dropLink();
        idle(Duration.ZERO);
        assertEquals("disconnected", mEvents.get(5));
        assertTrue(!client.isConnected());
    }

    @Test
    public void silentDeviceFailsWithConnectTimeout() {
        // The device never answers the connection attempt.
        mDevice.setLinkable(false);
        BleClient client = new BleClient(mApp, mDevice.getDevice(), mCallback);
        client.connect(7000);
        // At 6 s into a 7000 ms timeout nothing has been reported; by 8 s the failure with code
        // 2110 must be the only event.
        idle(Duration.ofSeconds(6));
        assertEquals(new ArrayList<String>(), mEvents);
        idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("failed 2110"), mEvents);
    }

    private void idle(Duration duration) {
        // Runs pending tasks first, then advances the main looper's clock by the given duration,
        // running tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String name(UUID uuid) {
        // For a 16-bit id on the Bluetooth base UUID, such as
        // 00002a19-0000-1000-8000-00805f9b34fb, characters 4 to 7 give 2A19.
        return uuid.toString().substring(4, 8).toUpperCase();
    }
}
