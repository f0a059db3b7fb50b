/*
 * Runs the Bluetooth connection service for the single "kb" channel, building its connection,
 * protocol and server login on top of ConnectionManagerService. A static cache keeps one protocol
 * per channel until onDestroy clears it. Reconnection is limited to the device remembered in
 * PrevDevicePrefs. ProtocolKB calls back into foreground() through foregroundCaller, which posts
 * an ongoing notification and promotes the service to the foreground once permissions allow.
 * loginFailedCreate turns a failed login into a DeviceLoginResp whose message encodes the kind of
 * failure.
 */
package link.zhidou.free.talk.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import app.device.PrevDevicePrefs;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import io.reactivex.Single;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.appdata.CacheStrategy;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.ErrBody;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ui.activity.SplashActivity;
import link.zhidou.zdlibrary.bean.BaseBean;
import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.device.Connection;
import link.zhidou.zdlibrary.blt.device.ConnectionDual;
import link.zhidou.zdlibrary.blt.device.ConnectionManagerService;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.blt.device.Protocol;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdlibrary.permission.PermissionUtils;

import retrofit2.HttpException;

public class DeviceCtrlService extends ConnectionManagerService<DeviceLoginResp> {

    private NotificationManager mNm;

    /**
     * Static, so protocol instances outlive a single connection; onDestroy empties it so a later
     * service instance builds fresh ones.
     */
    private static final Map<String, Protocol<? extends Connection>> sProtocols = new HashMap<>();

    /**
     * Only "kb" is known: an unknown channel returns null and is not cached, and a null channel
     * throws NullPointerException from the string switch.
     */
    public static Protocol<? extends Connection> getProtocol(String channel) {
        Protocol<? extends Connection> protocol = sProtocols.get(channel);
        if (protocol != null) {
            return protocol;
        }
        switch (channel) {
            case "kb": {
                protocol = new ProtocolKB(MApp.get(), channel);
                break;
            }
            default:
                return null;
        }
        sProtocols.put(channel, protocol);
        return protocol;
    }

    @Override
    public Map<String, Connection> createConnections(OnDeviceStateCallback onDeviceStateCallback) {
        Map<String, Connection> connections = new HashMap<>();
        // The cast relies on getProtocol("kb") always producing a ProtocolKB; the connection also
        // receives this service's login, login-failure and foreground callbacks, so their
        // signatures must keep matching ConnectionDual.
        connections.put("kb", new ConnectionDual(mCxt, "kb",
                ((ProtocolKB) getProtocol("kb")).setForegroundCaller(this::foregroundCaller),
                onDeviceStateCallback, this::loginFailedCreate, this::loginDevice, true));
        return connections;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sProtocols.clear();
    }

    @Override
    public Single<DeviceLoginResp> loginDevice(Context context, String channel, BluetoothDevice device) {
        // Asks the server to log in with the device's address and display name; NETWORK_PRIOR
        // tries the network before cached data.
        return DataManager.from(context).deviceLogin(channel, BluetoothDeviceUtil.getDeviceAddress(device),
                BluetoothDeviceUtil.getDeviceName(MApp.get(), device), CacheStrategy.NETWORK_PRIOR);
    }

    @Override
    public Single<BluetoothDevice> preferDevice(Context context, String channel, List<BluetoothDevice> devices) {
        return Single.create((emitter) -> {
            ValuePair<String, BluetoothDevice> prevDevice = PrevDevicePrefs.getPrevConnectedDevice(mCxt);
            if (prevDevice == null) {
                emitter.onSuccess(null);
                return;
            }

            // BluetoothDevice.equals compares hardware addresses, so a rediscovered instance of
            // the remembered device still matches.
            for (BluetoothDevice device : devices) {
                if (device.equals(prevDevice.v2)) {
                    emitter.onSuccess(device);
                    return;
                }
            }

            emitter.onSuccess(null);
        });
    }

    @Override
    public boolean isScanResultConnectable(Context cxt, String channel, BluetoothDevice device, ScanResult scanResult) {
        // With no remembered device nothing is connectable, so scanning alone never pairs a new
        // device here.
        ValuePair<String, BluetoothDevice> prevDevice = PrevDevicePrefs.getPrevConnectedDevice(mCxt);
        if (prevDevice != null) {
            return prevDevice.v2.equals(device);
        }
        return false;
    }

    @Override
    public void foreground() {
        // Huawei/Honor channels only go to the foreground once allowed
        if(DeviceInfos.isTranslatorChannelHuaweiOrHonor(MApp.get()) && ! MApp.huaweiForeground){
            return;
        }

        // Both checks must fail to return early: holding either the record or the Bluetooth
        // permission is enough to continue.
        if (!PermissionUtils.hasPermissions(BaseApp.getContext(), IPermission.PERMISSION_RECORD)
                && !PermissionUtils.hasPermissions(BaseApp.getContext(), IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and name are the package name; it is created only once, and later
            // calls reuse it.
            if (mNm.getNotificationChannel(getPackageName()) == null) {
                NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNm.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(getApplicationContext(), getPackageName());
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(mCxt, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            // Android 12 and later require a mutability flag on every PendingIntent, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(mCxt, 0, intent, flag);
            builder.setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_blue))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher_blue)
                    .setContentText(getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            notification.flags = notification.flags|Notification.FLAG_ONGOING_EVENT; // 清除所有时不会误删除
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The foreground service type is built from the permissions held, e.g. with record
                // permission only it is microphone alone; the fixed notification id makes repeated
                // calls update the same notification.
                startForeground(11186, notification,
                        (PermissionUtils.hasPermissions(BaseApp.getContext(), IPermission.PERMISSION_RECORD) ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0) |
                        (PermissionUtils.hasPermissions(BaseApp.getContext(), IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION) ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE: 0));
            } else {
                startForeground(11186, notification);
            }
            log("startForeground done");
        } catch (Exception e) {
            // Failures, such as the system refusing foreground promotion, are logged rather than
            // thrown, so the service continues in the background.
            loge("startForeground error : ", e);
        }
    }

    /**
     * Adapts foreground() to ProtocolKB's callback type; it reports true even when foreground()
     * returned early.
     */
    private Boolean foregroundCaller() {
        foreground();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // foreground() dereferences mNm on Android 8 and later, so it must not run before
        // onCreate.
        mNm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public DeviceLoginResp loginFailedCreate(Context context, Integer retCode, String channel, Throwable e) {
        DeviceLoginResp resp = new DeviceLoginResp();
        // The numeric return code is always copied into errCode, whatever the exception.
        resp.setErrCode(String.valueOf(retCode));

        String prefix = mCxt.getResources().getString(R.string.common_device_login_failure);

        if (e == null) {
            resp.setErrMsg(prefix + " - " + retCode);
            return resp;
        }

        // The number of trailing dots tells the network failure apart, from one for a timeout up
        // to five for any other IOException.
        if (e instanceof SocketTimeoutException) {
            resp.setErrMsg(prefix + " - " + mCxt.getResources().getString(R.string.common_error_network) + ".");
            return resp;
        } else if (e instanceof UnknownHostException) {
            resp.setErrMsg(prefix + " - " + mCxt.getResources().getString(R.string.common_error_network) + "..");
            return resp;
        } else if (e instanceof SSLHandshakeException) {
            resp.setErrMsg(prefix + " - " + mCxt.getResources().getString(R.string.common_error_network) + "...");
            return resp;
        } else if (e instanceof ConnectException) {
            resp.setErrMsg(prefix + " - " + mCxt.getResources().getString(R.string.common_error_network) + "....");
            return resp;
        } else if (e instanceof IOException) {
            resp.setErrMsg(prefix + " - " + mCxt.getResources().getString(R.string.common_error_network) + ".....");
            return resp;
        } else if (e instanceof HttpException) {
            HttpException he = (HttpException)e;
            if (he.response() != null && he.response().errorBody() != null) {
                try {
                    ErrBody error = BaseBean.fromJson(he.response().errorBody().string(), ErrBody.class);
                    // INVALID_DEVICE, in any case, gives the plain unauthorized message; other
                    // server codes are appended to it, and any exception while reading or parsing
                    // the body falls back to the bare prefix.
                    if (error.getErrCode().equalsIgnoreCase("INVALID_DEVICE")) {
                        resp.setErrMsg(getResources().getString(R.string.device_unauthorized));
                        return resp;
                    } else {
                        resp.setErrMsg(getResources().getString(R.string.device_unauthorized) + " - " + error.getErrCode());
                        return resp;
                    }
                } catch (Exception e1) {
                    resp.setErrMsg(prefix);
                    return resp;
                }
            }
        }

        // Reached by other exceptions and by an HttpException without an error body, e.g. a
        // RuntimeException with no message yields "prefix - RuntimeException".
        String ptail;
        String detail = e.getLocalizedMessage();
        if (TextUtils.isEmpty(detail)) {
            ptail = e.getClass().getSimpleName();
        } else {
            ptail = detail;
        }

        resp.setErrMsg(prefix + " - " + ptail);
        return resp;
    }
}
