package link.zhidou.video.call.utils;

import android.content.Context;

/**
 * Call settings kept in the app's preferences.
 */
public class SPUtils {
    private static final String PREFS = "video_call";
    private static final String KEY_VIDEO_TYPE = "video_type";

    /**
     * Whether the last call type chosen was video (voice until one is chosen).
     */
    public static boolean isVideoType(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_VIDEO_TYPE, false);
    }

    /**
     * Remembers the call type chosen.
     */
    public static void setVideoType(Context context, boolean isVideo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_VIDEO_TYPE, isVideo).apply();
    }
}
