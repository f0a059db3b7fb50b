/*
 * Runs a repeating Bluetooth device search on a single background handler thread. Each round
 * checks the adapter, permissions and, below API 31 when BLE filters are set, location. It then
 * optionally queries connected devices one profile at a time, starts a BLE scan and/or classic
 * discovery, and schedules the next round. LE callbacks, discovery broadcasts, state events and
 * profile replies are all posted onto that handler, so the device maps and sets are read and
 * written only there. Each scanned device gets an expiry time that is refreshed on every sighting,
 * and a periodic check reports expired or no-longer-connected devices as lost. A session counter
 * drops late profile replies after a stop or restart.
 */
package link.zhidou.zdlibrary.blt;

import android.annotation.SuppressLint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * 蓝牙设备扫描类。<br>
 * <br>
 * 使用 {@link #from(Context)} 获取实例，
 * 添加设备监听器 {@link #addScanListener(ScanListener)}，
 * 然后通过 {@link ScanConfigBuilder} 配置扫描选项后，调用 {@link #startScan(ScanConfig)} 开始扫描<br>
 */
public class BluetoothScanner extends ScanCallback
        implements BluetoothStateReceiver.OnBluetoothStateListener,
        Handler.Callback,
        IDefaultLogTool, BltErrors
{
    /**
     * Handler message codes. handleMessage removes every other queued message with the same code
     * before running one, so several scheduled rounds or checks collapse into a single run.
     */
    private static final int MSG_SEARCH_ROUND = 10;                // 扫描轮询
    private static final int MSG_CHECK_SCANNED_DEVICE_DEADLINE = 20; // 检测设备存活时间
    /**
     * With a 2 s check interval and a 7 s expiry, a device that stops appearing is reported lost
     * roughly 7 to 9 seconds after its last sighting.
     */
    private static final long CHECK_DEADLINE_INTERVAL = 2000;      // 设备存活检测间隔 2秒
    private static final long DEFAULT_SCANNED_DEVICE_TIMEOUT = 7000; // 已扫描设备存活时间 7秒
    /**
     * Used both as a retry delay and as a forward shift of mPrevScanTime, which makes the throttle
     * in startLeScanAndDiscovery wait even longer (see handleScanFailed).
     */
    private static final long SCAN_TOO_FREQUENTLY_PUNISH = 30000;  // 30秒扫描过于频繁错误惩罚时间
    private static final long DEFAULT_SEARCH_INTERVAL = 7000;      // 默认搜索间隔 7秒
    private static final long CONNECTED_QUERY_TIMEOUT = 3000;      // 已连接设备查询超时时间
    /**
     * volatile so the double-checked locking in from() never publishes a half-built instance.
     */
    private static volatile BluetoothScanner mInstance;            // 单例

    /**
     * Copy-on-write, so notifyEach iterates a snapshot, and listeners can be added or removed from
     * any thread, or from inside a callback, without disturbing the loop.
     */
    private final List<ScanListener> mListeners = new CopyOnWriteArrayList<>(); // 监听者列表
    /**
     * The value is the elapsedRealtime deadline after which the device counts as lost, not the
     * time it was seen.
     */
    private final Map<BluetoothDevice, Long> mScannedDevices = new HashMap<>();  // 已扫描的设备，存活时间
    /**
     * Filled by the current round's profile queries; checkConnectedDevices compares it with
     * mConnectedDevicesPrev and then empties it.
     */
    private final Set<BluetoothDevice> mConnectedDevices = new HashSet<>();      // 已连接的设备
    private final Set<BluetoothDevice> mConnectedDevicesPrev = new HashSet<>();  // 上一轮查询到的已连接设备
    private final Context mCxt;                                    // app 级别的 Context
    private final HandlerThread mWorkThread;                       // 工作线程
    private final Handler mWorkHandler;                            // 工作 handler

    /**
     * null means no scan is active; every posted step checks it first and stops when it is null.
     */
    private ScanConfig mScanConfig;                                // 当前的扫描配置
    /**
     * elapsedRealtime of the last LE/discovery start; handleScanFailed can set it into the future
     * as a penalty.
     */
    private long mPrevScanTime;                                    // 蓝牙搜索时间
    /**
     * Incremented on each start; the profile query chain carries the value it began with and stops
     * once they differ.
     */
    private int mSessionId;                                        // 每个会话id递增，用来判断异步情况下该不该继续做下一步
    /**
     * True while a profile query chain is running; runSearchRound reschedules rather than starting
     * a second chain.
     */
    private boolean mIsQueryingConnected = false;                  // 正在查询已连接的设备

    private BluetoothScanner(Context ctx)
    {
        // The singleton keeps the application context, never the caller's context, for the life of
        // the process.
        mCxt = ctx.getApplicationContext();
        // The worker thread is named after the log tag; the handler delivers its messages to
        // handleMessage because this class is its Callback.
        mWorkThread = new HandlerThread(getLogTag());
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), this);
    }

    /**
     * 获取实例
     *
     * @param ctx Context
     * @return BluetoothScanner 单例
     */
    public static BluetoothScanner from(Context ctx)
    {
        // Double-checked locking: only the first caller's context is used, and later ctx arguments
        // are ignored.
        if (mInstance == null)
        {
            synchronized (BluetoothScanner.class)
            {
                if (mInstance == null)
                {
                    mInstance = new BluetoothScanner(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加扫描监听器
     *
     * @param listener 监听器
     */
    public void addScanListener(ScanListener listener)
    {
        // null listeners are ignored, and a listener already present by equals is not added twice.
        if (listener != null)
        {
            if (!mListeners.contains(listener))
            {
                mListeners.add(listener);
            }
        }
    }

    /**
     * 移除设备扫描监听器
     *
     * @param listener 监听器
     */
    public void removeScanListener(ScanListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * 开始搜索蓝牙设备，配置与当前正在使用的配置相同时不会重复开启
     */
    public void startScan(ScanConfig cfg)
    {
        // Posted to the worker thread, so the call returns at once and the config comparison and
        // state changes happen in order with all other scanner work.
        mWorkHandler.post(() -> handleStartScan(cfg));
    }

    /**
     * 结束搜索蓝牙设备
     */
    public void stopScan()
    {
        mWorkHandler.post(this::handleStopScan);
    }

    private void handleStartScan(ScanConfig cfg)
    {
        // Configs compare by value, so a startScan with an equal config while scanning is a no-op;
        // a different config restarts the scan.
        if (null == cfg || cfg.equals(mScanConfig))
        {
            return; // 不要重复开启！
        }
        // Stopping first cancels the old config's scans and sends onScanStop before onScanStart;
        // it does nothing when no scan is active.
        handleStopScan();
        // Bumping the session makes any profile replies still pending from the previous config
        // return without effect.
        mSessionId++;
        mScanConfig = cfg;
        // Registers for adapter, connection, bond and discovery events; handleStopScan removes the
        // registration.
        BluetoothStateReceiver.from(mCxt).addOnBluetoothStateListener(this);
        log("startScan " + cfg);
        notifyScanStart();
        runSearchRound();
    }

    @SuppressLint("MissingPermission")
    private void handleStopScan()
    {
        // Nothing to stop, so no duplicate onScanStop is sent.
        if (null == mScanConfig)
        {
            return;
        }
        mScanConfig = null;
        log("stopScan");
        // Dropping queued rounds and checks, and clearing the query flag, keeps the next start
        // from being delayed or blocked by leftovers of this session.
        mWorkHandler.removeMessages(MSG_SEARCH_ROUND);
        mWorkHandler.removeMessages(MSG_CHECK_SCANNED_DEVICE_DEADLINE);
        mIsQueryingConnected = false;
        BluetoothStateReceiver.from(mCxt).removeOnBluetoothStateListener(this);
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        if (null != adapter)
        {
            if (adapter.isDiscovering())
            {
                adapter.cancelDiscovery();
            }
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            if (null != leScanner)
            {
                leScanner.stopScan(this);
            }
        }
        // The tracked devices are dropped without any onDeviceLost calls; listeners learn only of
        // onScanStop.
        mScannedDevices.clear();
        mConnectedDevices.clear();
        mConnectedDevicesPrev.clear();
        notifyScanStop();
    }

    /**
     * 扫描过程中处理蓝牙状态不对的情况
     *
     * @return 检测结果
     */
    private boolean handlePrepareScan()
    {
        // Checks run in a fixed order, and the first failure decides the single error a round
        // reports. The error repeats every round until the problem clears.
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        if (null == adapter)
        {
            notifyScanError(new ErrBody(1020, "Bluetooth not support"));
            return false;
        }
        else if(!adapter.isEnabled())
        {
            notifyScanError(new ErrBody(1022, "Bluetooth not enabled"));
            return false;
        }
        else if(!BluetoothDeviceUtil.hasBluetoothScanPermission(mCxt))
        {
            notifyScanError(new ErrBody(1010, "Lack permission BLUETOOTH_SCAN"));
            return false;
        }
        else if(!BluetoothDeviceUtil.hasBluetoothConnectPermission(mCxt))
        {
            notifyScanError(new ErrBody(1010, "Lack permission BLUETOOTH_CONNECT"));
            return false;
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) // sdk < 31 使用扫描过滤时，需要定位权限和开启位置服务
        {
            // mScanConfig is non-null here because runSearchRound, the only caller, returns early
            // on null.
            if(null != mScanConfig.leScanFilters && !mScanConfig.leScanFilters.isEmpty())
            {
                if(!BluetoothDeviceUtil.hasFineLocationPermission(mCxt))
                {
                    notifyScanError(new ErrBody(1010, "Lack permission ACCESS_FINE_LOCATION"));
                    return false;
                }
                else if(!BluetoothDeviceUtil.isLocationServiceEnabled(mCxt))
                {
                    notifyScanError(new ErrBody(1010, "Location service disabled"));
                    return false;
                }
            }
        }
        return true;
    }

    private void runSearchRound()
    {
        if (null == mScanConfig)
        {
            return;
        }
        // On a failed check, or while a previous query chain is still running, the round is
        // retried 7 s later without scanning.
        if (!handlePrepareScan() || mIsQueryingConnected)
        {
            mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, DEFAULT_SEARCH_INTERVAL);
            return;
        }
        // Starts the round with an empty connected set, which the profile replies then fill.
        mConnectedDevices.clear();

        // 查询已连接的蓝牙设备
        List<Integer> connectedProfiles = mScanConfig.connectedProfiles;
        if (null != connectedProfiles && !connectedProfiles.isEmpty())
        {
            mIsQueryingConnected = true;
            // The chain starts at index 0 under the current session id; it ends in
            // onConnectedQueryDone, or silently if the session changes.
            queryConnectedDevices(connectedProfiles, 0, mSessionId); // 检测当前连接的蓝牙设备
            // 结束在 onConnectedQueryDone 中
        }
        else // 不需要查询已连接的设备，直接结束
        {
            // No profiles configured: go straight to lost-device checking and scanning.
            onConnectedQueryDone();
        }
    }

    private void queryConnectedDevices(final List<Integer> profiles, final int index, final int sessionId)
    {
        // Stale chain from a stopped or restarted session: end without touching shared state.
        if (sessionId != mSessionId)
        {
            return;
        }
        // Scan stopped without a new session: clear the flag so a later start is not blocked.
        if(null == mScanConfig)
        {
            mIsQueryingConnected = false;
            return;
        }
        // All profiles processed, so the round continues with scanning.
        if (index >= profiles.size())
        {
            onConnectedQueryDone();
            return;
        }
        final Integer profile = profiles.get(index);
        // null or non-positive profile ids are skipped by moving on to the next index.
        if(null == profile || profile <= 0)
        {
            log("skip invalid profile: " + profile);
            queryConnectedDevices(profiles, index + 1, sessionId);
            return;
        }
        log("queryConnectedDevices " + BluetoothDeviceUtil.profile2String(profile));
        // The reply may come back on another thread, so it is posted back to the worker with the
        // captured index, profile and session id. The query gets CONNECTED_QUERY_TIMEOUT (3 s).
        BluetoothDeviceUtil.getConnectedDevice(mCxt, profile, CONNECTED_QUERY_TIMEOUT, (p, state, devices) -> {
            mWorkHandler.post(() -> onProfileQueried(profiles, index, profile, sessionId, state, devices));
            return true;
        });
    }

    private void onConnectedQueryDone()
    {
        // The flag is cleared before the rest of the round so a later runSearchRound is not
        // blocked.
        mIsQueryingConnected = false;
        checkConnectedDevices();
        startLeScanAndDiscovery();
        // The next round is always queued 7 s later. If startLeScanAndDiscovery queued an earlier
        // one, the first to fire runs and handleMessage removes the other.
        mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, DEFAULT_SEARCH_INTERVAL); // 接着扫描
    }

    private void onProfileQueried(List<Integer> profiles, int index, int profile, int sessionId,
                                  int state, List<BluetoothDevice> devices)
    {
        if (sessionId != mSessionId)
        {
            return; // 停止了就不用继续回调了
        }
        if(null == mScanConfig)
        {
            mIsQueryingConnected = false;
            return;
        }
        // Only state 0 with a non-empty list counts as a result. null entries are filtered out,
        // and listeners get one call per profile that has devices.
        if (state == 0 && devices != null && !devices.isEmpty())
        {
            List<BluetoothDevice> gotDevices = new ArrayList<>();
            for(BluetoothDevice d : devices)
            {
                if(null != d)
                {
                    gotDevices.add(d);
                }
            }
            if(!gotDevices.isEmpty())
            {
                for(BluetoothDevice d : gotDevices)
                {
                    log("queryConnectedDevices "
                            + BluetoothDeviceUtil.profile2String(profile)
                            + " found "
                            + BluetoothDeviceUtil.deviceInfo(mCxt, d));
                }
                notifyConnectedDeviceFound(profile, gotDevices);
                // A device reported under several profiles is stored once in the set.
                mConnectedDevices.addAll(gotDevices);
            }
        }
        // Moves on to the next profile whatever this profile's outcome was.
        queryConnectedDevices(profiles, index + 1, sessionId);
    }

    private void checkConnectedDevices()
    {
        // With the adapter missing or off, this round's connected results are discarded, so every
        // previously connected device is reported lost below.
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        if(null == adapter || !adapter.isEnabled())
        {
            mConnectedDevices.clear(); // 如果蓝牙不可靠，结果也不可靠
        }
        // 这次扫描丢掉了上个扫描中有的，通知丢失
        List<BluetoothDevice> prevDevices = new ArrayList<>(mConnectedDevicesPrev);
        // For each device connected last round: if still connected, its expiry is refreshed when
        // it is also in the scanned map; otherwise it is reported lost. Newly connected devices
        // are not announced here, since onConnectedDeviceFound already covered them.
        for(BluetoothDevice  bd : prevDevices)
        {
            if(mConnectedDevices.contains(bd))
            {
                if (mScannedDevices.containsKey(bd))
                {
                    mScannedDevices.put(bd, SystemClock.elapsedRealtime() + DEFAULT_SCANNED_DEVICE_TIMEOUT);
                }
            }
            else // 该设备不再连接，通知丢失
            {
                log("connected device lost " + BluetoothDeviceUtil.deviceInfo(mCxt, bd));
                notifyDeviceLost(bd);
            }
        }
        // Rotate the sets. Example: prev {A,B} and current {B,C} report A lost, refresh B if
        // scanned, and leave prev {B,C} with current empty.
        mConnectedDevicesPrev.clear();
        mConnectedDevicesPrev.addAll(mConnectedDevices);
        mConnectedDevices.clear();
    }

    @SuppressLint("MissingPermission")
    private void startLeScanAndDiscovery()
    {
        if(null == mScanConfig)
        {
            return;
        }
        // BLE scanning happens only when filters exist; with neither BLE nor discovery enabled,
        // the round does only the connected-device work.
        boolean hasLeScanFilter = (null != mScanConfig.leScanFilters && !mScanConfig.leScanFilters.isEmpty());
        if(!hasLeScanFilter && !mScanConfig.enableDiscovery)
        {
            return; // 两个开关都没有，不需要扫描
        }
        long now = SystemClock.elapsedRealtime();
        // Throttle. Example: last scan at 10000 ms and now 14000 ms give delta 4000, so the scan
        // is skipped and a round is queued 3000 ms later.
        long delta = now - mPrevScanTime;
        if(delta < DEFAULT_SEARCH_INTERVAL)
        {
            // 距上次扫描不足搜索间隔，延后再扫
            mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, DEFAULT_SEARCH_INTERVAL - delta);
            return;
        }
        // The timestamp is taken before the adapter check, so the throttle applies even if nothing
        // is started.
        mPrevScanTime = now;
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        if(null == adapter)
        {
            return;
        }
        if(hasLeScanFilter)
        {
            BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            if (null != leScanner)
            {
                // The LE scan is not stopped between rounds, so restarting it with the same
                // callback can return SCAN_FAILED_ALREADY_STARTED, which handleScanFailed ignores.
                ScanSettings settings = new ScanSettings.Builder().setScanMode(mScanConfig.scanMode).build();
                leScanner.startScan(mScanConfig.leScanFilters, settings, this);
            }
        }
        if(mScanConfig.enableDiscovery)
        {
            // Classic discovery is started only when it is not already running; a failed start is
            // only logged.
            if(!adapter.isDiscovering())
            {
                if(!adapter.startDiscovery())
                {
                    loge("startDiscovery failed");
                }
            }
        }
    }

    // BluetoothScanner handler
    @Override
    public boolean handleMessage(Message msg)
    {
        // Clears queued duplicates of this message code so one delivery does the work of all of
        // them.
        mWorkHandler.removeMessages(msg.what);
        switch (msg.what)
        {
            case MSG_SEARCH_ROUND:
                runSearchRound();
                break;
            case MSG_CHECK_SCANNED_DEVICE_DEADLINE:
                checkDeviceDeadline();
                break;
        }
        return true;
    }

    // Bluetooth Scanner Callback
    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
        if (result == null)
        {
            return;
        }
        // Only first-match results are logged; every result is forwarded.
        if (callbackType == ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
        {
            log("onScanResult: " + BluetoothDeviceUtil.deviceInfo(mCxt, result.getDevice()));
        }
        // Results are handed to the worker thread, where the device map is kept.
        mWorkHandler.post(() -> handleScanResult(result.getDevice(), result));
    }

    @Override
    public void onScanFailed(int errorCode)
    {
        mWorkHandler.post(() -> handleScanFailed(errorCode));
    }

    // BluetoothState Change receiver
    @Override
    public boolean onBluetoothStateChanged(final int state, int prevState)
    {
        // The config is read on the worker thread, so the decision uses the state current when the
        // event is handled.
        mWorkHandler.post(() -> {
            ScanConfig cfg = mScanConfig;
            if (null == cfg)
            {
                return;
            }
            if (state == BluetoothAdapter.STATE_ON && prevState != BluetoothAdapter.STATE_ON)
            {
                // handleStopScan nulls mScanConfig, so handleStartScan with the saved cfg passes
                // its equality check and restarts with a new session, cleared maps, onScanStop and
                // onScanStart.
                handleStopScan();   // 蓝牙打开后，先停止当前扫描
                handleStartScan(cfg); // 再用原来的配置重新开始扫描
            }
            else if (state == BluetoothAdapter.STATE_OFF)
            {
                // 蓝牙关闭后，重新检测已连接设备，之前连接的设备通知丢失
                checkConnectedDevices();
            }
        });
        return false;
    }

    /**
     * 有设备连接上时，1秒后再进行一轮搜索
     */
    @Override
    public boolean onBluetoothConnectionStateChanged(int state, int prevState, BluetoothDevice bd)
    {
        // A new profile connection queues a round 1 s out; if another round is queued later, this
        // one runs first and removes it, pulling the round forward.
        if (state == BluetoothAdapter.STATE_CONNECTED && prevState != BluetoothAdapter.STATE_CONNECTED)
        {
            mWorkHandler.post(() -> {
                if (null != mScanConfig)
                {
                    mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, 1000);
                }
            });
        }
        return false;
    }

    @Override
    public boolean onBluetoothACLStateChanged(boolean connected, int err, BluetoothDevice bd)
    {
        // Keeps the interface's default behaviour for ACL changes.
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothACLStateChanged(connected, err, bd);
    }

    @Override
    public boolean onBluetoothBondStateChanged(int state, int prevState, BluetoothDevice bd)
    {
        // A newly bonded device queues another round 7 s out; whichever queued round fires first
        // runs and removes the rest.
        if(state == BluetoothDevice.BOND_BONDED && prevState != BluetoothDevice.BOND_BONDED)
        {
            mWorkHandler.post(() -> {
                if(null != mScanConfig)
                {
                    mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, DEFAULT_SEARCH_INTERVAL); // 接着扫描
                }
            });
        }
        return false;
    }

    @Override
    public boolean onBluetoothDiscoveryStateChanged(boolean started, boolean finished, BluetoothDevice device)
    {
        // Devices found by classic discovery go through the same path as LE results, but with a
        // null ScanResult.
        if(null != device)
        {
            mWorkHandler.post(() -> handleScanResult(device, null));
        }
        return false;
    }

    // 蓝牙扫描回调
    private void handleScanFailed(int err)
    {
        // The failure is logged even after a stop, but it triggers no action then.
        log("onScanFailed: " + err);
        if (null == mScanConfig)
        {
            return;
        }
        // The scan from an earlier round is still running, so there is nothing to restart.
        if (err == SCAN_FAILED_ALREADY_STARTED)
        {
            return; // 不要干预，不做任何操作
        }
        else if (err == SCAN_FAILED_SCANNING_TOO_FREQUENTLY)
        {
            // 扫描过于频繁
            mPrevScanTime = SystemClock.elapsedRealtime() + SCAN_TOO_FREQUENTLY_PUNISH;
            mWorkHandler.removeMessages(MSG_SEARCH_ROUND);
            mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, SCAN_TOO_FREQUENTLY_PUNISH);
        }
        else
        {
            // Any other failure is simply retried at the normal interval.
            mWorkHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROUND, DEFAULT_SEARCH_INTERVAL); // 其他情况正常过几秒后再扫即可
        }
    }

    private void handleScanResult(BluetoothDevice bd, ScanResult result)
    {
        // Results that arrive after a stop are dropped.
        if (null == mScanConfig || null == bd)
        {
            return;
        }
        notifyScanResult(bd, result);
        // Each sighting pushes the device's deadline 7 s past now.
        mScannedDevices.put(bd, SystemClock.elapsedRealtime() + DEFAULT_SCANNED_DEVICE_TIMEOUT);
        // Keeps only one deadline check queued at a time.
        if(!mWorkHandler.hasMessages(MSG_CHECK_SCANNED_DEVICE_DEADLINE))
        {
            mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_SCANNED_DEVICE_DEADLINE, CHECK_DEADLINE_INTERVAL);
        }
    }

    private void checkDeviceDeadline()
    {
        // With nothing tracked, the check chain ends; the next scan result starts it again.
        if(mScannedDevices.isEmpty())
        {
            return;
        }
        BluetoothAdapter adapter = BluetoothDeviceUtil.getAdapter(mCxt);
        // With the adapter missing or off, every tracked device is reported lost whatever its
        // deadline.
        boolean enabled = null != adapter && adapter.isEnabled();
        final long now = SystemClock.elapsedRealtime();
        // Iterates a copy of the entries so devices can be removed from the map during the loop.
        List<Map.Entry<BluetoothDevice, Long>> entries = new ArrayList<>(mScannedDevices.entrySet());
        for(Map.Entry<BluetoothDevice, Long> entry : entries)
        {
            if(entry.getValue() < now || !enabled)
            {
                mScannedDevices.remove(entry.getKey());
                log("scanned device lost " + BluetoothDeviceUtil.deviceInfo(mCxt, entry.getKey()));
                notifyDeviceLost(entry.getKey());
            }
        }
        // Reschedules only while devices remain to be watched.
        if(!mScannedDevices.isEmpty())
        {
            mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_SCANNED_DEVICE_DEADLINE, CHECK_DEADLINE_INTERVAL);
        }
    }

    /**
     * Each listener is called in its own try block, so one throwing listener does not stop the
     * others from being notified; the exception is only logged.
     */
    private void notifyEach(Consumer<ScanListener> consumer)
    {
        for(ScanListener listener : mListeners)
        {
            try
            {
                consumer.accept(listener);
            }
            catch (Exception e)
            {
                loge("notify listener error", e);
            }
        }
    }

    private void notifyScanStart()
    {
        notifyEach(l -> l.onScanStart());
    }

    private void notifyScanStop()
    {
        notifyEach(l -> l.onScanStop());
    }

    private void notifyConnectedDeviceFound(int profile, List<BluetoothDevice> devices)
    {
        notifyEach(l -> l.onConnectedDeviceFound(profile, devices));
    }

    private void notifyScanResult(BluetoothDevice device, ScanResult result)
    {
        notifyEach(l -> l.onScanResult(device, result));
    }

    private void notifyDeviceLost(BluetoothDevice device)
    {
        notifyEach(l -> l.onDeviceLost(device));
    }

    private void notifyScanError(ErrBody body)
    {
        // Every scan error is also written to the error log before listeners see it.
        loge("onScanError " + body.toString());
        notifyEach(l -> l.onScanError(body));
    }

    // IDefaultLogTool / BltErrors
    @Override
    public String getLogTag()
    {
        // Also used as the worker thread's name in the constructor.
        return "BluetoothScanner";
    }

    /**
     * The logging and error helpers below all delegate to the interfaces' default methods.
     */
    @Override
    public void enableLog(boolean enable)
    {
        IDefaultLogTool.super.enableLog(enable);
    }

    @Override
    public void enableLogToFile(Context context, boolean enable)
    {
        IDefaultLogTool.super.enableLogToFile(context, enable);
    }

    @Override
    public String errorCode2String(int code)
    {
        return BltErrors.super.errorCode2String(code);
    }

    @Override
    public String getCause(Throwable e)
    {
        return IDefaultLogTool.super.getCause(e);
    }

    @Override
    public ErrBody getErrorBody(Throwable e)
    {
        return IDefaultLogTool.super.getErrorBody(e);
    }

    @Override
    public String getErrorMsg(Throwable e)
    {
        return IDefaultLogTool.super.getErrorMsg(e);
    }

    @Override
    public String getThrowableStr(Throwable e)
    {
        return IDefaultLogTool.super.getThrowableStr(e);
    }

    @Override
    public void log(String msg)
    {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(String msg)
    {
        IDefaultLogTool.super.loge(msg);
    }

    @Override
    public void loge(String msg, Throwable e)
    {
        IDefaultLogTool.super.loge(msg, e);
    }

    @Override
    public void loge(Throwable e)
    {
        IDefaultLogTool.super.loge(e);
    }

    @Override
    public void writeCrashLogToFile(Context context, Throwable e)
    {
        IDefaultLogTool.super.writeCrashLogToFile(context, e);
    }

    /**
     * 扫描配置，通过 {@link ScanConfigBuilder} 获取实例
     */
    public static class ScanConfig
    {
        /** 是否通过蓝牙搜索设备，两种搜索方式是独立的扫描 */
        public final boolean enableDiscovery;
        /**
         * BLE（低功耗） 设备扫描过滤器，
         * 两种搜索方式是独立的扫描 */
        public final List<ScanFilter> leScanFilters;
        /** 要查询的蓝牙设备已连接的profile，例如 {@link android.bluetooth.BluetoothProfile#HEADSET} 等 */
        public final List<Integer> connectedProfiles;
        /** 扫描模式，具体参考 {@link ScanSettings} */
        public final int scanMode;

        /**
         * Value equality lets handleStartScan treat a config with the same switches, filter list,
         * profile list and mode as already running.
         */
        @Override
        public boolean equals(@Nullable Object obj)
        {
            if(obj instanceof ScanConfig)
            {
                ScanConfig other = (ScanConfig) obj;
                return this.enableDiscovery == other.enableDiscovery
                        && Objects.equals(this.leScanFilters, other.leScanFilters)
                        && Objects.equals(this.connectedProfiles, other.connectedProfiles)
                        && this.scanMode == other.scanMode;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // Hashes the same fields that equals compares.
            return Objects.hash(enableDiscovery, leScanFilters, connectedProfiles, scanMode);
        }

        @NonNull
        @Override
        public String toString()
        {
            // Prints only the number of BLE filters, not the filters themselves.
            return "ScanConfig{" +
                    "enableDiscovery=" + enableDiscovery +
                    ", leScanFilters=" + (leScanFilters == null ? 0 : leScanFilters.size()) +
                    ", connectedProfiles=" + connectedProfiles +
                    ", scanMode=" + scanMode +
                    '}';
        }

        private ScanConfig(ScanConfigBuilder builder)
        {
            this.enableDiscovery = builder.enableDiscovery;
            // The builder's sets are copied into unmodifiable lists, so later builder calls cannot
            // change a built config; null stays null and means that feature is off.
            this.leScanFilters = (null == builder.leScanFilters) ? null :
                    Collections.unmodifiableList(new ArrayList<>(builder.leScanFilters));
            this.connectedProfiles = (null != builder.connectedProfiles)
                    ? Collections.unmodifiableList(new ArrayList<>(builder.connectedProfiles)) : null;
            this.scanMode = builder.scanMode;
        }
    }

    /**
     * 构造 ScanConfig
     */
    public static class ScanConfigBuilder
    {
        /**
         * Defaults: no discovery, no BLE filters (so no BLE scan), no profile queries, low-power
         * scan mode.
         */
        private boolean enableDiscovery = false;
        private Set<ScanFilter> leScanFilters = null;
        private Set<Integer> connectedProfiles = null;
        private int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;

        /**
         * 设置是否通过蓝牙经典方式搜索设备
         *
         * @param enable true为通过蓝牙搜索，默认false
         * @return ScanConfigBuilder
         */
        public ScanConfigBuilder enableDiscovery(boolean enable)
        {
            this.enableDiscovery = enable;
            return this;
        }

        /**
         * 添加 BLE 设备扫描过滤器，具体规则请参考 {@link ScanFilter}，没有过滤器时不进行 BLE 扫描
         *
         * @param filter  过滤
         * @param filters 可变参数过滤
         * @return ScanConfigBuilder
         */
        public ScanConfigBuilder addScanFilter(ScanFilter filter, ScanFilter... filters)
        {
            // The set is created on first use; filters that are equal collapse into one entry.
            Set<ScanFilter> filterSet = this.leScanFilters;
            if (null == filterSet)
            {
                filterSet = new HashSet<>();
            }
            this.leScanFilters = filterSet;
            this.leScanFilters.add(filter);
            if (null != filters && filters.length > 0)
            {
                this.leScanFilters.addAll(Arrays.asList(filters));
            }
            return this;
        }

        /**
         * 设置扫描模式，例如：{@link ScanSettings#SCAN_MODE_LOW_POWER} 等，具体的预计效果
         * 可以去 {@link ScanSettings} 查看，默认 {@link ScanSettings#SCAN_MODE_LOW_POWER}
         *
         * @param mode 扫描模式
         * @return ScanConfigBuilder
         */
        public ScanConfigBuilder scanMode(int mode)
        {
            this.scanMode = mode;
            return this;
        }

        /**
         * 添加当前已连接的profile查询，如果无设备连接将不会通知
         *
         * @param profile  HEADSET等
         * @param profiles 可变参数
         * @return ScanConfigBuilder
         */
        public ScanConfigBuilder addProfiles(Integer profile, Integer... profiles)
        {
            // Duplicate profile ids collapse; null or non-positive ids are accepted here and
            // skipped later by queryConnectedDevices.
            Set<Integer> profileSet = this.connectedProfiles;
            if (null == profileSet)
            {
                profileSet = new HashSet<>();
            }
            this.connectedProfiles = profileSet;
            this.connectedProfiles.add(profile);
            if (null != profiles && profiles.length > 0)
            {
                this.connectedProfiles.addAll(Arrays.asList(profiles));
            }
            return this;
        }

        /**
         * 构造 ScanConfig
         *
         * @return ScanConfig
         */
        public ScanConfig build()
        {
            // build can be called more than once; each call snapshots the builder's current state.
            return new ScanConfig(this);
        }
    }

    /**
     * 设备扫描监听器，主要关注扫描到的设备
     */
    public interface ScanListener
    {
        /**
         * 开始搜索，此方法在扫描开始时调用<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         */
        void onScanStart();

        /**
         * 停止搜索，调用 {@link BluetoothScanner#stopScan()} 或以新配置重新开始扫描时被调用<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         */
        void onScanStop();

        /**
         * 扫描到设备，某些设备会频繁的调用此方法，注意不要实现得太耗时，避免卡导致后续的扫描回调
         * 迟迟得不到处理<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         *
         * @param device BluetoothDevice 设备对象
         * @param result ScanResult 扫描结果，某些情况下为空
         */
        void onScanResult(BluetoothDevice device, ScanResult result);

        /**
         * 设备丢失，该设备超时没有更新结果或不再连接，就认为该设备已经移除了<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         *
         * @param device BluetoothDevice 被移除的设备
         */
        void onDeviceLost(BluetoothDevice device);

        /**
         * 查询到的已连接profile设备<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         *
         * @param profile {@link android.bluetooth.BluetoothProfile#HEADSET} 等
         * @param devices 某个 profile 搜到的蓝牙设备
         */
        void onConnectedDeviceFound(int profile, List<BluetoothDevice> devices);

        /**
         * 扫描错误，蓝牙状态或权限检查不通过时调用，之后仍会继续下一轮扫描<br>
         * <br>
         * <b>注意：此方法处于扫描线程中，切勿处理较长时间的任务</b>
         *
         * @param errBody {@link link.zhidou.zdlibrary.bean.ErrBody} 错误信息
         */
        void onScanError(ErrBody errBody);
    }
}
