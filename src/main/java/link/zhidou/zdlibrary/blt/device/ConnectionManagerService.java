/*
 * Runs a bound Android service that owns a fixed set of typed device connections, which the
 * subclass creates. It exposes them through one shared binder that both issues commands and
 * receives every connection event. The binder drives a shared BluetoothScanner using each
 * connection's profile and scan filters, and matches scan results and already-connected profile
 * devices against each connection's protocol. On a match it connects and stops scanning. Scanner
 * events are posted to the main looper, and connection events are passed on to weakly referenced
 * callbacks kept per type. start must come before any matching happens; failures and disconnects
 * schedule a new scan one second later, and release tears the whole thing down.
 */
package link.zhidou.zdlibrary.blt.device;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.device.PrevDevicePrefs;
import app.device.DeviceCallbackDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;

import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.BluetoothScanner;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.ref.ComparableWeakRef;

/**
 * 连接管理服务
 */
public abstract class ConnectionManagerService<LOGIN_RESULT extends LoginResult>
        extends Service implements IDefaultLogTool {

    /**
     * Application context, set in onCreate. The binder's constructor, the scanner calls, device
     * logging and the saved-device prefs all read it, so it must be set before the first bind.
     */
    protected Context mCxt;
    /**
     * Created lazily in onBind and then reused, so every client shares the same connections and
     * callback lists. It is cleared in onDestroy and also by MBinder.release.
     */
    protected MBinder mBinder;

    /**
     * This and the other logging overrides only forward to the interface defaults; of the logging
     * methods, only getLogTag supplies its own value.
     */
    @Override
    public void enableLog(boolean enableLog) {
        IDefaultLogTool.super.enableLog(enableLog);
    }

    @Override
    public void enableLogToFile(Context context, boolean enableLog) {
        IDefaultLogTool.super.enableLogToFile(context, enableLog);
    }

    @Override
    public String getCause(Throwable e) {
        return IDefaultLogTool.super.getCause(e);
    }

    @Override
    public ErrBody getErrorBody(Throwable e) {
        return IDefaultLogTool.super.getErrorBody(e);
    }

    @Override
    public String getErrorMsg(Throwable e) {
        return IDefaultLogTool.super.getErrorMsg(e);
    }

    @Override
    public String getLogTag() {
        return "ConnectionManagerService";
    }

    @Override
    public String getThrowableStr(Throwable e) {
        return IDefaultLogTool.super.getThrowableStr(e);
    }

    @Override
    public void log(String msg) {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(String msg) {
        IDefaultLogTool.super.loge(msg);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        // Calls foreground on bind as well as in onStartCommand, so the service is kept running
        // however a client reaches it.
        foreground();
        // Reuses an existing binder instead of replacing it, so scanning state and registered
        // callbacks survive a rebind.
        mBinder = mBinder != null ? mBinder : new MBinder();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        // Taken before any bind happens, because MBinder reads mCxt as soon as it is constructed
        // and whenever it scans.
        mCxt = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the binder stops scanning, unregisters the scan listener, drops the callbacks
        // and releases every connection.
        if (mBinder != null) {
            mBinder.release();
            mBinder = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // Calls foreground here too, then keeps the base class's default restart behaviour.
        foreground();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void writeCrashLogToFile(Context context, Throwable throwable) {
        IDefaultLogTool.super.writeCrashLogToFile(context, throwable);
    }

    @Override
    public void loge(String msg, Throwable e) {
        IDefaultLogTool.super.loge(msg, e);
    }

    @Override
    public void loge(Throwable e) {
        IDefaultLogTool.super.loge(e);
    }

    /**
     * 创建连接集合
     * @param callback 回调
     */
    public abstract Map<String, Connection> createConnections(OnDeviceStateCallback callback);
    /**
     * 从连接中过滤出可连接的
     * @param cxt Context
     * @param type 连接类型
     * @param candidates 可选设备
     */
    public abstract Single<BluetoothDevice> preferDevice(Context cxt, String type, List<BluetoothDevice> candidates);
    /**
     * 判断某个连接可连接
     * @param cxt Context
     * @param type 连接类型，当不指定连接类型时 type 为 all
     * @param device 可登录设备
     * @param result 最近一次扫描结果
     * @return 可连接时返回 true
     */
    public abstract boolean isScanResultConnectable(Context cxt, String type, BluetoothDevice device, ScanResult result);
    /**
     * 登录将要登录设备
     * @param cxt Context
     * @param type 登录类型
     * @param device 设备
     */
    public abstract Single<LOGIN_RESULT> loginDevice(Context cxt, String type, BluetoothDevice device);
    /**
     * 登录失败时创建相应的登录结果
     * @param cxt Context
     * @param code 有具体的错误码时返回错误码，没有时返回 null
     * @param message 有具体的错误信息时返回错误信息，否则不指定
     * @param error 有异常时返回异常
     * @return 生成可识别的登录结果
     */
    public abstract LOGIN_RESULT loginFailedCreate(Context cxt, Integer code, String message, Throwable error);
    /**
     * 使服务继续执行，在 onBind 与 onStartCommand 时调用
     */
    public abstract void foreground();

    /**
     * Serves as both the manager API that clients call and the OnDeviceStateCallback that every
     * connection reports to. Most work runs on the main thread through handler, and per-type state
     * is keyed by the connection map's keys.
     */
    public class MBinder extends Binder
            implements ConnectionManager, OnDeviceStateCallback {

        /**
         * Once true, connect and start return at once. It also makes a second call to release do
         * nothing.
         */
        private volatile boolean isReleased = false;
        /** manager 要管理的连接 */
        final Map<String, Connection> connections;
        /** manager 要管理的连接回调集合 */
        private final Map<String, List<ComparableWeakRef<OnDeviceStateCallback>>> callbacks;
        /** 是否开始连接周边管理 */
        final AtomicBoolean isStart;
        /**
         * Type filter set by start. TYPE_ALL lets every connection take part in scanning and
         * matching; any other value restricts that to the connection whose getType equals it.
         */
        private String currentType = TYPE_ALL;
        /**
         * When false, startScanner asks the scanner only for devices already connected on the
         * matching profiles, with no scan filters and no discovery.
         */
        private boolean needScanDevice = false;
        /**
         * Set to true by start when no device is logged in yet. The first match that gets past the
         * logged-in check sets it back to false, so a connection that is connected but failed
         * login is reconnected at most once per start.
         */
        private volatile boolean needRetryConnect;
        /** 发现的设备 */
        final Set<BluetoothDevice> foundDevices = new HashSet<>();
        /** 扫描监听 */
        private final BluetoothScanner.ScanListener scanListener;
        /** 主线程 Handler */
        final Handler handler;

        public MBinder() {
            // The listener's callbacks read handler only when they run. The listener is registered
            // only in startScanner, which runs after the constructor has finished, so handler is
            // already set by then.
            scanListener = new BluetoothScanner.ScanListener() {
                @Override
                public void onConnectedDeviceFound(int profile, List<BluetoothDevice> devices) {
                    handler.post(() -> handleConnectedDeviceFound(profile, devices));
                }

                @Override
                public void onDeviceLost(BluetoothDevice device) {
                    handler.post(() -> {
                        // The remove call must succeed, which ties each lost report to an earlier
                        // found report and drops events that arrive after stop.
                        if (isStart.get() && foundDevices.remove(device)) {
                            MBinder.this.onDeviceLost(device);
                        }
                    });
                }

                @Override
                public void onScanResult(BluetoothDevice device, ScanResult result) {
                    handler.post(() -> handleScanResult(device, result));
                }

                @Override
                public void onScanStart() {
                    handler.post(() -> {
                        // Scan start is reported once for each connection that matches
                        // currentType, under that connection's own type.
                        for (Connection connection : connections.values()) {
                            if (isTypeMatch(connection)) {
                                onDeviceScanStart(connection.getType());
                            }
                        }
                    });
                }

                @Override
                public void onScanError(ErrBody errBody) {
                    handler.post(() -> {
                        // Scan errors that arrive after stop are dropped, so clients do not see
                        // errors from a scan they no longer own.
                        if (isStart.get()) {
                            for (Connection connection : connections.values()) {
                                if (isTypeMatch(connection)) {
                                    onDeviceScanError(connection.getType(), errBody);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onScanStop() {
                    handler.post(() -> {
                        // 扫描停止后清空已发现的设备
                        foundDevices.clear();
                        for (Connection connection : connections.values()) {
                            if (isTypeMatch(connection)) {
                                onDeviceScanStop(connection.getType());
                            }
                        }
                    });
                }
            };
            handler = new Handler(Looper.getMainLooper());
            // Passes the binder itself as the callback, so connection events come back through the
            // onDevice* methods below. The unmodifiable wrapper fixes the set of types for the
            // binder's whole life.
            connections = Collections.unmodifiableMap(createConnections(this));
            callbacks = new HashMap<>();
            isStart = new AtomicBoolean(false);
        }

        /**
         * Handles devices the scanner found already connected on a profile. Example: profile P
         * with devices [A, null, B], and a connection whose protocol uses P but matches only A,
         * gives matchDevices = [A]. A is reported found, and if that connection is neither logged
         * in nor blocked by the retry flag, preferDevice picks from [A] and the choice is
         * connected.
         */
        final void handleConnectedDeviceFound(int profile, List<BluetoothDevice> devices) {
            if (isStart.get()) {
                for (Connection connection : connections.values()) {
                    if (isTypeMatch(connection)) {
                        Protocol protocol = connection.getProtocol();
                        if (protocol.getProfile() == profile) {
                            String type = connection.getType();
                            List<BluetoothDevice> matchDevices = new ArrayList<>();
                            for (BluetoothDevice device : devices) {
                                // Passes a null ScanResult because these devices come from a
                                // profile query, not from an advertisement.
                                if (device != null && protocol.isMatch(device, null)) {
                                    matchDevices.add(device);
                                }
                            }
                            // Skips a connection whose profile matched but none of whose devices
                            // passed the protocol, so nothing is reported or connected for it.
                            if (matchDevices.isEmpty()) continue;
                            for (BluetoothDevice device : matchDevices) {
                                log("handleConnectedDeviceFound " + type
                                        + ", profile: " + profile + ", "
                                        + BluetoothDeviceUtil.deviceInfo(mCxt, device));
                                foundDevices.add(device);
                                onDeviceFound(type, device);
                            }
                            // A connection that is already logged in still has its devices
                            // reported found, but it is never reconnected.
                            if (connection.isLoggedInSuccess()) {
                                log("handleConnectedDeviceFound connected logged in already, not connect again");// 已经连接并登录成功，不需要重新连接
                                continue;
                            }
                            if (connection.isConnected() && !needRetryConnect) {
                                log("handleConnectedDeviceFound connected logged in failed, not connect again");// 已经连接，登录失败，但无需重试，不需要重新连接
                                continue;
                            }
                            // Cleared before the preferDevice task even runs, so a later match
                            // within the same start will not retry a connection that is connected
                            // but failed login.
                            needRetryConnect = false;
                            Single<BluetoothDevice> preferTask = preferDevice(mCxt, type, matchDevices);
                            // The subclass returns null to decline connecting on this path; in
                            // that case nothing is connected for this connection.
                            if (preferTask != null) {
                                // Connect and stopScan run on whichever thread preferTask emits
                                // on. An error from the task is only logged and does not schedule
                                // a new scan.
                                preferTask.subscribe(device -> {
                                    log("handleConnectedDeviceFound " + type
                                            + ", profile: " + profile + ", "
                                            + "connect: " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
                                    connection.connect(device);
                                    BluetoothScanner.from(mCxt).stopScan();
                                }, err -> log("searchForConnectedDevice preferTask error" + err.getMessage()));
                            } else {
                                log("handleConnectedDeviceFound preferTask is null");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Handles a live scan result. Every type-matching connection whose protocol accepts the
         * device gets a found report, but the first connectable one connects and returns.
         * Connections later in the map are then not looked at for this result.
         */
        final void handleScanResult(BluetoothDevice device, ScanResult result) {
            if (isStart.get() && device != null) {
                for (Connection connection : connections.values()) {
                    if (isTypeMatch(connection)) {
                        Protocol protocol = connection.getProtocol();
                        String type = connection.getType();
                        // Matches using the actual ScanResult, so the protocol can check
                        // advertisement data, unlike the profile path.
                        if (protocol.isMatch(device, result)) {
                            foundDevices.add(device);
                            onDeviceFound(type, device);
                            if (connection.isLoggedInSuccess()) {
                                log("handleScanResult connected logged in already, not connect again");// 已经连接并登录成功，不需要重新连接
                                continue;
                            }
                            if (connection.isConnected() && !needRetryConnect) {
                                log("handleScanResult connected logged in failed, not connect again");// 已经连接，登录失败，但无需重试，不需要重新连接
                                continue;
                            }
                            needRetryConnect = false;
                            // The subclass makes the final choice, for example by checking the
                            // latest scan result. A device that is found but not connectable
                            // leaves scanning running.
                            if (isScanResultConnectable(mCxt, type, device, result)) {
                                connection.connect(device);
                                BluetoothScanner.from(mCxt).stopScan();
                                // Returns so that one scan result causes at most one connect.
                                return;
                            }
                        }
                    }
                }
            }
        }

        /**
         * 判断连接是否由当前扫描服务管理
         * @param connection 需要判断的连接
         * @return 连接类型是否跟当前扫描服务指定的类型匹配
         */
        final boolean isTypeMatch(Connection connection) {
            // Compares connection.getType rather than the map key. Example: with currentType "X"
            // only the connection whose type is "X" passes, and with TYPE_ALL every connection
            // passes.
            return TYPE_ALL.equals(currentType) || connection.getType().equals(currentType);
        }

        private void restartScanner() {
            // A restart that comes due after stop does nothing, because isStart is false by then.
            if (isStart.get()) {
                startScanner();
            }
        }

        private void scheduleRestartSearch(long delayMillis) {
            // Removes any pending restart before posting, so a burst of events collapses into one
            // rescan. Example: a connect failure at 0 s and a disconnect at 0.5 s give a single
            // restart at 1.5 s.
            handler.removeCallbacks(restartSearch);
            handler.postDelayed(restartSearch, delayMillis);
        }

        /**
         * Kept as one field so that removeCallbacks in scheduleRestartSearch and stop targets the
         * same Runnable instance that was posted.
         */
        private final Runnable restartSearch = this::restartScanner;

        /**
         * 搜索已经登录的设备，当已经有符合条件的设备时返回 true
         * @return 已经有符合条件的设备时返回 true
         */
        private boolean searchLoggedInDevice() {
            for (Connection connection : connections.values()) {
                if (isTypeMatch(connection)
                        && connection.isLoggedInSuccess()) {
                    log("searchLoggedInDevice " + connection.getType() + " already logged in " + BluetoothDeviceUtil.deviceInfo(mCxt, connection.getDevice()));
                    onDeviceFound(connection.getType(), connection.getDevice());
                    return true;
                }
            }
            return false;
        }

        /** 开始扫描设备 */
        private void startScanner() {
            BluetoothScanner.ScanConfigBuilder builder = new BluetoothScanner.ScanConfigBuilder();
            for (Connection connection : connections.values()) {
                if (isTypeMatch(connection)) {
                    Protocol protocol = connection.getProtocol();
                    int profile = protocol.getProfile();
                    // A profile of zero or less is left out, so that connection is never matched
                    // through the connected-device path.
                    if (profile > 0) {
                        builder.addProfiles(profile);
                    }
                    // A protocol with no filters turns on general discovery instead, which widens
                    // the scan for every type being scanned.
                    if (needScanDevice) {
                        List<ScanFilter> filters = protocol.getScanFilters();
                        if (filters != null && !filters.isEmpty()) {
                            for (ScanFilter filter : filters) {
                                builder.addScanFilter(filter);
                            }
                        } else {
                            builder.enableDiscovery(true);
                        }
                    }
                }
            }
            BluetoothScanner scanner = BluetoothScanner.from(mCxt);
            // Registers the listener before starting, so the scanner's start callback can reach
            // it.
            scanner.addScanListener(scanListener);
            scanner.startScan(builder.build());
        }

        @Override
        public void changeDeviceType(BluetoothDevice device, String type, String... accessoryTypes) {
            // Saves the new type, then disconnects every connection holding this device whose type
            // is not in the new list. If any connection held the device, the device is connected
            // on each connection whose type is in the list. Example: a device on "A" changed to
            // type "B" with accessory "C" disconnects A and connects B and C. If no connection
            // held the device, only the saved type changes.
            Connection.setDeviceType(mCxt, device, type, accessoryTypes);
            List<String> deviceTypes = new ArrayList<>();
            deviceTypes.add(type);
            if (accessoryTypes != null && accessoryTypes.length > 0) {
                deviceTypes.addAll(Arrays.asList(accessoryTypes));
            }
            boolean doConnect = false;
            for (Connection connection : connections.values()) {
                BluetoothDevice cDevice = connection.getDevice();
                if (device.equals(cDevice)) {
                    if (!deviceTypes.contains(connection.getType())) {
                        // 改变后的类型不包含此连接的类型时断开
                        connection.disconnect();
                    }
                    doConnect = true;
                }
            }
            if (doConnect) {
                for (Connection connection : connections.values()) {
                    if (deviceTypes.contains(connection.getType())) {
                        connection.connect(device);
                    }
                }
            }
        }

        @Override
        public void connect(String type, BluetoothDevice device) {
            if (isReleased) return;
            // For TYPE_ALL, only the first connection, in the map's iteration order, whose
            // protocol matches the device is connected.
            if (TYPE_ALL.equals(type)) {
                boolean matched = false;
                for (Connection connection : connections.values()) {
                    Protocol protocol = connection.getProtocol();
                    if (protocol.isMatch(device, null)) {
                        connection.connect(device);
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    return;
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null) {
                    connection.connect(device);
                } else {
                    return;
                }
            }
            // Scanning is stopped only when a connect was actually issued; an unknown type or a
            // device that matches nothing leaves the scan running.
            BluetoothScanner.from(mCxt).stopScan();
        }

        @Override
        public void disconnect(String type) {
            // TYPE_ALL disconnects every connection; an unknown type does nothing.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    connection.disconnect();
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public String errorCode2String(int errorCode) {
            return ConnectionManager.super.errorCode2String(errorCode);
        }

        @Override
        public void foreground() {
            ConnectionManagerService.this.foreground();
        }

        @Override
        public BluetoothDevice getDevice(String type) {
            // For TYPE_ALL, returns the first non-null device in map order, whether or not that
            // device is logged in.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.getDevice() != null) {
                        return connection.getDevice();
                    }
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null) {
                    return connection.getDevice();
                }
            }
            return null;
        }

        @Override
        public LoginResult getErrorLoginResult(String type) {
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    LoginResult result = connection.getLoginResult();
                    if (result != null && !result.isLoginSuccess()) {
                        return result;
                    }
                }
            } else {
                Connection connection = connections.get(type);
                LoginResult result = connection == null ? null : connection.getLoginResult();
                if (result == null || result.isLoginSuccess()) {
                    return null;
                } else {
                    return result;
                }
            }
            return null;
        }

        @Override
        public BluetoothDevice getLoggedDevice(String type) {
            // Returns a device only when its connection has logged in successfully, so a connected
            // device that failed login gives null.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.isLoggedInSuccess()) {
                        return connection.getDevice();
                    }
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null && connection.isLoggedInSuccess()) {
                    return connection.getDevice();
                }
            }
            return null;
        }

        @Override
        public LOGIN_RESULT getLoginResult(String type) {
            // Only successful login results are returned; use getErrorLoginResult for failed ones.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.isLoggedInSuccess()) {
                        return (LOGIN_RESULT) connection.getLoginResult();
                    }
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null && connection.isLoggedInSuccess()) {
                    return (LOGIN_RESULT) connection.getLoginResult();
                }
            }
            return null;
        }

        @Override
        public Protocol getProtocol(String type) {
            // For TYPE_ALL, returns the protocol of the first connection that has one.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.getProtocol() != null) {
                        return connection.getProtocol();
                    }
                }
            } else {
                Connection connection = connections.get(type);
                if (connection != null) {
                    return connection.getProtocol();
                }
            }
            return null;
        }

        @Override
        public boolean isConnected(String type) {
            // For TYPE_ALL, returns true if any connection is connected; an unknown type gives
            // false.
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.isConnected()) {
                        return true;
                    }
                }
            } else {
                Connection connection = connections.get(type);
                return connection != null && connection.isConnected();
            }
            return false;
        }

        @Override
        public boolean isLoggedInSuccess(String type) {
            if (TYPE_ALL.equals(type)) {
                for (Connection connection : connections.values()) {
                    if (connection.isLoggedInSuccess()) {
                        return true;
                    }
                }
            } else {
                Connection connection = connections.get(type);
                return connection != null && connection.isLoggedInSuccess();
            }
            return false;
        }

        @Override
        public boolean onDeviceConnectFailed(String type, BluetoothDevice device, ErrBody error) {
            log("onDeviceConnectFailed " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device) + ", " + error.toString());
            scheduleRestartSearch(1000);
            return DeviceCallbackDispatcher.dispatchConnectFailed(callbacks.get(type), type, device, error);
        }

        @Override
        public void onDeviceConnectStart(String type, BluetoothDevice device) {
            log("onDeviceConnectStart " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchConnectStart(callbacks.get(type), type, device);
        }

        @Override
        public void onDeviceConnected(String type, BluetoothDevice device) {
            log("onDeviceConnected " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchConnected(callbacks.get(type), type, device);
        }

        @Override
        public void onDeviceDisConnected(String type, BluetoothDevice device) {
            log("onDeviceDisConnected " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchDisconnected(callbacks.get(type), type, device);
            scheduleRestartSearch(1000);
        }

        @Override
        public void onDeviceFound(String type, BluetoothDevice device) {
            log("onDeviceFound " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchDeviceFound(callbacks.get(type), type, device);
        }

        @Override
        public boolean onDeviceLoginFailed(String type, BluetoothDevice device, ErrBody error) {
            log("onDeviceLoginFailed " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device) + ", " + error.toString());
            scheduleRestartSearch(1000);
            return DeviceCallbackDispatcher.dispatchLoginFailed(callbacks.get(type), type, device, error);
        }

        @Override
        public void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult result) {
            log("onDeviceLoginResult " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchLoginResult(callbacks.get(type), type, device, result);
            PrevDevicePrefs.savePrevConnectedDevice(mCxt, type, device);
        }

        @Override
        public void onDeviceLoginStart(String type, BluetoothDevice device) {
            log("onDeviceLoginStart " + type + ", " + BluetoothDeviceUtil.deviceInfo(mCxt, device));
            DeviceCallbackDispatcher.dispatchLoginStart(callbacks.get(type), type, device);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            for (List<ComparableWeakRef<OnDeviceStateCallback>> typeCallbacks : callbacks.values()) {
                DeviceCallbackDispatcher.dispatchDeviceLost(typeCallbacks, device);
            }
        }

        @Override
        public boolean onDeviceMessage(String type, BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] dat) {
            return DeviceCallbackDispatcher.dispatchMessage(callbacks.get(type), type, device, serviceUuid, characteristicUuid, dat);
        }

        @Override
        public void onDeviceNotFound(String type, ErrBody error) {
            log("onDeviceNotFound " + type + ", " + error.toString());
            DeviceCallbackDispatcher.dispatchDeviceNotFound(callbacks.get(type), type, error);
        }

        @Override
        public void onDeviceScanError(String type, ErrBody error) {
            log("onDeviceScanError " + type + ", " + error.toString());
            DeviceCallbackDispatcher.dispatchScanError(callbacks.get(type), type, error);
        }

        @Override
        public void onDeviceScanStart(String type) {
            log("onDeviceScanStart " + type);
            DeviceCallbackDispatcher.dispatchScanStart(callbacks.get(type), type);
        }

        @Override
        public void onDeviceScanStop(String type) {
            log("onDeviceScanStop " + type);
            DeviceCallbackDispatcher.dispatchScanStop(callbacks.get(type), type);
        }

        /**
         * Wraps the callback and adds it to the list of every connection key that matches type. It
         * then replays the current state to the new callback only. A connected connection replays
         * connected followed by login start, login result or login failed, depending on its login
         * result. A connection that is not connected replays not found, with code 0 and an empty
         * message.
         */
        @Override
        public void registerDeviceStateCallback(String type, OnDeviceStateCallback callback) {
            ComparableWeakRef<OnDeviceStateCallback> callbackRef = new ComparableWeakRef<>(callback);
            for (Map.Entry<String, Connection> entry : connections.entrySet()) {
                if (TYPE_ALL.equals(type)
                        || entry.getKey().equals(type)) {
                    String cType = entry.getKey();
                    List<ComparableWeakRef<OnDeviceStateCallback>> cCallbacks = callbacks.get(cType);
                    if (cCallbacks == null) {
                        cCallbacks = new ArrayList<>();
                    }
                    // Duplicate detection relies on the wrapper's equality, because a new wrapper
                    // is built on each call. A callback that is already registered for this type
                    // gets no replay.
                    if (cCallbacks.contains(callbackRef)) continue;
                    cCallbacks.add(callbackRef);
                    callbacks.put(cType, cCallbacks);
                    // 向新注册的回调同步当前连接状态
                    Connection connection = entry.getValue();
                    if (connection.isConnected()) {
                        // Replays state straight to the new callback, without going through
                        // DeviceCallbackDispatcher, so existing callbacks do not see these events
                        // a second time.
                        callback.onDeviceConnected(cType, connection.getDevice());
                        LoginResult loginResult = connection.getLoginResult();
                        if (loginResult == null) {
                            callback.onDeviceLoginStart(cType, connection.getDevice());
                        } else if (loginResult.isLoginSuccess()) {
                            callback.onDeviceLoginResult(cType, connection.getDevice(), connection.getLoginResult());
                        } else {
                            callback.onDeviceLoginFailed(cType, connection.getDevice(), new ErrBody(loginResult.getErrorCode(), loginResult.getErrorMsg()));
                        }
                    } else {
                        callback.onDeviceNotFound(cType, new ErrBody(0, ""));
                    }
                }
            }
        }

        @Override
        public void release() {
            if (isReleased) {
                return;
            }
            isReleased = true;
            stop();
            BluetoothScanner.from(mCxt).removeScanListener(scanListener);
            callbacks.clear();
            for (Connection connection : connections.values()) {
                connection.release();
            }
            mBinder = null;
        }

        @Override
        public void start(String type, boolean needScan) {
            if (isReleased) {
                return;
            }
            if (!isStart.compareAndSet(false, true)) {
                stop();
                start(type, needScan);
            } else {
                currentType = type;
                needScanDevice = needScan;
                // Scanning starts only when no device of the requested type is already logged in.
                // Retry is armed here so that a connection that is connected but failed login may
                // reconnect once.
                if (!searchLoggedInDevice()) {
                    needRetryConnect = true;
                    startScanner();
                }
            }
        }

        @Override
        public void stop() {
            // Does something only when the binder was started. It cancels any pending restart and
            // clears found devices, so a stale restart or lost event cannot follow.
            if (isStart.compareAndSet(true, false)) {
                handler.removeCallbacks(restartSearch);
                foundDevices.clear();
                BluetoothScanner.from(mCxt).stopScan();
            }
        }

        @Override
        public void unregisterDeviceStateCallback(String type, OnDeviceStateCallback callback) {
            ComparableWeakRef<OnDeviceStateCallback> callbackRef = new ComparableWeakRef<>(callback);
            for (Map.Entry<String, Connection> entry : connections.entrySet()) {
                if (TYPE_ALL.equals(type)
                        || entry.getKey().equals(type)) {
                    String cType = entry.getKey();
                    List<ComparableWeakRef<OnDeviceStateCallback>> cCallbacks = callbacks.get(cType);
                    // Types with no list, or an empty list, are skipped, so unregistering a
                    // callback that was never added has no effect.
                    if (cCallbacks == null || cCallbacks.isEmpty()) continue;
                    cCallbacks.remove(callbackRef);
                    callbacks.put(cType, cCallbacks);
                }
            }
        }
    }
}
