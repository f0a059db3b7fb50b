/*
 * Every d, w and e overload writes to logcat and then hands the same line to toFile, which appends
 * it to a per-day file only while enableLogToFile has set sLogDir. Overloads without a tag use
 * "ZdLog", and those taking a Throwable turn it into stack-trace text through getCause. sLogDir is
 * the only shared state, so enabling or disabling affects all callers at once.
 */
package link.zhidou.zdlibrary.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: logcat, and with {@link #enableLogToFile(Context, boolean)} a daily file
 * under {@link #getLogFileDir(Context)}.
 */
public final class LogUtils {
    private static final String TAG = "ZdLog";
    /**
     * Null means file logging is off; volatile so a switch made on one thread is seen by writers
     * on others.
     */
    private static volatile File sLogDir;

    private LogUtils() {
    }

    /**
     * Turns writing the log to files on or off.
     */
    public static void enableLogToFile(Context context, boolean enable) {
        // Enabling also creates the logs folder through getLogFileDir.
        sLogDir = enable ? getLogFileDir(context) : null;
    }

    /**
     * The folder the log files are written to.
     */
    public static File getLogFileDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "logs");
        // The mkdirs result is ignored because it is false both on failure and when the folder
        // already exists.
        dir.mkdirs();
        return dir;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf makes logcat get the text "null" for a null message.
        Log.d(tag, String.valueOf(msg));
        toFile("D", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        toFile("W", tag, msg);
    }

    public static void w(String tag, Throwable e) {
        w(tag, getCause(e));
    }

    public static void e(String tag, String msg, Throwable e) {
        // The message and the stack trace are joined with no separator.
        e(tag, msg + getCause(e));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toFile("E", tag, msg);
    }

    public static void e(Throwable e) {
        e(TAG, getCause(e));
    }

    public static void e(String tag, Throwable e) {
        e(tag, getCause(e));
    }

    /**
     * The throwable with its stack trace as text.
     */
    public static String getCause(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Synchronized so lines from several threads are written one at a time, never interleaved in
     * the file.
     */
    private static synchronized void toFile(String level, String tag, String msg) {
        // Read once into a local so disabling during a write cannot leave a null folder halfway
        // through.
        File dir = sLogDir;
        if (dir == null) {
            return;
        }
        Date now = new Date();
        // One file per calendar day in the device's time zone, named yyyyMMdd.log.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line holds the time to milliseconds, level, tag and message; write errors are
            // dropped.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
        }
    }
}
