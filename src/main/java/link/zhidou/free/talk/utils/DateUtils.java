package link.zhidou.free.talk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for record names and lists.
 */
public class DateUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The current local time, e.g. "20240131_142502", for record names.
     */
    public static String getCurrent() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * The local date of an epoch-millisecond time, e.g. "2024-01-31".
     */
    public static String longToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Whole days from the second time to the first; negative when the first is earlier.
     */
    public static long getDaysBetweenTimestamps(long time, long from) {
        return (time - from) / DAY_MILLIS;
    }
}
