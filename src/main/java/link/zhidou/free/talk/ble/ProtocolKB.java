/*
 * Turns button presses from BLE key devices into voice translation and reports each result back to
 * the device. Device frames reach onDeviceMessage, are decoded by isKBKeyAction and posted to a
 * main-thread handler, where key down starts a Translator voice session and key up stops
 * listening; debug broadcasts feed the same two paths. Translator replies through
 * onTranslateStatus, which copies the text to the clipboard, writes a done frame to the device,
 * updates the optional float window and forwards every status it does not return early on to
 * ProtocolKBCallback listeners kept weakly in one static list. A settings broadcast shows or hides
 * the float window and a screen crop window, whose finished crops go through OCR and translation
 * on the same result path. Device writes, credential lookups and login results stay empty until
 * setConnection supplies a connection of the same type, and release undoes the receivers the
 * constructor registers.
 */
package link.zhidou.free.talk.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.DeviceCallbackDispatcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts;
import link.zhidou.free.talk.ble.DeviceConsts.KeyConsts;
import link.zhidou.free.talk.utils.ClipboardHelper;
import link.zhidou.secret.SecretProvider;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.Credential;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.bean.Supplier;
import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.device.Connection;
import link.zhidou.zdlibrary.blt.device.ConnectionDual;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.ProtocolDual;
import link.zhidou.zdlibrary.blt.le.BleClient;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.net.NetworkState;
import link.zhidou.zdlibrary.permission.PermissionUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdlibrary.ref.ComparableWeakRef;
import link.zhidou.zdlibrary.string.StringUtil;

import static link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts.isEnableShowCrop;
import static link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts.isEnableShowFloat;
import static link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts.isIntentFromShowCrop;
import static link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts.setEnableShowCrop;
import static link.zhidou.free.talk.ble.DeviceConsts.fromatDeviceOutputString;

/**
 * BLE 按键设备协议
 */
public class ProtocolKB implements ProtocolDual, Translator.OnTranslateCallback,
        DeviceTransScreenFloatWindow.OnCropFinishedListener, CredentialProvider {

    /**
     * Broadcast actions handled by MDebugReceiver to fake a key down or key up, with an optional
     * int extra "keyCode" that defaults to key A.
     */
    public static final String DEBUG_RECEIVER_KEY_DOWN = "link.zhidou.free.talk.DeviceCtrlService.DEBUG_RECEIVER_KEY_DOWN";
    public static final String DEBUG_RECEIVER_KEY_UP = "link.zhidou.free.talk.DeviceCtrlService.DEBUG_RECEIVER_KEY_UP";

    /**
     * First service family: key frames arrive on its notify characteristic, and setTransDone
     * writes its done frame there, or to the write characteristic when notify is not writable.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHARACTERISTIC_WRITE = UUID.fromString("0000FFFC-0000-1000-8000-00805F9B34FB");
    /**
     * Second ("ly") service family, with its own four-byte frame format that isKBKeyAction parses
     * and setTransDone writes.
     */
    public static final UUID UUID_LY_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_LY_CHARACTERISTIC_NOTIFY = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_LY_CHARACTERISTIC_WRITE = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    /**
     * Name prefixes accepted by isSupportedDevice; both sides are lowercased before comparing, so
     * a name like "SMART VOICE 2" passes.
     */
    public static final List<String> DEVICE_NAMES_BLE = Arrays.asList("Smart voice", "Wonder talkie", "P72 Speak", "TT-Talk");

    /**
     * Reacts to the settings broadcast by adding, updating or removing the float window and the
     * crop window to match the stored settings.
     */
    private final BroadcastReceiver mBelreRiaSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens without overlay permission, so a broadcast that arrives before the
            // permission is granted is ignored entirely, the crop branch included.
            if (intent != null && Settings.canDrawOverlays(MApp.get()) && "ACTION_BLT_TRANS_SETTINGS".equals(intent.getAction())) {
                // show float window
                if (isEnableShowFloat(context)) {
                    // The float window is created once and reused; its trans and TTS switches are
                    // refreshed on every broadcast.
                    if (floatWindow == null) {
                        floatWindow = new DeviceTransFloatWindow(context);
                    }
                    floatWindow.setTransEnabled(BelreRiaConsts.isEnableTrans(context))
                            .setTtsEnabled(BelreRiaConsts.isEnableTts(context));
                    if (!floatWindow.isAdded()) {
                        // Only a newly added window is reset: mic released, no result, and the
                        // connection state copied from the current connection.
                        floatWindow.setMicPressed(false).setTransResult(null)
                                .setConnected(connectionDual != null && connectionDual.isConnected())
                                .addToWindow();
                    }
                } else {
                    if (floatWindow != null && floatWindow.isAdded()) {
                        floatWindow.removeFromWindow();
                    }
                }

                // crop show screen floatWindow
                if (isIntentFromShowCrop(intent)) {
                    if (isEnableShowCrop(context)) {
                        // A capture result other than RESULT_OK, or missing data, removes the crop
                        // window and turns the crop setting off, so it is not reopened until
                        // enabled again.
                        final int resultCode = intent.getIntExtra("resultCode", 0);
                        final Intent data = intent.getParcelableExtra("data");
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            if (cropWindow != null && cropWindow.isAdded()) {
                                cropWindow.removeFromWindow();
                            }
                            setEnableShowCrop(context, false, 0, null);
                            return;
                        }
                        if (cropWindow == null) {
                            cropWindow = new DeviceTransScreenFloatWindow(context);
                        }
                        cropWindow.setData(resultCode, data);
                        // The first time a crop window is ever set up, the foreground caller runs
                        // once and a preference flag records that it has happened.
                        if (SPUtils.getBoolean(MApp.get(), "firstCrop", true)) {
                            if (foregroundCaller != null) {
                                foregroundCaller.get();
                            }
                            SPUtils.putBoolean(MApp.get(), "firstCrop", false);
                        }

                        if (!cropWindow.isAdded()) {
                            // The crop window reports finished crops back to this protocol through
                            // onCropFinished.
                            cropWindow.setConnected(connectionDual != null && connectionDual.isConnected())
                                    .setOnCropFinishedListener(ProtocolKB.this)
                                    .addToWindow();
                        }
                    } else {
                        // Crop disabled in settings: a shown crop window is removed but kept for
                        // reuse.
                        if (cropWindow != null && cropWindow.isAdded()) {
                            cropWindow.removeFromWindow();
                        }
                    }
                }
            }
        }
    };
    /**
     * Seeded from the clock; supplies the two 0 to 15 values that make each done frame differ.
     */
    protected final Random mRandom = new Random(System.currentTimeMillis());
    private final Context context;
    private final String deviceType;
    /**
     * Main-looper handler; key handling, window updates and battery dispatch are posted through it
     * so they run on the UI thread.
     */
    private final Handler handler;
    /**
     * One list for every instance: the service builds a new protocol each time it is created, and
     * callbacks registered before keep receiving.
     */
    private static final List<ComparableWeakRef<ProtocolKBCallback>> sCallbacks = new ArrayList<>();
    /**
     * Alias of sCallbacks kept per instance, passed to the static dispatch helpers.
     */
    private final List<ComparableWeakRef<ProtocolKBCallback>> callbacks;
    private DeviceTransFloatWindow floatWindow;
    private DeviceTransScreenFloatWindow cropWindow;
    private MDebugReceiver mDebugReceiver;
    /**
     * Called before a key translation, a crop translation and the first crop window; its Boolean
     * result is never read.
     */
    private Supplier<Boolean> foregroundCaller;
    private ConnectionDual connectionDual;

    /**
     * Switched by phrases in recognized speech; while on, each key press records to a WAV file
     * under the external cache directory.
     */
    private boolean useRecordCache = false;
    private final SimpleDateFormat cacheRecordFileSdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    /**
     * Filled by credentialProvider(true) and used only when the live connection is not logged in;
     * credentialProvider() clears both fields.
     */
    private BluetoothDevice cachedDevice;
    private LoginResult cachedLoginResult;
    /**
     * Built on first use by getScanFilters and reused after that.
     */
    protected List<ScanFilter> filters;

    /**
     * True when the characteristic allows write with or without response; a property of 0 counts
     * as not writable.
     */
    private static boolean isWritable(int property) {
        return property != 0 && (property & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    /**
     * 解析按键消息
     *
     * @param serviceUUID        {@link #UUID_SERVICE} 或 {@link #UUID_LY_SERVICE}
     * @param characteristicUUID {@link #UUID_CHARACTERISTIC_NOTIFY} 或 {@link #UUID_LY_CHARACTERISTIC_NOTIFY}
     * @param data               由 serviceUUID characteristicUUID characteristic changed 回调产生
     * @return [isKeyAction(v1), isKeyDown(v2)]
     */
    public static ValuePair<Boolean, Boolean> isKBKeyAction(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // First family: at least 8 bytes with byte 0 equal to 8, then byte 7 must equal getNrzi of
        // bytes 1 to 4 XORed together and XORed with the sum of bytes 5 and 6. Example
        // {08,03,01,00,01,02,05,52}: 03^01^00^01 is 03, 03^(2+5) is 04, getNrzi(04) is 0x52, which
        // matches.
        if (serviceUUID.equals(UUID_SERVICE) &&
                characteristicUUID.equals(UUID_CHARACTERISTIC_NOTIFY) &&
                data != null && data.length >= 8 && 8 == data[0]) {
            byte checkValue = data[1];
            for (int i = 2; i < 5; i++) {
                checkValue = (byte) (checkValue ^ data[i]);
            }
            checkValue = (byte) (checkValue ^ (data[5] + data[6]));
            if (getNrzi(checkValue) == data[7]) {
                // Command 0x01 or 0x03 means down, 0x02 or 0x04 up; any other command, or a failed
                // check, falls through to the (false, false) result.
                if (data[1] == 0x01 || data[1] == 0x03) {
                    return new ValuePair<>(true, true);
                } else if (data[1] == 0x02 || data[1] == 0x04) {
                    return new ValuePair<>(true, false);
                }
            }
        } else if (serviceUUID.equals(UUID_LY_SERVICE) && characteristicUUID.equals(UUID_LY_CHARACTERISTIC_NOTIFY) && data != null && data.length >= 4) {
            // Second family: header AA 55, then 01 FE for down or 00 FF for up; bytes after the
            // fourth are ignored.
            if ((data[0] & 0xFF) == 0xAA && (data[1] & 0xFF) == 0x55) {
                if ((data[2] & 0xFF) == 0x01 && (data[3] & 0xFF) == 0xFE) {
                    return new ValuePair<>(true, true);
                } else if ((data[2] & 0xFF) == 0x00 && (data[3] & 0xFF) == 0xFF) {
                    return new ValuePair<>(true, false);
                }
            }
        }
        // Any other service, null or short data, or an unrecognized frame is reported as no key
        // action.
        return new ValuePair<>(false, false);
    }

    public static boolean isSupportedDevice(BluetoothDevice device) {
        // The name is lowercased with the English locale; e.g. "TT-Talk 5" becomes "tt-talk 5",
        // which starts with "tt-talk" and is accepted.
        String deviceName = BluetoothDeviceUtil.getDeviceName(BaseApp.getContext(), device).toLowerCase(Locale.ENGLISH);
        if (!TextUtils.isEmpty(deviceName)) {
            for (String supportedName : DEVICE_NAMES_BLE) {
                if (deviceName.startsWith(supportedName.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Encodes bits from the most significant down against a running level that starts high: a 1
     * keeps the previous output bit, a 0 flips it. So 0xFF gives 0xFF, 0x00 gives 0x55 and 0x04
     * gives 0x52. Used both to check incoming frames and to build the done frame.
     */
    public static byte getNrzi(byte source) {
        byte resultNrzi = 0x00;
        boolean formerIsHigh = true;
        for (byte i = 0; i < 8; i++) {
            int currentBit = source & 0x80;
            byte index = (byte) (1 << (7 - i));
            if (currentBit == 0x80) {
                if (!formerIsHigh) {
                    resultNrzi = (byte) (resultNrzi & ~index);
                } else {
                    resultNrzi = (byte) (resultNrzi | index);
                }
            } else {
                if (formerIsHigh) {
                    resultNrzi = (byte) (resultNrzi & ~index);
                } else {
                    resultNrzi = (byte) (resultNrzi | index);
                }
            }
            // The bit just written becomes the level the next input bit is compared against.
            formerIsHigh = (resultNrzi & index) == index;
            // Shifts the next input bit into the 0x80 position tested at the top of the loop.
            source = (byte) (source << 1);
        }
        return resultNrzi;
    }

    public ProtocolKB(Context context, String deviceType) {
        // Holds the application context, so the long-lived receivers do not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        this.deviceType = deviceType;
        // Every instance shares the static list, so listeners registered with an earlier instance
        // keep receiving events.
        this.callbacks = sCallbacks;
        this.handler = new Handler(Looper.getMainLooper());
        // Both receivers stay registered until release is called.
        ReceiverCompat.registerReceiver(this.context, mBelreRiaSettingsReceiver, "ACTION_BLT_TRANS_SETTINGS");
        mDebugReceiver = new MDebugReceiver();
        ReceiverCompat.registerReceiver(this.context, mDebugReceiver, DEBUG_RECEIVER_KEY_DOWN, DEBUG_RECEIVER_KEY_UP);
    }

    /**
     * Starts one voice translation per press. Listeners get the first chance; after that the
     * translator must be ready, audio permission granted and the network up, and any failed check
     * ends the press with nothing recorded. Key A translates from the original language to the
     * target language; any other key swaps the two.
     */
    private void onDeviceKeyDown(final int keyCode) {
        // Every listener is called even after one returns true; if any does, the default
        // translation is skipped and the float window's mic and result are cleared.
        final boolean handled = ProtocolKBCallback.dispatchKeyDown(callbacks, deviceType, keyCode);
        if (handled) {
            log("onDeviceKeyDown swallowed by outer callback");
            if (isEnableShowFloat(context) && floatWindow != null) {
                floatWindow.setMicPressed(false);
                floatWindow.setTransResult(null);
            }
            return;
        }
        // An unready translator is booted in the background and this press is dropped; a later
        // press can then start normally.
        if (!Translator.from(context).isReady()) {
            Translator.from(context).bootQuietly(true);
            log("onDeviceKeyDown Translator bootQuietly");
            return;
        }
        if (!PermissionUtils.hasPermissions(MApp.get(), IPermission.PERMISSION_RECORD)) {
            log("onDeviceKeyDown aborted: RECORD_AUDIO not granted");
            return;
        }
        // Runs before the network check, so it happens even when the press then fails for lack of
        // network.
        if (foregroundCaller != null) {
            foregroundCaller.get();
        }
        if (!NetworkState.from(MApp.get()).isConnected()) {
            SingleToast.show(MApp.get(), R.string.common_error_network);
            return;
        }

        File cacheFile = null;
        if (useRecordCache) {
            // The file name is the press time in yyyyMMdd_HHmmss form plus .wav, inside a
            // recordCache folder that this code does not create.
            cacheFile = new File(context.getExternalCacheDir(), "recordCache" + File.separator + cacheRecordFileSdf.format(new Date()) + ".wav");
        }
        final Language oriLang = PolicyManager.from(context).getCustomLanguage("PREF_BLT_ORIG_LANG");
        // The target language falls back to the original language when unset.
        final Language transLang = PolicyManager.from(context).getCustomLanguage("PREF_BLT_TRANS_LANG", oriLang);
        final Language realOrigLang = KeyConsts.isKeyCodeA(keyCode) ? oriLang : transLang;
        final Language realTransLang = KeyConsts.isKeyCodeA(keyCode) ? transLang : oriLang;
        // credentialProvider() clears the cached device, so this session's credentials come only
        // from a live logged-in connection. HUMAN_CONTROL leaves the end of speech to key up,
        // which calls stopListening.
        Translator.from(MApp.get()).startVoiceTranslate(credentialProvider(),
                realOrigLang, realTransLang,
                false,
                BelreRiaConsts.isEnableTrans(context), BelreRiaConsts.isEnableTts(context),
                cacheFile, this,
                SttEngine.Mode.HUMAN_CONTROL);
        if (isEnableShowFloat(context) && floatWindow != null) {
            floatWindow.setMicPressed(true);
        }
    }

    /**
     * The mic indicator is cleared before listeners are asked, so it resets even when a listener
     * swallows the key up.
     */
    private void onDeviceKeyUp(final int keyCode) {
        if (isEnableShowFloat(context) && floatWindow != null) {
            floatWindow.setMicPressed(false);
        }
        final boolean handled = ProtocolKBCallback.dispatchKeyUp(callbacks, deviceType, keyCode);
        if (handled) {
            return;
        }
        if (!Translator.from(context).isReady()) {
            Translator.from(context).bootQuietly(true);
            log("onDeviceKeyUp Translator bootQuietly");
            return;
        }
        // Ends capture for the session key down started; results then arrive in onTranslateStatus.
        Translator.from(context).stopListening();
    }

    /**
     * Builds the first family's done frame with command 0x03 and two random bytes, using the same
     * check rule isKBKeyAction verifies. Example with random values 2 and 5: 3^(2+5) is 4,
     * getNrzi(4) is 0x52, giving {08,03,01,00,01,02,05,52}.
     */
    public byte[] getTransDoneData() {
        byte[] data = {0x08, 0x03, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00};
        byte random1 = (byte) mRandom.nextInt(16);
        byte random2 = (byte) mRandom.nextInt(16);
        // Bytes 2 to 4 XOR to zero, so 3 alone stands for bytes 1 to 4 in the check; the sum is at
        // most 30 and fits in a byte.
        byte encode = (byte) (3 ^ (random1 + random2));
        byte encodeNRZ = getNrzi(encode);
        data[5] = random1;
        data[6] = random2;
        data[7] = encodeNRZ;
        return data;
    }

    @Override
    public BleClient.NotifiableItem[] getNotifiableItems(@NonNull BluetoothDevice device) {
        // Subscribes to the notify characteristic of both families, so either kind of device can
        // report keys.
        return new BleClient.NotifiableItem[]{
                new BleClient.NotifiableItem(UUID_SERVICE, UUID_CHARACTERISTIC_NOTIFY, BleClient.DEFAULT_DESCRIPTOR, false),
                // ly device
                new BleClient.NotifiableItem(UUID_LY_SERVICE, UUID_LY_CHARACTERISTIC_NOTIFY, BleClient.DEFAULT_DESCRIPTOR, false),
        };
    }

    @Override
    public int getProfile() {
        // Reports the hidden HID_HOST profile value to the connection layer.
        return BluetoothDeviceUtil.getHiddenProfileValue("HID_HOST");
    }

    @Override
    public List<ScanFilter> getScanFilters() {
        // A single filter with no criteria, which matches any scan result; the real selection
        // happens in isMatch.
        if (filters != null) {
            return filters;
        }
        filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().build());
        return filters;
    }

    @Override
    public boolean isMatch(@NonNull BluetoothDevice device, @Nullable ScanResult result) {
        if (!isSupportedDevice(device)) {
            return false;
        }
        final String[] types = Connection.getDeviceType(context, device);
        if (types != null && types.length > 0 && !Arrays.asList(types).contains(deviceType)) {
            return false;
        }
        if (result != null) {
            boolean matched = false;
            for (ScanFilter filter : getScanFilters()) {
                if (filter.matches(result)) {
                    matched = true;
                    break;
                }
            }
            return matched;
        }
        return true;
    }

    /**
     * Copies the text to the clipboard and tells the device translation finished. The first family
     * gets a fresh random done frame on notify if writable, else on write; the second family gets
     * its fixed frame independently, so a device exposing both receives both. A null connection or
     * empty text does nothing.
     */
    public void setTransDone(String text) {
        if (connectionDual != null && !TextUtils.isEmpty(text)) {
            ClipboardHelper.addToClipboard(text, 0);
            if (isWritable(connectionDual.getProperty(UUID_SERVICE, UUID_CHARACTERISTIC_NOTIFY))) {
                connectionDual.send(UUID_SERVICE, UUID_CHARACTERISTIC_NOTIFY, getTransDoneData());
            } else if (isWritable(connectionDual.getProperty(UUID_SERVICE, UUID_CHARACTERISTIC_WRITE))) {
                connectionDual.send(UUID_SERVICE, UUID_CHARACTERISTIC_WRITE, getTransDoneData());
            }
            if (isWritable(connectionDual.getProperty(UUID_LY_SERVICE, UUID_LY_CHARACTERISTIC_WRITE))) {
                // 转换完成发送固定数据给硬件
                connectionDual.send(UUID_LY_SERVICE, UUID_LY_CHARACTERISTIC_WRITE, new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x03, (byte) 0xFC});
            }
        }
    }

    /**
     * Writes the bytes of a fixed ASCII string to the first family's notify characteristic, only
     * while connected; otherwise it just logs.
     */
    public void setSleep10() {
        final String sleep = "ABAAAAAB";
        if (connectionDual != null && connectionDual.isConnected()) {
            connectionDual.send(UUID_SERVICE, UUID_CHARACTERISTIC_NOTIFY, sleep.getBytes());
            log("setSleep10 done");
        } else {
            log("setSleep10 --> failed not connected");
        }
    }

    /**
     * Same as setSleep10 with a different fixed string; onDeviceMessage calls this on every key
     * down.
     */
    public void setSleep60() {
        final String sleep = "ACAAAAAC";
        if (connectionDual != null && connectionDual.isConnected()) {
            connectionDual.send(UUID_SERVICE, UUID_CHARACTERISTIC_NOTIFY, sleep.getBytes());
            log("setSleep60 done");
        } else {
            log("setSleep60 --> failed not connected");
        }
    }

    /**
     * When asked and logged in, records the live device and login result for provide and
     * getDeviceLoginResp to fall back on; otherwise clears both. Returns this protocol as the
     * provider in every case.
     */
    public CredentialProvider credentialProvider(boolean useLoggedInDevice) {
        final boolean loggedIn = useLoggedInDevice && connectionDual != null && connectionDual.isLoggedInSuccess();
        cachedDevice = loggedIn ? connectionDual.getDevice() : null;
        cachedLoginResult = useLoggedInDevice && connectionDual != null && connectionDual.isLoggedInSuccess()
                ? connectionDual.getLoginResult() : null;
        return this;
    }

    public CredentialProvider credentialProvider() {
        return credentialProvider(false);
    }

    @Override
    public Credential provide(String role) {
        final BluetoothDevice device = connectionDual != null && connectionDual.isLoggedInSuccess() ? connectionDual.getDevice() : cachedDevice;
        if (device == null) {
            log("provide device is null");
            return null;
        }
        final String address = BluetoothDeviceUtil.getDeviceAddress(device);
        final DataManager dm = DataManager.from(context);
        final String token = dm.deviceToken(deviceType, address);
        if (TextUtils.isEmpty(token)) {
            log("provide token is null");
            return null;
        }
        final Credential credential = new Credential();
        credential.setAppId(SecretProvider.getAppId(context));
        credential.setToken(token);
        credential.setUserId(address);
        return credential;
    }

    @Override
    public Credential provideRtCredential(String nouse) {
        final BluetoothDevice device = connectionDual != null && connectionDual.isLoggedInSuccess() ? connectionDual.getDevice() : cachedDevice;
        if (device == null) {
            log("provideRtCredential device is null");
            return null;
        }
        final String address = BluetoothDeviceUtil.getDeviceAddress(device);
        final DataManager dm = DataManager.from(context);
        final String token = dm.rtToken(deviceType, address);
        if (TextUtils.isEmpty(token)) {
            log("provideRtCredential token is null");
            return null;
        }
        final Credential credential = new Credential();
        credential.setAppId(SecretProvider.getAppId(context));
        credential.setToken(token);
        credential.setUserId(address);
        return credential;
    }

    @Override
    public Credential provideRttCredential(String role) {
        final BluetoothDevice device = connectionDual != null && connectionDual.isLoggedInSuccess() ? connectionDual.getDevice() : cachedDevice;
        if (device == null) {
            log("provideRttCredential device is null");
            return null;
        }
        final String address = BluetoothDeviceUtil.getDeviceAddress(device);
        final DataManager dm = DataManager.from(context);
        final String token = dm.deviceToken(deviceType, address);
        if (TextUtils.isEmpty(token)) {
            log("provideRttCredential token is null");
            return null;
        }
        final Credential credential = new Credential();
        credential.setAppId(SecretProvider.getAppId(context));
        credential.setToken(token);
        credential.setUserId(address);
        return credential;
    }

    /**
     * These overrides pass straight through to ProtocolDual's default methods; getLogTag alone
     * returns its own fixed value.
     */
    @Override
    public void enableLog(boolean enable) {
        ProtocolDual.super.enableLog(enable);
    }

    @Override
    public void enableLogToFile(Context context, boolean enable) {
        ProtocolDual.super.enableLogToFile(context, enable);
    }

    @Override
    public String errorCode2String(int errorCode) {
        return ProtocolDual.super.errorCode2String(errorCode);
    }

    @Override
    public String getCause(Throwable e) {
        return ProtocolDual.super.getCause(e);
    }

    @Override
    public ErrBody getErrorBody(Throwable e) {
        return ProtocolDual.super.getErrorBody(e);
    }

    @Override
    public String getErrorMsg(Throwable e) {
        return ProtocolDual.super.getErrorMsg(e);
    }

    @Override
    public String getLogTag() {
        return "ProtocolKB";
    }

    @Override
    public String getThrowableStr(Throwable e) {
        return ProtocolDual.super.getThrowableStr(e);
    }

    @Override
    public void log(String msg) {
        ProtocolDual.super.log(msg);
    }

    @Override
    public void loge(String msg) {
        ProtocolDual.super.loge(msg);
    }

    @Override
    public void loge(String msg, Throwable e) {
        ProtocolDual.super.loge(msg, e);
    }

    @Override
    public void loge(Throwable e) {
        ProtocolDual.super.loge(e);
    }

    @Override
    public void writeCrashLogToFile(Context context, Throwable e) {
        ProtocolDual.super.writeCrashLogToFile(context, e);
    }

    @Override
    public void onDeviceScanStart(String type) {
        DeviceCallbackDispatcher.notifyScanStart(this, type);
    }

    @Override
    public void onDeviceScanStop(String type) {
        DeviceCallbackDispatcher.notifyScanStop(this, type);
    }

    @Override
    public void onDeviceScanError(String type, ErrBody errBody) {
        DeviceCallbackDispatcher.notifyScanError(this, type, errBody);
    }

    @Override
    public void onDeviceFound(String type, BluetoothDevice device) {
        DeviceCallbackDispatcher.notifyDeviceFound(this, type, device);
    }

    @Override
    public void onDeviceLoginStart(String type, BluetoothDevice device) {
        DeviceCallbackDispatcher.notifyLoginStart(this, type, device);
    }

    @Override
    public boolean onDeviceLoginFailed(String type, BluetoothDevice device, ErrBody errBody) {
        // The dispatcher's answer is returned as the result of the login failure.
        return DeviceCallbackDispatcher.notifyLoginFailed(this, type, device, errBody);
    }

    @Override
    public void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult result) {
        DeviceCallbackDispatcher.notifyLoginResult(this, type, device, result);
    }

    @Override
    public void onDeviceConnectStart(String type, BluetoothDevice device) {
        DeviceCallbackDispatcher.notifyConnectStart(this, type, device);
    }

    @Override
    public boolean onDeviceConnectFailed(String type, BluetoothDevice device, ErrBody errBody) {
        // Both windows are marked disconnected on the main thread; this method always returns
        // false, unlike login failure, which asks the dispatcher.
        handler.post(() -> {
            if (floatWindow != null) {
                floatWindow.setConnected(false);
            }
            if (cropWindow != null) {
                cropWindow.setConnected(false);
            }
        });
        return false;
    }

    @Override
    public void onDeviceConnected(String type, BluetoothDevice device) {
        // Marks both windows connected and re-attaches this protocol as crop listener, so crops
        // made while connected reach onCropFinished.
        handler.post(() -> {
            if (floatWindow != null) {
                floatWindow.setConnected(true);
            }
            if (cropWindow != null) {
                cropWindow.setConnected(true).setOnCropFinishedListener(this);
            }
        });
    }

    @Override
    public boolean onDeviceMessage(String type, BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        ValuePair<Boolean, Boolean> keyAction = isKBKeyAction(serviceUUID, characteristicUUID, data);
        if (keyAction.v1) {
            if (keyAction.v2) {
                log("onDeviceMessage --> keyDown");
                // Sent on every press, before the key-down work is posted.
                setSleep60();
                handler.post(() -> onDeviceKeyDown(KeyConsts.keyCodeA()));
            } else {
                log("onDeviceMessage --> keyUp");
                handler.post(() -> onDeviceKeyUp(KeyConsts.keyCodeA()));
            }
        } else if (serviceUUID.equals(BleClient.DEFAULT_SERVICE_BATTERY) && characteristicUUID.equals(BleClient.DEFAULT_CHARACTERISTIC_BATTERY)) {
            // battery value
            if (data != null && data.length > 0) {
                // The first byte is read unsigned, e.g. 0xFF becomes 255, and is stored under
                // ELECTRICITY before listeners are told.
                final int battery = data[0] & 0xFF;
                log("onDeviceMessage battery: " + battery);
                SPUtils.putInt(context, "ELECTRICITY", battery);
                // notify to inner callback
                handler.post(() -> ProtocolKBCallback.dispatchBatteryChanged(callbacks, deviceType, battery));
            }
        }
        return false;
    }

    @Override
    public void onDeviceLost(BluetoothDevice device) {
        DeviceCallbackDispatcher.notifyDeviceLost(this, device);
    }

    @Override
    public void onDeviceDisConnected(String type, BluetoothDevice device) {
        handler.post(() -> {
            if (floatWindow != null) {
                floatWindow.setConnected(false);
            }
            if (cropWindow != null) {
                cropWindow.setConnected(false);
            }
        });
    }

    @Override
    public void onDeviceNotFound(String type, ErrBody errBody) {
        DeviceCallbackDispatcher.notifyDeviceNotFound(this, type, errBody);
    }

    /**
     * Held through a weak reference, so a listener with no other strong reference is dropped
     * without notice; an equal reference already in the list is not added twice.
     */
    public void registerCallback(ProtocolKBCallback callback) {
        final ComparableWeakRef<ProtocolKBCallback> ref = new ComparableWeakRef<>(callback);
        if (!callbacks.contains(ref)) {
            callbacks.add(ref);
        }
    }

    /**
     * Removes by wrapping the listener again, the same equality test registerCallback uses for
     * duplicates.
     */
    public void unregisterCallback(ProtocolKBCallback callback) {
        final ComparableWeakRef<ProtocolKBCallback> ref = new ComparableWeakRef<>(callback);
        callbacks.remove(ref);
    }

    /**
     * Replaces any earlier supplier; release sets it back to null.
     */
    public ProtocolKB setForegroundCaller(@NonNull Supplier<Boolean> foregroundCaller) {
        this.foregroundCaller = foregroundCaller;
        return this;
    }

    @Override
    public void onCropFinished(File file) {
        handler.post(() -> {
            if (!Translator.from(context).isReady()) {
                Translator.from(context).bootQuietly(true);
                log("onCropFinished Translator bootQuietly");
                return;
            }
            if (foregroundCaller != null) {
                foregroundCaller.get();
            }
            final Language oriLang = PolicyManager.from(context).getCustomLanguage("PREF_BLT_ORIG_LANG");
            final Language transLang = PolicyManager.from(context).getCustomLanguage("PREF_BLT_TRANS_LANG", oriLang);
            Translator.from(context).startOcrAndTrans(credentialProvider(),
                    oriLang, transLang,
                    file, false, true, this);
        });
    }

    @Override
    public void onTranslateStatus(EngError errCode, int step,
                                  SttResult sttResult, TransResult transResult,
                                  TtsResult ttsResult, OcrResult ocrResult) {
        // Step 20020 carries the translation result, 40010 the crop display, and 40030 the OCR
        // result. These branches run only when there is no error.
        if (EngError.ERR_NONE.equals(errCode)) {
            // 完成翻译回调
            if (step == BaseEngine.STEP_TRANS_RESULT) {
                // Recognized speech containing one fixed phrase turns record caching on for later
                // presses, and another fixed phrase turns it off.
                if (transResult.orig.contains("开启录音缓存")) {
                    useRecordCache = true;
                } else if (transResult.orig.contains("关闭录音缓存")) {
                    useRecordCache = false;
                }
                // Combines the original and the translation into the text written to the clipboard
                // and sent to the device.
                final String output = fromatDeviceOutputString(context, transResult.orig, transResult.result);
                log("setTransDone : " + output);
                if (!TextUtils.isEmpty(StringUtil.removeSymbols(transResult.orig))) {
                    // only symbols is not a valid result
                    setTransDone(output);
                }
                // The float window still shows results whose original is only symbols.
                if (isEnableShowFloat(context) && floatWindow != null) {
                    floatWindow.setTransResult(new TransResultBean(System.currentTimeMillis(),
                            transResult.langOrig, transResult.langTrans,
                            transResult.orig, transResult.result,
                            true));
                }
            } else if (step == BaseEngine.STEP_OCR_START) {
                if (isEnableShowCrop(context) && cropWindow != null) {
                    cropWindow.showCropped();
                }
            } else if (step == BaseEngine.STEP_OCR_TRANS_RESULT) {
                if (isEnableShowCrop(context) && cropWindow != null) {
                    cropWindow.setTransResult(ocrResult);
                }
            }
        } else {
            // stop all
            if (EngError.ERR_STOP_ALL.equals(errCode) || step == BaseEngine.STEP_TTS_ERROR) {
                // Stop-all and TTS errors return here, so they neither reset the windows nor reach
                // the inner callbacks.
                return;
            } else {
                // 没有翻译
                if (connectionDual == null || !connectionDual.isConnected()) {
                    // A disconnected device gets this toast whatever the error; while connected,
                    // an unauthenticated error shows no toast.
                    SingleToast.show(MApp.get(), R.string.device_not_connected);
                } else if (step != BaseEngine.STEP_TTS_ERROR && !EngError.ERR_UNAUTHENTICATED.equals(errCode)) {
                    SingleToast.show(context, errCode.errorMsgRes);
                }
            }
            // Any other error clears the results shown in both windows.
            if (isEnableShowFloat(context) && floatWindow != null) {
                floatWindow.setTransResult(null);
            }
            // ocr result
            if (isEnableShowCrop(context)) {
                if (cropWindow != null) {
                    cropWindow.setTransResult(null);
                }
            }
        }
        // notify inner callbacks
        ProtocolKBCallback.dispatchTranslateStatus(callbacks, errCode, step, sttResult, transResult, ttsResult, ocrResult);
    }

    @Override
    public void setConnection(ConnectionDual connectionDual) {
        // A connection of another type is rejected with IllegalArgumentException; a matching one
        // replaces the current connection.
        if (this.deviceType.equals(connectionDual.getType())) {
            this.connectionDual = connectionDual;
        } else {
            throw new IllegalArgumentException("connection deviceType not matched " + deviceType);
        }
    }

    @Override
    public DeviceLoginResp getDeviceLoginResp() {
        // The live login result when logged in, else the one cached by credentialProvider(true),
        // else null, cast to DeviceLoginResp.
        return (DeviceLoginResp) (connectionDual != null && connectionDual.isLoggedInSuccess() ? connectionDual.getLoginResult() : cachedLoginResult);
    }

    /**
     * Removes and drops both windows, clears the foreground caller and connection, and unregisters
     * both receivers; the static callback list is left untouched, so listeners carry over to the
     * next instance.
     */
    @Override
    public void release() {
        if (floatWindow != null) {
            if (floatWindow.isAdded()) {
                floatWindow.removeFromWindow();
            }
            floatWindow = null;
        }
        if (cropWindow != null) {
            if (cropWindow.isAdded()) {
                cropWindow.removeFromWindow();
            }
            cropWindow = null;
        }
        foregroundCaller = null;
        connectionDual = null;
        ReceiverCompat.unregisterReceiver(context, mBelreRiaSettingsReceiver);
        ReceiverCompat.unregisterReceiver(context, mDebugReceiver);
    }

    /**
     * Listener for key, battery and translate events; every method has a default, so an
     * implementer overrides only what it needs.
     */
    public interface ProtocolKBCallback {
        /**
         * Key down
         *
         * @return true if you want to swallow this key event, otherwise, the library will perform default logic.
         */
        default boolean onDeviceKeyDown(String type, int keyCode) {
            return false;
        }

        /**
         * Key up
         *
         * @return true if you want to swallow this key event, otherwise, the library will perform default logic.
         */
        default boolean onDeviceKeyUp(String type, int keyCode) {
            return false;
        }

        /**
         * battery
         */
        default void onDeviceBatteryChanged(String type, int percentage) {
        }

        /**
         * translate status notification
         */
        default void onTranslateStatus(EngError errCode, int step,
                                       SttResult sttResult, TransResult transResult,
                                       TtsResult ttsResult, OcrResult ocrResult,
                                       Object... args) {
        }

        /**
         * Offers a key down to every live callback; true if any swallowed it.
         */
        static boolean dispatchKeyDown(List<ComparableWeakRef<ProtocolKBCallback>> refs, String type, int keyCode) {
            boolean handled = false;
            for (ProtocolKBCallback callback : live(refs)) {
                // Uses |= rather than || so every listener is called even after one swallows the
                // key.
                handled |= callback.onDeviceKeyDown(type, keyCode);
            }
            return handled;
        }

        /**
         * Offers a key up to every live callback; true if any swallowed it.
         */
        static boolean dispatchKeyUp(List<ComparableWeakRef<ProtocolKBCallback>> refs, String type, int keyCode) {
            boolean handled = false;
            for (ProtocolKBCallback callback : live(refs)) {
                handled |= callback.onDeviceKeyUp(type, keyCode);
            }
            return handled;
        }

        /**
         * Called on the main thread through the handler posted in onDeviceMessage.
         */
        static void dispatchBatteryChanged(List<ComparableWeakRef<ProtocolKBCallback>> refs, String type, int level) {
            for (ProtocolKBCallback callback : live(refs)) {
                callback.onDeviceBatteryChanged(type, level);
            }
        }

        static void dispatchTranslateStatus(List<ComparableWeakRef<ProtocolKBCallback>> refs, EngError errCode, int step,
                                            SttResult sttResult, TransResult transResult,
                                            TtsResult ttsResult, OcrResult ocrResult) {
            for (ProtocolKBCallback callback : live(refs)) {
                callback.onTranslateStatus(errCode, step, sttResult, transResult, ttsResult, ocrResult);
            }
        }

        /**
         * The callbacks still alive, copied so a callback may unregister while being called.
         */
        static List<ProtocolKBCallback> live(List<ComparableWeakRef<ProtocolKBCallback>> refs) {
            List<ProtocolKBCallback> out = new ArrayList<>();
            // Iterates a copy and skips null and cleared references; cleared entries are not
            // removed from the list.
            for (ComparableWeakRef<ProtocolKBCallback> ref : new ArrayList<>(refs)) {
                ProtocolKBCallback callback = ref == null ? null : ref.get();
                if (callback != null) {
                    out.add(callback);
                }
            }
            return out;
        }
    }

    /**
     * Feeds broadcast key events into the same down and up paths as device frames, skipping
     * onDeviceMessage and its setSleep60 call.
     */
    public final class MDebugReceiver extends BroadcastReceiver {

        private MDebugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to key A, the same code device frames use.
            final int keyCode = intent.getIntExtra("keyCode", KeyConsts.keyCodeA());
            if (DEBUG_RECEIVER_KEY_DOWN.equals(intent.getAction())) {
                onDeviceKeyDown(keyCode);
            } else {
                onDeviceKeyUp(keyCode);
            }
        }
    }
}
