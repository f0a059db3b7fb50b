package link.zhidou.free.talk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import link.zhidou.translate.engine.Language;

/**
 * Where the recording tab saves its transcripts, and how their lines look. One save is a folder
 * "&lt;recordTime&gt;-&lt;orig&gt;-&lt;trans&gt;" under {@link #getRecordDir(Context)} holding
 * "&lt;name&gt;-stt.txt" (recognised text) and "&lt;name&gt;-trans.txt" (its translation).
 */
public class RecordTransUtils {
    public static final String STT_TAIL = "-stt.txt";
    public static final String TRANS_TAIL = "-trans.txt";

    /**
     * The folder holding every saved recording transcript.
     */
    public static File getRecordDir(Context context) {
        return context.getExternalFilesDir("record");
    }

    private static File getSaveDir(Context context, String recordTime, Language orig, Language trans) {
        return new File(getRecordDir(context), recordTime + "-" + orig.name() + "-" + trans.name());
    }

    /**
     * A file of the save named name, recorded at recordTime for elapsedMillis; its folder is the
     * one the transcript files go to.
     */
    public static File getRecordFile(Context context, String recordTime, Language orig, Language trans, String name, long elapsedMillis) {
        return new File(getSaveDir(context, recordTime, orig, trans), name + "-" + elapsedMillis + ".txt");
    }

    /**
     * The recognised-text file of a save.
     */
    public static File getRecordSttFile(Context context, String recordTime, Language orig, Language trans, String name) {
        return new File(getSaveDir(context, recordTime, orig, trans), name + STT_TAIL);
    }

    /**
     * The translation file of a save.
     */
    public static File getRecordTransFile(Context context, String recordTime, Language orig, Language trans, String name) {
        return new File(getSaveDir(context, recordTime, orig, trans), name + TRANS_TAIL);
    }

    /**
     * A transcript-file line "[mm:ss] text" for a final result; "" for a partial one.
     */
    public static String formatResult(long elapsedMillis, String text, boolean isFinal) {
        if (!isFinal || TextUtils.isEmpty(text)) {
            return "";
        }
        long seconds = elapsedMillis / 1000;
        return String.format(Locale.US, "[%02d:%02d] %s\n", seconds / 60, seconds % 60, text);
    }

    /**
     * The text as shown on screen: a final result ends its line, a partial one does not.
     */
    public static String getSimpleDisplayText(long elapsedMillis, String text, boolean isFinal) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return isFinal ? text + "\n" : text;
    }
}
