/*
 * Keeps the app in the foreground with an ongoing notification that opens SplashActivity.
 * onCreate, onBind and onStartCommand each call foreground(). On API 26+, foreground() first
 * creates a notification channel if none exists, then calls startForeground. Binding returns one
 * binder object per service instance, created on first bind and dropped in onDestroy.
 */
package link.zhidou.free.talk.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ui.activity.SplashActivity;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.log.IDefaultLogTool;

public class DeviceMediaProjectionService extends Service implements IDefaultLogTool {
    private NotificationManager mNm;
    private Context mCxt;
    private DeviceMediaProjectionServiceBinder mBinder;

    /**
     * Safe to call repeatedly: the channel, whose id and name are the log tag, is created only
     * when missing, and each startForeground uses the same notification id, replacing the earlier
     * notification. Exceptions are printed and logged, not rethrown.
     */
    private void foreground() {
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // mNm must already be set, which onCreate does before its own call here.
            NotificationChannel channel = mNm.getNotificationChannel(getLogTag());
            if (channel == null) {
                channel = new NotificationChannel(getLogTag(),
                        getLogTag(), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNm.createNotificationChannel(channel);
            }
            notificationBuilder = new Notification.Builder(getApplicationContext(),
                    getLogTag());
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        try {
            Intent nfIntent = new Intent(Intent.ACTION_MAIN);
            nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            nfIntent.setClass(mCxt, SplashActivity.class);
            nfIntent.
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
            // there and left off on older versions.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent for this request code 0 and
            // intent before creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(mCxt, 0, nfIntent, flags | PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent) // 设置PendingIntent
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                    .setContentTitle(getResources().getString(R.string.app_name)) // 设置下拉列表里的标题
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                    .setContentText(getResources().getString(R.string.app_name)) // 设置上下文内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

            Notification notification = notificationBuilder.build();
            // FLAG_ONGOING_EVENT marks the notification as ongoing so the user cannot clear it.
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            startForeground(11187, notification);
            log("startForeground");
        } catch (Exception e) {
            e.printStackTrace();
            log("startForeground error : " + e.toString());
        }
    }

    public class DeviceMediaProjectionServiceBinder extends Binder {
        public void setData(int resultCode, Intent data) {
        }
    }

    @Override
    public String getLogTag() {
        return "MediaProjectionService";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context, used for the launch intent and PendingIntent so they do not hold
        // this service.
        mCxt = getApplicationContext();
        mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        foreground();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        // Created lazily, then reused for every bind until onDestroy clears it.
        if (mBinder == null) {
            mBinder = new DeviceMediaProjectionServiceBinder();
        }
        foreground();
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        foreground();
        // Returns Service's default start mode for this intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binder; a later instance creates its own in onBind.
        mBinder = null;
    }

    //////////////////////
    // LogDelegate
    // /////////////////

    @Override
    public void enableLog(boolean enable) {
        IDefaultLogTool.super.enableLog(enable);
    }

    @Override
    public void writeCrashLogToFile(Context cxt, Throwable throwable) {
        IDefaultLogTool.super.writeCrashLogToFile(cxt, throwable);
    }

    @Override
    public void enableLogToFile(Context cxt, boolean writeToFile) {
        IDefaultLogTool.super.enableLogToFile(cxt, writeToFile);
    }

    @Override
    public void log(String msg) {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(String msg) {
        IDefaultLogTool.super.loge(msg);
    }

    @Override
    public void loge(Throwable throwable) {
        IDefaultLogTool.super.loge(throwable);
    }

    @Override
    public void loge(String msg, Throwable err) {
        IDefaultLogTool.super.loge(msg, err);
    }

    @Override
    public String getErrorMsg(Throwable throwable) {
        return IDefaultLogTool.super.getErrorMsg(throwable);
    }

    @Override
    public String getCause(Throwable throwable) {
        return IDefaultLogTool.super.getCause(throwable);
    }

    @Override
    public String getThrowableStr(Throwable throwable) {
        return IDefaultLogTool.super.getThrowableStr(throwable);
    }

    @Override
    public ErrBody getErrorBody(Throwable throwable) {
        return IDefaultLogTool.super.getErrorBody(throwable);
    }
}
