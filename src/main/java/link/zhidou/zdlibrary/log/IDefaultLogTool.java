/*
 * Gives any implementing class logging helpers that forward to LogUtils under a tag taken from its
 * runtime class, plus helpers that turn a throwable into text or an ErrBody. File logging switched
 * on here is process-wide, because LogUtils keeps one shared folder for every caller.
 */
package link.zhidou.zdlibrary.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import link.zhidou.zdlibrary.bean.ErrBody;

/**
 * Logging with a tag of the implementing class; every member has a default.
 */
public interface IDefaultLogTool {

    /**
     * The tag the messages are logged under.
     */
    default String getLogTag() {
        // getClass() is the runtime class, so a subclass logs under its own name; an anonymous
        // class has an empty simple name.
        return getClass().getSimpleName();
    }

    default void enableLog(boolean enable) {
    }

    default void enableLogToFile(Context context, boolean enable) {
        LogUtils.enableLogToFile(context, enable);
    }

    default String getCause(Throwable e) {
        return LogUtils.getCause(e);
    }

    default ErrBody getErrorBody(Throwable e) {
        // The code is -1 here; the message comes from getErrorMsg.
        return new ErrBody(-1, getErrorMsg(e));
    }

    default String getErrorMsg(Throwable e) {
        if (e == null) {
            return "";
        }
        // A throwable with no message gives its class name, e.g. a bare NullPointerException
        // yields "NullPointerException".
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    default String getThrowableStr(Throwable e) {
        return LogUtils.getCause(e);
    }

    default void log(String msg) {
        LogUtils.d(getLogTag(), msg);
    }

    default void loge(String msg) {
        LogUtils.e(getLogTag(), msg);
    }

    default void loge(String msg, Throwable e) {
        LogUtils.e(getLogTag(), msg + "\n" + LogUtils.getCause(e));
    }

    default void loge(Throwable e) {
        LogUtils.e(getLogTag(), LogUtils.getCause(e));
    }

    /**
     * Appends the throwable to crash.log in the log folder.
     */
    default void writeCrashLogToFile(Context context, Throwable e) {
        // Append mode adds one entry per crash, and getLogFileDir creates the folder first; any
        // write failure is swallowed so crash handling itself cannot throw.
        try (FileWriter writer = new FileWriter(new File(LogUtils.getLogFileDir(context), "crash.log"), true)) {
            writer.write(getLogTag() + ": " + LogUtils.getCause(e) + "\n");
        } catch (Exception ignored) {
        }
    }
}
