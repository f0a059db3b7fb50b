/*
 * Manages one Bluetooth LE GATT connection to a single device and serializes its reads, writes and
 * descriptor writes. connect posts connectGatt to a main-looper Handler and arms a timeout. Once
 * connected, the device gets an MTU request, then service discovery. onServicesDiscovered enables
 * the requested notifications and the battery-level ones, marks the client connected and reports
 * onConnected. Reads and writes are queued as Option objects and run one at a time by
 * MSG_PERFORM_OPTION_QUEUE. Each GATT completion callback clears mPrevOptionTime so the next
 * option can start at once, and an option with no completion within a second is reported as
 * failed. release closes the GATT, empties the queue and drops every pending message; timeouts,
 * discovery failures and disconnects all go through it.
 */
package link.zhidou.zdlibrary.blt.le;

import android.annotation.SuppressLint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import link.zhidou.zdlibrary.blt.BltErrors;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.string.StringUtil;

public class BleClient extends BluetoothGattCallback implements Handler.Callback, BltErrors, IDefaultLogTool {

    /**
     * Battery service and level characteristic: onServicesDiscovered subscribes to the level when
     * it supports notify and queues one read when it supports read.
     */
    public static final UUID DEFAULT_SERVICE_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID DEFAULT_CHARACTERISTIC_BATTERY = UUID.fromString(
            "00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEFAULT_HID_SERVICE = UUID.fromString("00001812-0000-1000-8000-00805F9B34FB");
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE to turn on battery-level notifications on
     * the peripheral.
     */
    public static final UUID DEFAULT_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public final BluetoothDevice mDevice;
    /**
     * Requested as soon as the link is up. Discovery starts from onMtuChanged whatever MTU or
     * status comes back.
     */
    private static final int DEFAULT_MTU = 247;
    private final Context mCxt;
    private final BleClientEventCallback mCallback;
    /**
     * Never null: a null varargs array becomes an empty one, so onServicesDiscovered can loop
     * without a check.
     */
    private final NotifiableItem[] mNotifiableItems;
    /**
     * Bound to the main looper with this class as its Handler.Callback, so the timeout, the option
     * queue and the connectGatt call all run on the main thread in handleMessage or posted
     * runnables.
     */
    private final Handler mHandler;
    /**
     * Becomes true only after service discovery succeeds, so during the MTU and discovery phase
     * isConnected stays false even though mGatt is already set.
     */
    private final AtomicBoolean mIsConnected;
    /**
     * Every add, poll and clear is done inside synchronized(this), because enqueueing can happen
     * on any caller thread while polling happens on the main looper.
     */
    private final LinkedList<Option> mOptionQueue;
    /**
     * Uptime in ms when the current option was dispatched; 0 means nothing is in flight or its
     * GATT callback has already arrived.
     */
    private final AtomicLong mPrevOptionTime;
    private final int MSG_CONNECT_TIMEOUT = 100;
    private final int MSG_PERFORM_OPTION_QUEUE = 200;
    /**
     * Non-null from connectGatt until release. connect treats a non-null value without
     * mIsConnected as a connection attempt still in progress.
     */
    private volatile BluetoothGatt mGatt;
    /**
     * Option last dispatched and still waiting for its GATT callback, or null when the dispatch
     * failed or nothing was sent.
     */
    private Option mPrevOption;

    public BleClient(Context context, @NonNull BluetoothDevice device, BleClientEventCallback callback,
                     NotifiableItem... notifiableItems) {
        // Only the application context is kept, so a short-lived Activity passed in is not
        // retained by the client.
        mCxt = context.getApplicationContext();
        mDevice = device;
        mCallback = callback;
        mNotifiableItems = notifiableItems == null ? new NotifiableItem[0] : notifiableItems;
        mHandler = new Handler(Looper.getMainLooper(), this);
        mIsConnected = new AtomicBoolean(false);
        mOptionQueue = new LinkedList<>();
        mPrevOptionTime = new AtomicLong(0L);
    }

    /**
     * Releases before notifying, so inside onConnectFailed the client already reports not
     * connected and a fresh connect starts from mGatt == null.
     */
    private void failConnect(int error) {
        release();
        if (mCallback != null) {
            mCallback.onConnectFailed(this, error);
        }
    }

    /**
     * Maps connection states to names for the log only; unknown values fall back to their number.
     */
    private String gattSate2String(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
        }
        return String.valueOf(state);
    }

    /**
     * Log helper: only GATT_SUCCESS gets a name, every other status is printed as its number.
     */
    private String gattStatus2String(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            default:
                return String.valueOf(status);
        }
    }

    /**
     * Resolves service, characteristic and descriptor in turn and returns false at the first one
     * missing. A true result only means the stack accepted the request; the outcome arrives later
     * in onDescriptorWrite. On API 33+ the value is passed directly and the int status is compared
     * with GATT_SUCCESS; older versions store the value on the descriptor first.
     */
    @SuppressLint("MissingPermission")
    private boolean performWriteDescriptor(UUID s, UUID c, UUID descriptor, byte[] value) {
        if (!isConnected()) {
            log("writeDescriptor not connected, s=" + s + ", c=" + c + ", d=" + descriptor);
            return false;
        }
        BluetoothGattService service = mGatt.getService(s);
        if (service == null) {
            log("writeDescriptor service not found, s=" + s + ", c=" + c + ", d=" + descriptor);
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(c);
        if (characteristic == null) {
            log("writeDescriptor characteristic not found, s=" + s + ", c=" + c + ", d=" + descriptor);
            return false;
        }
        BluetoothGattDescriptor des = characteristic.getDescriptor(descriptor);
        if (des == null) {
            log("writeDescriptor descriptor not found, s=" + s + ", c=" + c + ", d=" + descriptor);
            return false;
        }
        boolean ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int statusCode = mGatt.writeDescriptor(des, value);
            ret = statusCode == BluetoothGatt.GATT_SUCCESS;
            if (!ret) {
                log("writeDescriptor failed, ret=" + statusCode + ", s=" + s + ", c=" + c + ", d=" + descriptor);
            }
        } else {
            des.setValue(value);
            ret = mGatt.writeDescriptor(des);
            if (!ret) {
                log("writeDescriptor old failed, ret=" + ret + ", s=" + s + ", c=" + c + ", d=" + descriptor);
            }
        }
        return ret;
    }

    /**
     * On API 33+ the write type comes from the characteristic's properties, with
     * write-without-response preferred. Example: prop 0x0C has both PROPERTY_WRITE_NO_RESPONSE
     * (0x04) and PROPERTY_WRITE (0x08), so WRITE_TYPE_NO_RESPONSE is used. With neither bit set,
     * the characteristic's current write type is kept.
     */
    @SuppressLint("MissingPermission")
    private boolean writeCharacteristic(UUID s, UUID c, byte[] value) {
        if (!isConnected()) {
            return false;
        }
        final BluetoothGattService service = mGatt.getService(s);
        if (service == null) {
            log("writeCharacteristic service not found: " + s);
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(c);
        if (characteristic == null) {
            log("writeCharacteristic characteristic not found: " + c);
            return false;
        }
        boolean ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final int prop = characteristic.getProperties();
            int writeType = characteristic.getWriteType();
            if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                log("writeCharacteristic use WRITE_TYPE_NO_RESPONSE, prop=0x" + Integer.toHexString(prop) + ", c=" + c);
            } else if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                log("writeCharacteristic use WRITE_TYPE_DEFAULT, prop=0x" + Integer.toHexString(prop) + ", c=" + c);
            } else {
                log("writeCharacteristic use default " + writeType + ", prop=0x" + Integer.toHexString(prop) + ", c=" + c);
            }
            // Set on the API 33+ path too, because onCharacteristicWrite reports the value through
            // characteristic.getValue() on every version.
            characteristic.setValue(value);
            int statusCode = mGatt.writeCharacteristic(characteristic, value,
                    writeType);
            ret = statusCode == BluetoothGatt.GATT_SUCCESS;
            if (!ret) {
                log("writeCharacteristic failed, ret=" + statusCode + ", c=" + c);
                return false;
            }
        } else {
            characteristic.setValue(value);
            ret = mGatt.writeCharacteristic(characteristic);
            if (!ret) {
                log("writeCharacteristic old failed, ret=" + ret + ", c=" + c);
            }
        }
        return ret;
    }

    /**
     * Returns only whether the read request was accepted; the data arrives in
     * onCharacteristicRead.
     */
    @SuppressLint("MissingPermission")
    private boolean readCharacteristic(UUID s, UUID c) {
        if (!isConnected()) {
            return false;
        }
        final BluetoothGattService service = mGatt.getService(s);
        if (service == null) {
            log("readCharacteristic service not found: " + s);
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(c);
        if (characteristic == null) {
            log("readCharacteristic characteristic not found: " + c);
            return false;
        }
        return mGatt.readCharacteristic(characteristic);
    }

    /**
     * delay is how long the attempt may run before MSG_CONNECT_TIMEOUT tears it down. A call
     * during an attempt already in progress does not restart the timer; it only arms one when none
     * is pending. Adapter, enabled and permission failures are reported straight to
     * onConnectFailed without calling release, because nothing has been opened yet.
     */
    @SuppressLint("MissingPermission")
    public BleClient connect(long delay) {
        if (isConnected()) {
            return this;
        }
        if (mGatt != null) {
            if (!mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, delay);
            }
            return this;
        }
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        if (adapter == null) {
            if (mCallback != null) {
                mCallback.onConnectFailed(this, 1020);
            }
            return this;
        }
        if (!adapter.isEnabled()) {
            if (mCallback != null) {
                mCallback.onConnectFailed(this, 1022);
            }
            return this;
        }
        if (!BluetoothDeviceUtil.hasBluetoothConnectPermission(mCxt)) {
            if (mCallback != null) {
                mCallback.onConnectFailed(this, 1010);
            }
            return this;
        }
        log("start connect device: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice));
        // Any earlier timeout is replaced, so the full delay counts from this call.
        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, delay);
        mHandler.post(() -> {
            // A second connect before this runnable runs posts another one; this check stops it
            // from opening a second GATT. autoConnect is false and the transport is forced to LE.
            if (mGatt == null) {
                mGatt = mDevice.connectGatt(mCxt, false, this,
                        BluetoothDevice.TRANSPORT_LE);
            }
        });
        return this;
    }

    /**
     * Returns the property bitmask, or 0 when not connected or when the service or characteristic
     * is missing. A real characteristic with no properties also gives 0.
     */
    public int getProperty(UUID s, UUID c) {
        if (!isConnected()) {
            return 0;
        }
        final BluetoothGattService service = mGatt.getService(s);
        if (service == null) {
            return 0;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(c);
        if (characteristic == null) {
            return 0;
        }
        return characteristic.getProperties();
    }

    @Override
    public String getLogTag() {
        return "BleClient";
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Removing pending copies of the same message first collapses the many sendEmptyMessage
        // calls from enqueues and callbacks into a single pass.
        mHandler.removeMessages(msg.what);
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            log("MSG_CONNECT_TIMEOUT: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice));
            // release also drops every queued message and clears the option queue before the
            // failure is reported.
            release();
            if (mCallback != null) {
                mCallback.onConnectFailed(this, 2110);
            }
            return true;
        }
        if (msg.what == MSG_PERFORM_OPTION_QUEUE) {
            if (mOptionQueue.isEmpty()) {
                return true;
            }
            final long now = SystemClock.uptimeMillis();
            // Trace: an option sent at uptime 5000 with no callback yet gives diff 300 at 5300, so
            // the queue is re-run 700 ms later. After a callback sets the time to 0, diff equals
            // the full uptime and the next option is sent at once.
            final long diff = now - mPrevOptionTime.get();
            // Options run at most once per second unless the previous one already completed
            if (diff < 1000L) {
                mHandler.sendEmptyMessageDelayed(MSG_PERFORM_OPTION_QUEUE, 1000 - diff);
                return true;
            }
            // A previous option still pending here got no GATT callback in time and is reported as failed
            mPrevOption = mPrevOptionTime.get() == 0L ? null : mPrevOption;
            if (mPrevOption != null && mCallback != null) {
                if (mPrevOption instanceof WriteOption) {
                    mCallback.onCharacteristicWrite(this, mPrevOption.uuidService,
                            mPrevOption.uuidCharacteristic, ((WriteOption) mPrevOption).value, false);
                } else if (mPrevOption instanceof ReadOption) {
                    mCallback.onCharacteristicRead(this, mPrevOption.uuidService,
                            mPrevOption.uuidCharacteristic, null, false);
                } else if (mPrevOption instanceof DescriptorOption) {
                    // Descriptor timeouts reach no client callback; they are only logged.
                    log("descriptor write timeout, s=" + mPrevOption.uuidService + ", c=" + mPrevOption.uuidCharacteristic + ", d=" + ((DescriptorOption) mPrevOption).uuidDescriptor);
                }
            }
            synchronized (this) {
                mPrevOption = mOptionQueue.pollFirst();
            }
            // Queue drained: no further message is scheduled, and the next enqueue restarts the
            // loop.
            if (mPrevOption == null) {
                return true;
            }
            // Set before the dispatch, so a GATT callback that arrives during it resets the time.
            mPrevOptionTime.set(now);
            if (mPrevOption instanceof WriteOption) {
                // A dispatch that fails at once is reported immediately as unsuccessful, with the
                // queued value for writes and null data for reads.
                if (!writeCharacteristic(mPrevOption.uuidService,
                        mPrevOption.uuidCharacteristic, ((WriteOption) mPrevOption).value)) {
                    if (mCallback != null) {
                        mCallback.onCharacteristicWrite(this, mPrevOption.uuidService,
                                mPrevOption.uuidCharacteristic, ((WriteOption) mPrevOption).value, false);
                        mPrevOption = null;
                    }
                }
            } else if (mPrevOption instanceof ReadOption) {
                if (!readCharacteristic(mPrevOption.uuidService, mPrevOption.uuidCharacteristic)) {
                    if (mCallback != null) {
                        mCallback.onCharacteristicRead(this, mPrevOption.uuidService,
                                mPrevOption.uuidCharacteristic, null, false);
                        mPrevOption = null;
                    }
                }
            } else if (mPrevOption instanceof DescriptorOption) {
                DescriptorOption option = (DescriptorOption) mPrevOption;
                if (!performWriteDescriptor(option.uuidService, option.uuidCharacteristic, option.uuidDescriptor,
                        option.value)) {
                    // A failed descriptor write is only logged inside performWriteDescriptor; the
                    // client gets no callback.
                    mPrevOption = null;
                }
            } else {
                // Option subclasses other than the three handled here are dropped without being
                // sent.
                mPrevOption = null;
            }
            // The re-check comes after 200 ms when nothing is pending and after 1000 ms while
            // waiting for a callback. mPrevOptionTime still holds now, so in both cases the
            // throttle above sets the next dispatch to about one second after this one unless a
            // GATT callback clears it sooner.
            mHandler.sendEmptyMessageDelayed(MSG_PERFORM_OPTION_QUEUE, mPrevOption == null ? 200 : 1000);
            return true;
        }
        return true;
    }

    /**
     * Both the handle and the flag are required: mGatt alone is also set while connecting, and the
     * flag alone can lag behind release.
     */
    public boolean isConnected() {
        return mGatt != null && mIsConnected.get();
    }

    /**
     * A null or empty characteristics argument checks only that the service exists. Otherwise
     * every listed characteristic must be present.
     */
    public boolean isSupport(UUID service, UUID... characteristics) {
        if (!isConnected()) {
            return false;
        }
        final BluetoothGattService gattService = mGatt.getService(service);
        if (gattService == null) {
            return false;
        }
        if (characteristics != null) {
            for (UUID characteristic : characteristics) {
                if (gattService.getCharacteristic(characteristic) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each onCharacteristicChanged overload acts only on its own API range, so a notification is
     * forwarded once whichever overload the platform invokes. Notifications do not touch the
     * option queue because they are not completions of queued options.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            UUID s = characteristic.getService().getUuid();
            UUID c = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            // Values longer than 20 bytes are logged by length only, to keep log lines short.
            log("onCharacteristicChanged: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", s: " + s + ", c: " + c + (value != null && value.length > 20 ? ", valueLen: " + value.length : ", value: " + StringUtil.toHexString(value, ", ")));
            if (mCallback != null) {
                mCallback.onCharacteristicChanged(this, s, c, value);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            UUID s = characteristic.getService().getUuid();
            UUID c = characteristic.getUuid();
            log("onCharacteristicChanged: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", s: " + s + ", c: " + c + (value.length > 20 ? ", valueLen: " + value.length : ", value: " + StringUtil.toHexString(value, ", ")));
            if (mCallback != null) {
                mCallback.onCharacteristicChanged(this, s, c, value);
            }
        }
    }

    /**
     * After reporting, the time is reset to 0 and the queue is kicked, so the next option runs
     * immediately instead of after the one-second throttle. Gated to pre-33 for the same reason as
     * onCharacteristicChanged.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            UUID s = characteristic.getService().getUuid();
            UUID c = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            log("onCharacteristicRead: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", state: " + gattStatus2String(status) + ", s: " + s + ", c: " + c + (value != null && value.length > 20 ? ", valueLen: " + value.length : ", value: " + StringUtil.toHexString(value, ", ")));
            if (mCallback != null) {
                mCallback.onCharacteristicRead(this, s, c, value, status == BluetoothGatt.GATT_SUCCESS);
            }
            mPrevOptionTime.set(0L);
            mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
        }
    }

    @Override
    public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value, int status) {
        // The API 33+ read path receives the value as a parameter instead of reading it from the
        // characteristic, then advances the queue the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            UUID s = characteristic.getService().getUuid();
            UUID c = characteristic.getUuid();
            log("onCharacteristicRead: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", state: " + gattStatus2String(status) + ", s: " + s + ", c: " + c + (value.length > 20 ? ", valueLen: " + value.length : ", value: " + StringUtil.toHexString(value, ", ")));
            if (mCallback != null) {
                mCallback.onCharacteristicRead(this, s, c, value, status == BluetoothGatt.GATT_SUCCESS);
            }
            mPrevOptionTime.set(0L);
            mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
        }
    }

    /**
     * Not split by API version. The value reported is whatever writeCharacteristic stored on the
     * characteristic, and the queue is advanced like after a read.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID s = characteristic.getService().getUuid();
        UUID c = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        log("onCharacteristicWrite: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", state: " + gattStatus2String(status) + ", s: " + s + ", c: " + c + (value != null && value.length > 20 ? ", valueLen: " + value.length : ", value: " + StringUtil.toHexString(value, ", ")));
        if (mCallback != null) {
            mCallback.onCharacteristicWrite(this, s, c, value, status == BluetoothGatt.GATT_SUCCESS);
        }
        mPrevOptionTime.set(0L);
        mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
    }

    /**
     * The status argument is only logged. On connect the MTU exchange comes first and discovery
     * follows from onMtuChanged; if requestMtu is refused outright, discovery starts here instead.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        log("onConnectionStateChange: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", state: " + gattSate2String(newState));
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            mGatt = gatt;
            if (gatt.requestMtu(DEFAULT_MTU)) {
                log("requestMtu(247) sent");
            } else {
                log("requestMtu failed immediately, fallback to discoverServices");
                gatt.discoverServices();
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // compareAndSet limits this branch to a link that finished setup, and reports it once.
            // A disconnect before discovery completes is left to MSG_CONNECT_TIMEOUT, which then
            // releases and reports a connect failure.
            if (mIsConnected.compareAndSet(true, false)) {
                release();
                if (mCallback != null) {
                    mCallback.onDisConnected(this);
                }
            }
        }
    }

    /**
     * The status is not checked and nothing is passed to the client; this completion only clears
     * the in-flight time and moves the queue on.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        log("onDescriptorWrite: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", descriptor: " + descriptor.getUuid() + ", state: " + gattStatus2String(status) + ", c: " + (characteristic == null ? "null" : characteristic.getUuid()));
        mPrevOptionTime.set(0L);
        mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
    }

    /**
     * Discovery starts whether or not the MTU request succeeded.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        log("onMtuChanged: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", mtu: " + mtu + ", state: " + gattStatus2String(status));
        gatt.discoverServices();
    }

    /**
     * Rediscovery runs onServicesDiscovered again, so notifications are re-enabled, descriptor
     * writes and the battery read are queued again, and onConnected fires again.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onServiceChanged(@NonNull BluetoothGatt gatt) {
        log("onServiceChanged: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", rediscover services");
        gatt.discoverServices();
    }

    /**
     * Any non-success status fails the whole connection. Otherwise the full service tree is
     * logged, then each NotifiableItem is resolved. A missing service, characteristic or
     * descriptor fails the connection with a distinct code when the item's must flag is set, and
     * is otherwise skipped.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int stateCode) {
        log("onServicesDiscovered: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice) + ", state: " + gattStatus2String(stateCode));
        if (stateCode != BluetoothGatt.GATT_SUCCESS) {
            failConnect(3010);
            return;
        }
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService service : services) {
            log("service : " + service.getUuid());
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                log("characteristic : " + characteristic.getUuid() + ", property: " + characteristic.getProperties());
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    log("descriptor : " + descriptor.getUuid());
                }
            }
        }
        LinkedList<DescriptorOption> descriptorOptions = new LinkedList<>();
        for (NotifiableItem item : mNotifiableItems) {
            BluetoothGattService service = gatt.getService(item.uuidService);
            if (service == null) {
                log("tryEnableNotify service not found: " + item.uuidService);
                if (item.must) {
                    failConnect(3010);
                    return;
                }
                continue;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(item.uuidCharacteristic);
            if (characteristic == null) {
                log("tryEnableNotify characteristic not found: " + item.uuidCharacteristic);
                if (item.must) {
                    failConnect(3020);
                    return;
                }
                continue;
            }
            // Enables local delivery of notifications. The peripheral also needs the descriptor
            // write queued below, which runs later through the option queue. Notification is
            // enabled before the descriptor is looked up, so a skipped item can still have it on
            // locally.
            boolean ret = gatt.setCharacteristicNotification(characteristic, true);
            log("tryEnableNotify setCharacteristicNotification ret: " + ret);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(item.uuidDescriptor);
            if (descriptor == null) {
                log("tryEnableNotify descriptor not found: " + item.uuidDescriptor);
                if (item.must) {
                    failConnect(3030);
                    return;
                }
                continue;
            }
            descriptorOptions.add(new DescriptorOption(item.uuidService, item.uuidCharacteristic,
                    item.uuidDescriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
        }
        boolean canRead = false;
        // Battery setup is optional: every miss, and any exception, is only logged and never fails
        // the connection.
        try {
            BluetoothGattService service = gatt.getService(DEFAULT_SERVICE_BATTERY);
            if (service == null) {
                log("DEFAULT_SERVICE_BATTERY service not found");
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(
                        DEFAULT_CHARACTERISTIC_BATTERY);
                if (characteristic == null) {
                    log("DEFAULT_CHARACTERISTIC_BATTERY not found");
                } else {
                    int property = characteristic.getProperties();
                    if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        boolean ret = gatt.setCharacteristicNotification(characteristic, true);
                        log("DEFAULT_CHARACTERISTIC_BATTERY setCharacteristicNotification ret: " + ret);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DEFAULT_DESCRIPTOR);
                        if (descriptor == null) {
                            log("DEFAULT_CHARACTERISTIC_BATTERY DEFAULT_DESCRIPTOR not found");
                        } else {
                            descriptorOptions.add(new DescriptorOption(DEFAULT_SERVICE_BATTERY,
                                    DEFAULT_CHARACTERISTIC_BATTERY, DEFAULT_DESCRIPTOR, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                        }
                    } else {
                        log("DEFAULT_CHARACTERISTIC_BATTERY not support notify : " + property);
                    }
                    if ((property & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                        canRead = true;
                    } else {
                        log("DEFAULT_CHARACTERISTIC_BATTERY not support read : " + property);
                    }
                }
            }
        } catch (Exception e) {
            loge("DEFAULT_SERVICE_BATTERY set notify error", e);
        }
        // The timeout is cancelled before the client is marked connected. mIsConnected must be
        // true before the queue runs, because each dispatch checks isConnected and would otherwise
        // fail.
        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        mIsConnected.set(true);
        for (DescriptorOption option : descriptorOptions) {
            synchronized (this) {
                mOptionQueue.add(option);
            }
        }
        // Descriptor writes are queued ahead of the battery read, so subscriptions go out first,
        // each one waiting for its completion or the one-second limit.
        if (!descriptorOptions.isEmpty()) {
            mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
        }
        if (canRead) {
            read(DEFAULT_SERVICE_BATTERY, DEFAULT_CHARACTERISTIC_BATTERY);
        }

        // onConnected is called once the writes are queued, before the peripheral has acknowledged
        // any of them.
        if (mCallback != null) {
            mCallback.onConnected(this);
        }
    }

    /**
     * Cancels queued work only. An operation already sent to the stack still completes, and its
     * callback then finds an empty queue.
     */
    public void quitAllOptions() {
        mHandler.removeMessages(MSG_PERFORM_OPTION_QUEUE);
        synchronized (this) {
            mOptionQueue.clear();
        }
        mPrevOption = null;
        mPrevOptionTime.set(0L);
    }

    /**
     * Enqueued and run later on the main looper, with the result delivered through
     * onCharacteristicRead. If the client is not connected by then, the read is reported as
     * failed.
     */
    public void read(UUID s, UUID c) {
        synchronized (this) {
            mOptionQueue.add(new ReadOption(s, c));
        }
        mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
    }

    /**
     * Disconnects and closes the handle, then clears it so connect starts a new GATT.
     * removeCallbacksAndMessages also drops the timeout and any posted connectGatt runnable that
     * has not run yet.
     */
    @SuppressLint("MissingPermission")
    public void release() {
        log("release: " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice));
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        quitAllOptions();
        mPrevOptionTime.set(0L);
        mIsConnected.set(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The array is stored as given, so changing it before dispatch changes the bytes that are
     * written.
     */
    public void write(UUID s, UUID c, byte[] value) {
        synchronized (this) {
            mOptionQueue.add(new WriteOption(s, c, value));
        }
        mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
    }

    /**
     * Queued like other operations, but its completion only advances the queue; no client callback
     * reports it.
     */
    public void writeDescriptor(UUID s, UUID c, UUID d, byte[] value) {
        synchronized (this) {
            mOptionQueue.add(new DescriptorOption(s, c, d, value));
        }
        mHandler.sendEmptyMessage(MSG_PERFORM_OPTION_QUEUE);
    }

    /**
     * Failures found in handleMessage are reported on the main looper. Results from GATT callbacks
     * come on whatever thread the platform delivers them.
     */
    public interface BleClientEventCallback {
        void onCharacteristicChanged(BleClient client, UUID s, UUID c, byte[] value);

        void onCharacteristicRead(BleClient client, UUID s, UUID c, byte[] value, boolean success);

        /**
         * Default is a no-op, so only clients that need write results must implement it.
         */
        default void onCharacteristicWrite(BleClient client, UUID s, UUID c, byte[] value, boolean success) {
        }

        /**
         * error is one of the numeric codes used by connect, the timeout and service discovery.
         */
        void onConnectFailed(BleClient client, int error);

        void onConnected(BleClient client);

        void onDisConnected(BleClient client);
    }

    /**
     * A characteristic to subscribe to after discovery. With must set, a missing service,
     * characteristic or descriptor fails the whole connection instead of being skipped.
     */
    public static class NotifiableItem {

        public final UUID uuidService;
        public final UUID uuidCharacteristic;
        public final UUID uuidDescriptor;
        public final boolean must;

        public NotifiableItem(UUID uuidService, UUID uuidCharacteristic, UUID uuidDescriptor) {
            this(uuidService, uuidCharacteristic, uuidDescriptor, false);
        }

        public NotifiableItem(UUID uuidService, UUID uuidCharacteristic, UUID uuidDescriptor, boolean must) {
            this.uuidService = uuidService;
            this.uuidCharacteristic = uuidCharacteristic;
            this.uuidDescriptor = uuidDescriptor;
            this.must = must;
        }
    }

    /**
     * Base for queued operations. handleMessage picks the GATT call by checking the subclass with
     * instanceof.
     */
    public static abstract class Option {
        public final UUID uuidService;
        public final UUID uuidCharacteristic;

        public Option(UUID uuidService, UUID uuidCharacteristic) {
            this.uuidService = uuidService;
            this.uuidCharacteristic = uuidCharacteristic;
        }
    }

    /**
     * Characteristic write. value is also echoed back to onCharacteristicWrite when the write
     * fails or times out.
     */
    public static class WriteOption extends Option {
        public final byte[] value;

        public WriteOption(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            super(uuidService, uuidCharacteristic);
            this.value = value;
        }
    }

    /**
     * Characteristic read. It carries only its target; the data comes back in
     * onCharacteristicRead.
     */
    public static class ReadOption extends Option {

        public ReadOption(UUID uuidService, UUID uuidCharacteristic) {
            super(uuidService, uuidCharacteristic);
        }
    }

    /**
     * Descriptor write, used both for enabling notifications after discovery and for
     * writeDescriptor calls.
     */
    public static class DescriptorOption extends Option {
        public final UUID uuidDescriptor;
        public final byte[] value;

        public DescriptorOption(UUID uuidService, UUID uuidCharacteristic, UUID uuidDescriptor, byte[] value) {
            super(uuidService, uuidCharacteristic);
            this.uuidDescriptor = uuidDescriptor;
            this.value = value;
        }
    }
}
