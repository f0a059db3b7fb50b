package link.zhidou.translate.engine;

import android.content.Context;

import hf.b_2;
import hf.g_2;

import java.util.Locale;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * 翻译接口，翻译的父类接口。
 *
 */
public abstract class BaseTranslator {

    public static final String TAG = "Translator";
    public Context mContext;
    private static b_2 mDbManager;

    /**
     * Created on the first call and then shared by all translators through this static field.
     */
    public static b_2 getDbManager() {
        if (mDbManager == null) {
            mDbManager = g_2.b(new b_2.a_2()
                    .j("TransEngineDb")
                    .h(true)
                    .n((db, engException) -> LogUtils.d(TAG, "create: " + engException.f()))
                    .k(db -> {
                        // Turns on write-ahead logging for the database when it is opened.
                        db.C0().enableWriteAheadLogging();
                    }));
        }

        return mDbManager;
    }

    /**
     * 去除多余空格、制表符、回车符等，换行替换为句号
     */
    public static String standardTranslateText(String text) {
        // Newlines become periods before runs of spaces are collapsed. For example, "a\tb\r\n\nc
        // d " becomes "a b .c d".
        return text.replaceAll("\t+", " ")
                .replaceAll("\r+", " ")
                .replaceAll("\n+", ".")
                .replaceAll(" {2,}", " ").trim();
    }

    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name, not
     * "BaseTranslator".
     */
    private final String LOG_MSG_HEAD = getClass().getSimpleName();

    public BaseTranslator(Context context) {
        // Only the application context is kept, so a translator does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public String getErrorStr(Throwable throwable) {
        return LogUtils.getCause(throwable);
    }

    public void log(String msg) {
        LogUtils.d(TAG, String.format(Locale.getDefault(), "%s --> %s", LOG_MSG_HEAD, msg));
    }

}
