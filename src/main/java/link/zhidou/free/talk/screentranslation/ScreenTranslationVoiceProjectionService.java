/*
 * Keeps a service in the foreground with a low-importance, ongoing notification whose tap reopens
 * the launcher activity, declared as media projection on Android Q and later.
 * startForegroundNotification runs from onCreate, onStartCommand and onBind, so the service
 * promotes itself however it is reached. Binding returns a LocalBinder that hands same-process
 * callers the service instance. If building or starting the notification throws, the error is
 * logged and the service stops itself.
 */
package link.zhidou.free.talk.screentranslation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ui.activity.SplashActivity;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

public class ScreenTranslationVoiceProjectionService extends Service implements IDefaultLogTool {

    /**
     * The id doubles as the channel's visible name; the channel is created at IMPORTANCE_LOW so
     * the notification appears without sound.
     */
    public static final String CHANNEL_ID = "screen_translation_voice_projection";
    /**
     * A fixed id means each repeated startForeground call replaces the same notification rather
     * than adding another.
     */
    public static final int NOTIFICATION_ID = 11188;

    public final void startForegroundNotification() {
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel is created only when absent, because this method runs on every create,
            // bind and start.
            if(notificationManager!=null&&notificationManager.getNotificationChannel(CHANNEL_ID)==null){
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            }
        }
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder=new Notification.Builder(getApplicationContext(),CHANNEL_ID);
        }else{
            builder=new Notification.Builder(getApplicationContext());
        }
        try {
            Intent mainIntent=new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setClass(this, SplashActivity.class);
            // NEW_TASK is needed because the launch comes from outside an activity;
            // RESET_TASK_IF_NEEDED brings the app's task back to its launch state.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contextIntent;
            // From Android S a PendingIntent must state its mutability; CANCEL_CURRENT replaces
            // any earlier pending intent with request code 0, so the newest one is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contextIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                contextIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            builder.setContentIntent(contextIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis());
            Notification notification=builder.build();
            // The ongoing flag stops the user from swiping the notification away while the service
            // runs.
            notification.flags|=Notification.FLAG_ONGOING_EVENT;
            // From Android Q a foreground service using MediaProjection must pass that service
            // type here; earlier versions take no type argument.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            }else{
                this.startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            LogUtils.e(getLogTag(),e);
            // Stopping here keeps the service from lingering in the background after it failed to
            // become foreground.
            stopSelf();
        }
    }

    @Override
    public String getLogTag() {
        return "ScrTransVoiceProjSvc";
    }

    @Override
    public IBinder onBind(Intent intent) {
        startForegroundNotification();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // If the system kills the service, it is not recreated until something starts or binds it
        // again.
        return START_NOT_STICKY;
    }

    public final IBinder binder = new LocalBinder();

    /**
     * Returns the service object itself, so it works only for callers in the same process.
     */
    public class LocalBinder extends Binder{
        public ScreenTranslationVoiceProjectionService getService(){
            return ScreenTranslationVoiceProjectionService.this;
        }
    }

}
