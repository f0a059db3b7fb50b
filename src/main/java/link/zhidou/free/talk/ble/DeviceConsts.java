/*
 * Collects channel names, preference keys and key-code constants used by the device translation
 * feature, and reads the current channel from the "kb" device login result. The nested
 * BelreRiaConsts stores display and translation switches in shared preferences through SPUtils.
 * Most of its setters then send an ACTION_BLT_TRANS_SETTINGS broadcast so that listeners can
 * reread the settings, while the locale, float text mode and rotate setters only write.
 * fromatDeviceOutputString combines those switches to decide which text the device shows.
 * KeyConsts compares incoming key codes against two fixed values.
 */
package link.zhidou.free.talk.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.pref.SPUtils;

public class DeviceConsts {
    public static String CHANNEL_LYXF_IMAGE_TRANS = "LYXF_IMAGE_TRANS";
    public static String CHANNEL_LYXF_VIDEO_TRANS = "LYXF_VIDEO_TRANS";
    public static String CHANNEL_LYXF_COMMON = "LYXF_COMMON";
    public static String CHANNEL_RECORD = "RECORD";
    public static String CHANNEL_UG = "ZDKJ";
    public static String CHANNEL_UG_ALL = "ALL_ZDKJ";
    public static String CHANNEL_WONDER_TALKIE = "WONDER_TALKIE";
    public static String CHANNEL_AUTO_LANG_RECO = "AUTO_LANG_RECO";

    /**
     * With translation off returns the original text alone; with translate-only display on and a
     * non-empty translation returns the translation alone; otherwise, including when the
     * translation is empty, returns "trans (orig) ".
     */
    public static String fromatDeviceOutputString(Context cxt, String orig, String trans) {
        if (!BelreRiaConsts.isEnableTrans(cxt)) {
            return orig;
        } else {
            if (BelreRiaConsts.isEnableShowTransOnly(cxt)) {
                if (!TextUtils.isEmpty(trans)) {
                    return trans;
                }
            }
            return trans + " (" + orig + ") ";
        }
    }

    public static boolean isForUG() {
        // Plain substring test, so both "ZDKJ" and "ALL_ZDKJ" count as this channel.
        return getChannel().contains(CHANNEL_UG);
    }

    public static boolean isForUGAll() {
        // Needs both substrings, e.g. "ALL_ZDKJ" gives true while "ZDKJ" gives false.
        return isForUG() && getChannel().contains("ALL");
    }

    /**
     * @return Empty String without Null
     */
    public static String getChannel() {
        // Reads the channel from the stored login result of the "kb" connection; with no login
        // yet, or a null or empty channel, the method returns "" so the contains() checks above
        // cannot throw.
        DeviceLoginResp result = MApp.getDeviceDelegate().getLoginResult("kb");
        String channel = result == null ? null : result.getChannel();

        if(TextUtils.isEmpty(channel)){
            return "";
        }
        return channel;
    }

    public static final String CLIP_NAME = "FreeTalkTranslation";

    public final static int DEVICE_TYPE_LY_TRANS = 5;

    /**
     * Every getter falls back to a default when the key was never written: translation defaults
     * on, every other switch defaults off, the float text mode defaults to 0 and the display
     * locale to en.
     */
    public static class BelreRiaConsts {
        private static final String PREF_ENABLE_TRANS = "PREF_ENABLE_TRANS";
        private static final String PREF_ENABLE_TTS = "PREF_ENABLE_TTS";
        private static final String PREF_ENABLE_SHOW_PIP = "PREF_ENABLE_SHOW_PIP";
        private static final String PREF_ENABLE_SHOW_CROP = "PREF_ENABLE_SHOW_Crop";
        private static final String PREF_ENABLE_SHOW_TRANS_ONLY = "PREF_ENABLE_SHOW_TRANS_ONLY";
        private static final String PREF_ENABLE_SHOW_FLOAT = "PREF_ENABLE_SHOW_FLOAT";
        /**
         * The stored key string differs from the constant's name; changing either string would
         * orphan values already saved under the old key.
         */
        private static final String PREF_FLOAT_CONTENT_TEXT_MODE = "PREF_ENABLE_SHOW_FLOAT_ORIG";
        private static final String PREF_SWITCH_DISPLAY_LOCALE = "PREF_SWITCH_DISPLAY_LOCALE";
        public static final String PREF_BLT_ORIG_LANG = "PREF_BLT_ORIG_LANG";
        public static final String PREF_BLT_TRANS_LANG = "PREF_BLT_TRANS_LANG";

        public final static String ACTION_BLT_TRANS_SETTINGS = "ACTION_BLT_TRANS_SETTINGS";
        /**
         * Extra key whose value tells receivers which setting a broadcast concerns; only
         * setEnableShowCrop sets it.
         */
        public final static String EXTRA_KEY = ACTION_BLT_TRANS_SETTINGS + "_EXTRA_KEY";

        public static boolean isEnableTrans(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_TRANS, true);
        }

        public static boolean isEnableTts(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_TTS, false);
        }

        public static boolean isEnableShowPip(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_SHOW_PIP, false);
        }

        public static boolean isEnableShowTransOnly(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_SHOW_TRANS_ONLY, false);
        }

        public static boolean isEnableShowFloat(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_SHOW_FLOAT, false);
        }

        public static boolean isEnableShowCrop(Context context) {
            return SPUtils.getBoolean(context, PREF_ENABLE_SHOW_CROP, false);
        }

        public static SysLocale getSwitchDisplayLocale(Context context) {
            String de = SPUtils.getString(context, PREF_SWITCH_DISPLAY_LOCALE, SysLocale.en.name());
            // valueOf throws IllegalArgumentException if the stored string is not a SysLocale
            // name, so only names written by setSwitchDisplayLocale should be stored here.
            return SysLocale.valueOf(de);
        }

        private static final String EXTRA_RESULT_CODE = "resultCode";
        private static final String EXTRA_DATA = "data";

        public static void setEnableTrans(Context context, boolean enableTrans) {
            SPUtils.putBoolean(context, PREF_ENABLE_TRANS, enableTrans);

            // The broadcast carries no extras, so receivers must reread the preferences to learn
            // the new values.
            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            context.sendBroadcast(intent);
        }

        public static void setEnableTts(Context context, boolean enableTts) {
            SPUtils.putBoolean(context, PREF_ENABLE_TTS, enableTts);

            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            context.sendBroadcast(intent);
        }

        public static void setEnableShowPip(Context context, boolean enableShowPip) {
            SPUtils.putBoolean(context, PREF_ENABLE_SHOW_PIP, enableShowPip);

            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            context.sendBroadcast(intent);
        }

        public static void setEnableShowFloat(Context context, boolean enableShowFloat) {
            SPUtils.putBoolean(context, PREF_ENABLE_SHOW_FLOAT, enableShowFloat);
            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            context.sendBroadcast(intent);
        }

        public static void setEnableShowCrop(Context context, boolean enableShowCrop, int resultCode, Intent data) {
            // Stores true only if the caller asked for it, the activity result was RESULT_OK and
            // result data came back; a cancelled request is stored as false even when
            // enableShowCrop is true.
            boolean enable = enableShowCrop && resultCode == Activity.RESULT_OK && data != null;
            SPUtils.putBoolean(context, PREF_ENABLE_SHOW_CROP, enable);
            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            // Limits delivery to receivers inside this app package, unlike the other setters'
            // broadcasts.
            intent.setPackage(context.getPackageName());
            if (enable) {
                // The result code and data Intent are attached only when enabling, so receivers
                // find them only on the enable path.
                intent.putExtra(EXTRA_RESULT_CODE, resultCode);
                intent.putExtra(EXTRA_DATA, data);
            }
            intent.putExtra(EXTRA_KEY, PREF_ENABLE_SHOW_CROP);
            context.sendBroadcast(intent);
        }

        public static boolean isIntentFromShowCrop(Intent intent) {
            // Null-safe test that lets a receiver of ACTION_BLT_TRANS_SETTINGS tell this crop
            // broadcast apart from the extras-free ones.
            return intent != null && PREF_ENABLE_SHOW_CROP.equals(intent.getStringExtra(EXTRA_KEY));
        }

        public static void setEnableShowTransOnly(Context context, boolean enableShowTransOnly) {
            SPUtils.putBoolean(context, PREF_ENABLE_SHOW_TRANS_ONLY, enableShowTransOnly);

            Intent intent = new Intent(ACTION_BLT_TRANS_SETTINGS);
            context.sendBroadcast(intent);
        }

        public static void setSwitchDisplayLocale(Context context, SysLocale sysLocale) {
            // Writes only, with no broadcast, so open screens are not told of the change.
            SPUtils.putString(context, PREF_SWITCH_DISPLAY_LOCALE, sysLocale.name());
        }

        public static void setFloatContentTextMode(Context context, int mode) {
            SPUtils.putInt(context, PREF_FLOAT_CONTENT_TEXT_MODE, mode);
        }

        public static int getFloatContentTextMode(Context context) {
            return SPUtils.getInt(context, PREF_FLOAT_CONTENT_TEXT_MODE, 0);
        }

        private static final String ROTATE = "ROTATE";

        public static void setRotate(Context context, boolean rotate) {
            SPUtils.putBoolean(context, ROTATE, rotate);
        }

        public static boolean isRotate(Context context) {
            return SPUtils.getBoolean(context, ROTATE, false);
        }
    }


    public static class KeyConsts {
        public static final int KEYCODE_A = 3;
        public static final int KEYCODE_B = 4;

        /**
         * Comparisons go through these accessors rather than the constants directly, so changing
         * the returned value changes isKeyCodeA and isKeyCodeB together.
         */
        public static int keyCodeA() {
            return KEYCODE_A;
        }

        public static int keyCodeB() {
            return KEYCODE_B;
        }

        public static boolean isKeyCodeA(int keyCode) {
            return keyCodeA() == keyCode;
        }

        public static boolean isKeyCodeB(int keyCode) {
            return keyCodeB() == keyCode;
        }

        public final static String FONT_SIZE = "FONT_SIZE";
        public final static String FONT_SCALE = "FONT_SCALE";
        public final static String ELECTRICITY = "ELECTRICITY";
    }
}
