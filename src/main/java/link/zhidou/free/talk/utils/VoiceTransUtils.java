package link.zhidou.free.talk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.free.talk.beans.TransResultBean;

/**
 * Where saved translation texts go, and how a history is written out as text.
 */
public class VoiceTransUtils {

    /**
     * The folder of the saved texts ("VoiceTrans" in the app's files), shared through the app's
     * FileProvider.
     */
    public static File getRootDir(Context context) {
        return new File(context.getFilesDir(), "VoiceTrans");
    }

    /**
     * A text file in {@link #getRootDir(Context)} named after the given name and time, e.g.
     * "notes_20240101_120000.txt"; an empty name gives the time alone.
     */
    public static File getVoiceTransFile(Context context, long timeMillis, String name) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timeMillis));
        return new File(getRootDir(context), (TextUtils.isEmpty(name) ? "" : name + "_") + time + ".txt");
    }

    /**
     * One block per result, oldest first: its time, the original text and the translation,
     * followed by an empty line.
     */
    public static String formatResults(Context context, List<TransResultBean> results) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        for (TransResultBean result : results) {
            sb.append(dateFormat.format(new Date(result.createTime))).append('\n')
                    .append(result.origText).append('\n')
                    .append(result.transText).append("\n\n");
        }
        return sb.toString();
    }

    /**
     * A saved call as text: its name, then one block per phrase with the original text and the
     * translation, followed by an empty line.
     */
    public static String formatPlayBackResults(Context context, CallHistoryList record) {
        StringBuilder sb = new StringBuilder(record.getVoiceName()).append("\n\n");
        List<CallHistoryList.TextBean> texts = new Gson().fromJson(record.getTextBeanString(),
                new TypeToken<List<CallHistoryList.TextBean>>() {}.getType());
        if (texts != null) {
            for (CallHistoryList.TextBean text : texts) {
                sb.append(text.origText).append('\n').append(text.transText).append("\n\n");
            }
        }
        return sb.toString();
    }
}
