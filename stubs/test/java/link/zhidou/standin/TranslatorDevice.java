package link.zhidou.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth translator device (the BLE key device the app logs in), built on
 * Robolectric's Bluetooth shadows. It advertises over LE with its name and service UUIDs, can be
 * bonded, accepts one GATT link with the key service FFF0 (FFF6 notify + write, FFFC write) and
 * the battery service 180F (2A19 notify + read), records what the app writes, and sends the key
 * down/up frames and battery levels of the real device. Sign-in happens at the backend, not here.
 * <p>Use: {@code switchAdapterOn(app)}; {@code d = new TranslatorDevice(app, mac, "TT-Talk K1")};
 * {@code d.appear()} to be found; {@code d.bond()} before, or {@code d.confirmBonding()} after the
 * app asks to pair; idle the main looper and the link comes up when the app connects;
 * {@code keyDown()}, {@code keyUp()}, {@code setBatteryLevel(n)}; {@code getWrites(CHAR_KEY)};
 * {@code disappear()} or {@code dropLink()}.
 */
public class TranslatorDevice {
    public static final UUID SERVICE_KEY = uuid16(0xFFF0);
    public static final UUID CHAR_KEY = uuid16(0xFFF6);
    public static final UUID CHAR_WRITE = uuid16(0xFFFC);
    public static final UUID SERVICE_BATTERY = uuid16(0x180F);
    public static final UUID CHAR_BATTERY = uuid16(0x2A19);
    public static final UUID CCCD = uuid16(0x2902);
    /** Key frames as the device sends them: 08 CMD P1 P2 P3 R1 R2 CK. */
    public static final byte[] FRAME_KEY_DOWN = {0x08, 0x01, 0, 0, 0, 0, 0, 0x54};
    public static final byte[] FRAME_KEY_UP = {0x08, 0x02, 0, 0, 0, 0, 0, 0x56};

    private final Context mCxt;
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final String mName;
    private final Map<UUID, List<byte[]>> mWrites = new HashMap<>();
    private final Map<UUID, byte[]> mSubscriptions = new HashMap<>();
    private ScanResult mAdvertisement;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mKeyChar;
    private BluetoothGattCharacteristic mBatteryChar;
    private int mBattery = 100;
    private boolean mLinkable = true;

    public TranslatorDevice(Context cxt, String address, String name) {
        mCxt = cxt.getApplicationContext();
        mAdapter = adapter(mCxt);
        mDevice = mAdapter.getRemoteDevice(address);
        mName = name;
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The device accepts a pairing request; the bond completes with confirmBonding().
        shadowOf(mDevice).setCreatedBond(true);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onGattRequested);
    }

    /**
     * Grants the Bluetooth permissions, switches the adapter on and broadcasts the change.
     */
    public static BluetoothAdapter switchAdapterOn(Context cxt) {
        Application app = (Application) cxt.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = adapter(app);
        int prev = adapter.getState();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, prev));
        return adapter;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Starts advertising: every LE scan from now on finds the device. */
    public void appear() {
        if (mAdvertisement == null) {
            mAdvertisement = new ScanResult(mDevice, advertisingData(), -50, System.nanoTime());
            leScanner().addScanResult(mAdvertisement);
        }
    }

    /** Stops advertising and drops a GATT link, as when the device is switched off. */
    public void disappear() {
        if (mAdvertisement != null) {
            Set<ScanResult> results = ReflectionHelpers.getField(leScanner(), "scanResults");
            results.remove(mAdvertisement);
            mAdvertisement = null;
        }
        dropLink();
    }

    /** Makes the device bonded already, as after an earlier pairing. */
    public void bond() {
        Set<BluetoothDevice> bonded = new HashSet<>(mAdapter.getBondedDevices());
        bonded.add(mDevice);
        shadowOf(mAdapter).setBondedDevices(bonded);
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(mDevice).setCreatedBond(true);
    }

    /**
     * The device's own bond state: false after the app removed the bond. (Robolectric keeps the
     * device in the adapter's bonded list; removeBond changes only this state.)
     */
    public boolean isBonded() {
        return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Completes a pairing the app asked for, with the system's bond broadcast. */
    public void confirmBonding() {
        bond();
        mCxt.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }

    /** Whether the device answers GATT link requests (default true). */
    public void setLinkable(boolean linkable) {
        mLinkable = linkable;
    }

    /** Whether a GATT link is up. */
    public boolean isLinked() {
        return mGatt != null && shadowGatt().isConnected() && !shadowGatt().isClosed();
    }

    /** Drops the GATT link from the device side. */
    public void dropLink() {
        if (isLinked()) {
            shadowGatt().notifyDisconnection(mDevice.getAddress());
        }
    }

    /** Presses the key: a key-down frame on FFF6, if the app subscribed to it. */
    public boolean keyDown() {
        return notifyApp(mKeyChar, FRAME_KEY_DOWN);
    }

    /** Releases the key: a key-up frame on FFF6, if the app subscribed to it. */
    public boolean keyUp() {
        return notifyApp(mKeyChar, FRAME_KEY_UP);
    }

    /** Sets the battery level (0-100); a linked, subscribed app is notified on 2A19. */
    public boolean setBatteryLevel(int level) {
        mBattery = level;
        if (mBatteryChar != null) {
            mBatteryChar.setValue(new byte[]{(byte) level});
        }
        return notifyApp(mBatteryChar, new byte[]{(byte) level});
    }

    /** Every value the app wrote to the characteristic, in order. */
    public List<byte[]> getWrites(UUID characteristic) {
        List<byte[]> writes = mWrites.get(characteristic);
        return writes == null ? new ArrayList<>() : writes;
    }

    /** Whether the app enabled notifications of the characteristic (CCCD 01 00). */
    public boolean isSubscribed(UUID characteristic) {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, mSubscriptions.get(characteristic));
    }

    private boolean notifyApp(BluetoothGattCharacteristic ch, byte[] value) {
        if (!isLinked() || ch == null || !isSubscribed(ch.getUuid())) {
            return false;
        }
        mAppCallback.onCharacteristicChanged(mGatt, ch, value);
        return true;
    }

    private void onGattRequested(BluetoothGatt gatt) {
        mGatt = gatt;
        mWrites.clear();
        mSubscriptions.clear();
        ShadowBluetoothGatt shadow = shadowGatt();
        mAppCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Peer());
        BluetoothGattService keys = new BluetoothGattService(SERVICE_KEY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mKeyChar = characteristic(CHAR_KEY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        keys.addCharacteristic(mKeyChar);
        keys.addCharacteristic(new BluetoothGattCharacteristic(CHAR_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService battery = new BluetoothGattService(SERVICE_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mBatteryChar = characteristic(CHAR_BATTERY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ);
        mBatteryChar.setValue(new byte[]{(byte) mBattery});
        battery.addCharacteristic(mBatteryChar);
        shadow.addDiscoverableService(keys);
        shadow.addDiscoverableService(battery);
        shadow.allowCharacteristicNotification(mKeyChar);
        shadow.allowCharacteristicNotification(mBatteryChar);
        if (mLinkable) {
            // The link comes up a moment later, as over the air.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt().notifyConnection(mDevice.getAddress()));
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return ch;
    }

    /** Advertising data: flags, the complete local name and the 16-bit key service UUID. */
    private ScanRecord advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(new byte[]{0x03, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 4);
        return ScanRecord.parseFromBytes(out.toByteArray());
    }

    private ShadowBluetoothGatt shadowGatt() {
        return Shadow.extract(mGatt);
    }

    private ShadowBluetoothLeScanner leScanner() {
        return Shadow.extract(mAdapter.getBluetoothLeScanner());
    }

    private static BluetoothAdapter adapter(Context cxt) {
        return cxt.getSystemService(BluetoothManager.class).getAdapter();
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", id));
    }

    /** The device's side of the link: records the app's writes and passes every event on. */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Comes later, as over the air, not from inside the app's disconnect() call.
                new Handler(Looper.getMainLooper()).post(() -> mAppCallback.onConnectionStateChange(gatt, status, newState));
            } else {
                mAppCallback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mAppCallback.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mSubscriptions.put(descriptor.getCharacteristic().getUuid(), descriptor.getValue());
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mWrites.computeIfAbsent(characteristic.getUuid(), k -> new ArrayList<>())
                    .add(characteristic.getValue().clone());
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            mAppCallback.onCharacteristicChanged(gatt, characteristic, value);
        }
    }
}
