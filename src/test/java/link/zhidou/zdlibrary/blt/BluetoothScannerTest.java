/*
 * Drives BluetoothScanner against a simulated translator device and records each listener callback
 * as a short string in mEvents. The scanner works on its own HandlerThread, so runScanner drains
 * that thread's looper and the main looper and advances the clock one second at a time. The tests
 * assert the order and counts of these strings: a device found and later lost, errors repeated
 * each round while scanning cannot proceed, and no restart when an equal config is passed.
 */
package link.zhidou.zdlibrary.blt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import link.zhidou.standin.TranslatorDevice;
import link.zhidou.zdlibrary.bean.ErrBody;

/**
 * The scanner finds the translator device by LE scan, reports it lost when it goes, and repeats
 * failed checks every round.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {
    /**
     * A copy-on-write list lets callbacks add entries from the scanner thread while the test
     * thread reads the list.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final BluetoothScanner.ScanListener mListener = new BluetoothScanner.ScanListener() {
        @Override
        public void onScanStart() {
            mEvents.add("start");
        }

        @Override
        public void onScanStop() {
            mEvents.add("stop");
        }

        @Override
        public void onScanResult(BluetoothDevice device, ScanResult result) {
            // A null ScanResult is recorded as the text null instead of throwing.
            mEvents.add("found " + device.getAddress() + " " + (result == null ? null : result.getScanRecord().getDeviceName()));
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            mEvents.add("lost " + device.getAddress());
        }

        @Override
        public void onConnectedDeviceFound(int profile, List<BluetoothDevice> devices) {
            mEvents.add("connected " + profile);
        }

        @Override
        public void onScanError(ErrBody errBody) {
            mEvents.add("error " + errBody.code);
        }
    };
    private Application mApp;
    private BluetoothScanner mScanner;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mScanner = BluetoothScanner.from(mApp);
        mScanner.addScanListener(mListener);
    }

    @After
    public void tearDown() {
        // The stop is processed by running the loopers once before the listener is removed, so its
        // stop callback still lands in this test's list.
        mScanner.stopScan();
        runScanner(Duration.ZERO);
        mScanner.removeScanListener(mListener);
    }

    @Test
    public void findsDeviceByLeScanAndReportsItLostWhenItGoes() {
        TranslatorDevice.switchAdapterOn(mApp);
        TranslatorDevice device = new TranslatorDevice(mApp, "AA:BB:CC:DD:EE:01", "TT-Talk K1");
        device.appear();

        mScanner.startScan(leConfig());
        // After 8 s of simulated time the first event must be start, and the device must have been
        // found with its advertised name.
        runScanner(Duration.ofSeconds(8));
        assertEquals("start", mEvents.get(0));
        assertTrue(mEvents.toString(), mEvents.contains("found AA:BB:CC:DD:EE:01 TT-Talk K1"));
        // A further 14 s while the device still advertises must not produce a lost event.
        runScanner(Duration.ofSeconds(14));
        assertFalse("still advertising, not lost", mEvents.contains("lost AA:BB:CC:DD:EE:01"));

        device.disappear();
        // Once the device stops advertising, 10 s is enough for the lost report.
        runScanner(Duration.ofSeconds(10));
        assertTrue(mEvents.toString(), mEvents.contains("lost AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void bluetoothOffIsReportedEveryRoundAndAnEqualConfigIsNotRestarted() {
        // Permissions are granted but the adapter is never switched on in this test.
        shadowOf(mApp).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        mScanner.startScan(leConfig());
        runScanner(Duration.ZERO);
        // A second startScan with an equal config must not restart the scan, so only one start
        // event is allowed.
        mScanner.startScan(leConfig());
        runScanner(Duration.ofSeconds(15));
        assertEquals("start", mEvents.get(0));
        assertEquals(1, mEvents.stream().filter("start"::equals).count());
        // Exactly three error 1022 events in this window show the check is repeated each round,
        // not reported once.
        assertEquals(3, mEvents.stream().filter("error 1022"::equals).count());

        mEvents.clear();
        // Now the adapter is on but scan permission is withdrawn, so within 7 s a round must
        // report 1010 instead.
        shadowOf(mApp).denyPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothDeviceUtil.getAdapter(mApp)).setState(BluetoothAdapter.STATE_ON);
        runScanner(Duration.ofSeconds(7));
        assertTrue(mEvents.toString(), mEvents.contains("error 1010"));
    }

    /**
     * An empty ScanFilter matches every advertiser, and two configs built this way must count as
     * equal for the no-restart check.
     */
    private static BluetoothScanner.ScanConfig leConfig() {
        return new BluetoothScanner.ScanConfigBuilder().addScanFilter(new ScanFilter.Builder().build()).build();
    }

    /** Lets the scanner's thread and the main thread run for the given time, 1 s at a time. */
    private void runScanner(Duration duration) {
        // Reads the scanner's private worker thread by reflection to get its looper, so the field
        // name must match the scanner class.
        Looper scanner = ReflectionHelpers.<HandlerThread>getField(mScanner, "mWorkThread").getLooper();
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        // Each pass drains the scanner looper, then the main looper, then the scanner again, so
        // work handed back from the main thread runs in the same pass. The clock is checked only
        // after that, so a zero duration still runs one pass. idleFor on the main looper moves the
        // shared clock forward by 1 s.
        do {
            shadowOf(scanner).idle();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(scanner).idle();
            if (SystemClock.uptimeMillis() >= end) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (true);
    }
}
