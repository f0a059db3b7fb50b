package link.zhidou.free.talk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * The device serial is its Bluetooth address without separators, in upper case:
     * "aa:bb:cc:dd:ee:ff" gives "AABBCCDDEEFF".
     */
    public static String mac2Sn(String mac) {
        return mac == null ? null : mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    /**
     * True when the text holds nothing but punctuation, symbols and white space, e.g. "。" or
     * "?!".
     */
    public static boolean isPunctuation(String text) {
        return text != null && text.matches("[\\p{P}\\p{S}\\s]+");
    }

    /**
     * Default name of a saved simultaneous-interpretation session, from the current time, e.g.
     * "SI_20240101_120000".
     */
    public static String getSimultaneousInterpretationFileName() {
        return "SI_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Whether WeChat is installed.
     */
    public static boolean isWeChatInstall(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * Whether Alipay is installed.
     */
    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
