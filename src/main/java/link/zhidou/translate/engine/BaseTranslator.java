/*
 * Base for translator classes: each instance keeps the application context and logs through
 * LogUtils with its runtime class name as prefix. The class itself holds one lazily opened xUtils
 * database shared by all subclasses, and a helper that normalises whitespace in text.
 */
package link.zhidou.translate.engine;

import android.content.Context;

import java.util.Locale;

import link.zhidou.zdlibrary.log.LogUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 翻译接口，翻译的父类接口。
 *
 */
public abstract class BaseTranslator {

    public static final String TAG = "Translator";
    public Context mContext;
    private static DbManager mDbManager;

    /**
     * Opens "TransEngineDb" on the first call and returns that same DbManager afterwards; the open
     * listener turns on write-ahead logging, and an open failure is rethrown as
     * IllegalStateException.
     */
    public static DbManager getDbManager() {
        if (mDbManager == null) {
            try {
                mDbManager = x.getDb(new DbManager.DaoConfig()
                        .setDbName("TransEngineDb")
                        .setAllowTransaction(true)
                        .setTableCreateListener((db, table) -> LogUtils.d(TAG, "create: " + table.getName()))
                        .setDbOpenListener(db -> {
                            db.getDatabase().enableWriteAheadLogging();
                        }));
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
        }

        return mDbManager;
    }

    /**
     * 去除多余空格、制表符、回车符等，换行替换为句号
     */
    public static String standardTranslateText(String text) {
        // Order matters and text must not be null: "x\r\n\ny  z\t" becomes "x \n\ny  z ", then "x
        // .y  z ", then "x .y z " and after trim "x .y z".
        return text.replaceAll("\t+", " ")
                .replaceAll("\r+", " ")
                .replaceAll("\n+", ".")
                .replaceAll(" {2,}", " ").trim();
    }

    /**
     * Runtime class name, so each subclass's log lines carry its own name.
     */
    private final String LOG_MSG_HEAD = getClass().getSimpleName();

    public BaseTranslator(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getErrorStr(Throwable throwable) {
        return LogUtils.getCause(throwable);
    }

    public void log(String msg) {
        LogUtils.d(TAG, String.format(Locale.getDefault(), "%s --> %s", LOG_MSG_HEAD, msg));
    }

}
