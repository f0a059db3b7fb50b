/*
 * Lists the saved free-talk sessions through BaseHistoryActivity. loadRecords reads the sessions
 * of type RECORD_FREE, and each is listed by its voice name and creation time. showRecord expands
 * a session's stored JSON into its original and translated lines, and deleting goes through the
 * bean's own delete.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Single;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.beans.FreeTransResultRecordBean;

/**
 * The saved free-talk sessions.
 */
public class RecordFreeActivity extends BaseHistoryActivity<FreeTransResultRecordBean> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RecordFreeActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.simultaneous_interpretation;
    }

    @Override
    protected Single<List<FreeTransResultRecordBean>> loadRecords() {
        return FreeTransResultRecordBean.load(FreeTransResultRecordBean.RECORD_FREE);
    }

    @Override
    protected String getRecordName(FreeTransResultRecordBean record) {
        return record.voiceName;
    }

    @Override
    protected long getRecordTime(FreeTransResultRecordBean record) {
        return record.createTime;
    }

    @Override
    protected void deleteRecord(FreeTransResultRecordBean record) {
        record.delete();
    }

    @Override
    protected void showRecord(FreeTransResultRecordBean record) {
        // A session with no stored text leaves the detail view as it was.
        if (TextUtils.isEmpty(record.textBeanString)) {
            return;
        }
        // textBeanString holds a JSON array of TextBean. Each bean becomes its original line, its
        // translation below it and a blank line, and the trim at 112 drops the trailing blank;
        // e.g. two beans give "a\nA\n\nb\nB".
        List<FreeTransResultRecordBean.TextBean> lines = new Gson().fromJson(record.textBeanString,
                new TypeToken<List<FreeTransResultRecordBean.TextBean>>() { }.getType());
        StringBuilder sb = new StringBuilder();
        for (FreeTransResultRecordBean.TextBean line : lines) {
            sb.append(line.origText).append('\n').append(line.transText).append("\n\n");
        }
        binding.tvDetail.setText(sb.toString().trim());
    }
}
