package link.zhidou.zdlibrary.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import link.zhidou.app.base.BaseApp;

/**
 * Facts about this build of the app.
 */
public class DeviceInfos {
    /**
     * Manifest meta-data naming the store the build is published in.
     */
    public static final String META_TRANSLATOR_CHANNEL = "TRANSLATOR_CHANNEL";

    /**
     * The store channel of this build (e.g. "google", "doudou", "huawei"); "google" when the
     * manifest names none.
     */
    public static String getTranslatorChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = meta == null ? null : meta.getString(META_TRANSLATOR_CHANNEL);
            return channel == null || channel.isEmpty() ? "google" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "google";
        }
    }

    /**
     * True for the Huawei and Honor stores.
     */
    public static boolean isTranslatorChannelHuaweiOrHonor(Context context) {
        String channel = getTranslatorChannel(context);
        return "huawei".equalsIgnoreCase(channel) || "honor".equalsIgnoreCase(channel);
    }

    /**
     * True for a debuggable build.
     */
    public static boolean isDebug() {
        Context context = BaseApp.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
