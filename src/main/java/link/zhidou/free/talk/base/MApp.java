/*
 * Application class that holds app-wide static state, such as call and room flags, tokens, page
 * markers and login responses, shared across screens. It also lazily creates the single
 * DeviceDelegate that activities reach through getDeviceDelegate. Startup turns on file logging,
 * installs an RxJava error handler, checks the app signature and sets up audio, with data and crop
 * setup done only in the host process.
 */
package link.zhidou.free.talk.base;

import io.agora.rtm.RtmClient;

import link.zhidou.app.base.BaseApp;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.InfoBean;
import link.zhidou.appdata.bean.RttTokensBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ble.DeviceDelegate;
import link.zhidou.secret.SecretProvider;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.process.ProcessUtil;
import link.zhidou.zdlibrary.sco.AudioControl;

import io.reactivex.plugins.RxJavaPlugins;

public class MApp extends BaseApp {

    public static boolean isBluetoothStateOn;

    public static final int AUDIO_INVITATION = 2;
    public static final int VIDEO_INVITATION = 1;
    public static boolean isJoinRtmChannel = false;
    public static RttTokensBean rttTokensBean;
    public static String rtcToken;
    public static RtmClient rtmClient;
    public static boolean isRtmLogin = false;
    public static boolean huaweiForeground = false;
    public static final int AUDIO_ROOM = 4;
    public static final int VIDEO_ROOM = 3;
    public static final int VOICE_PAGE = 2;
    public static final int VIDEO_PAGE = 1;
    public static final int DEFAULT_TYPE = -1;
    public static int currentPage;
    public static String deviceId;
    public static DeviceLoginResp deviceLoginResp;
    public static DeviceLoginResp mDeviceLoginResp;

    public static boolean isSubscribe = false;

    public static InfoBean infoBean;
    public static int HOME_PAGE;

    private static DeviceDelegate mDeviceDelegate;

    public static int PAGE_RECORD = DEFAULT_TYPE;

    /**
     * Casts the application instance held by BaseApp, so it is valid only after that instance has
     * been set.
     */
    public static MApp get() {
        return (MApp) sApplication;
    }

    /**
     * Creates the delegate on first use and calls tryInit on every access, returning whatever
     * tryInit returns.
     */
    public static DeviceDelegate getDeviceDelegate() {
        if (null == mDeviceDelegate) {
            mDeviceDelegate = new DeviceDelegate();
        }

        return mDeviceDelegate.tryInit();
    }

    private void setRxJavaExceptionHandler() {
        // RxJava errors that reach no subscriber are printed and logged rather than passed to the
        // default handling.
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
            LogUtils.e("\n\n\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193 rxJavaCrash \u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\n");
            LogUtils.e(throwable);
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is enabled before anything else so failures in the later steps reach the log
        // file.
        LogUtils.enableLogToFile(this, true);
        setRxJavaExceptionHandler();

        // A failed signature check throws and stops application startup.
        if (!SecretProvider.checkSignature(this)) {
            throw new RuntimeException("Signature CRASH!!!");
        }

        AudioControl.init(this);

        // Data manager and crop setting are set up only in the host process, not in other
        // processes of the app.
        if (ProcessUtil.isHostProcess(this)) {
            DataManager.from(this);
            DeviceConsts.BelreRiaConsts.setEnableShowCrop(this, false, 0, null);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The delegate is released only if it was ever created.
        if (null != mDeviceDelegate) {
            mDeviceDelegate.release();
        }
    }
}
