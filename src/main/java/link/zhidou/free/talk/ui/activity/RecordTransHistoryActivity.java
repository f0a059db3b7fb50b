/*
 * Lists the saved recording transcripts from the files RecordTransUtils lays out. loadRecords
 * gathers every "-stt.txt" file in the save folders under the record directory, newest first. Each
 * record's name comes from its file name and its time from its folder name. Deleting removes the
 * whole save folder, and showRecord shows the recognised text followed by the translation file
 * beside it, when that exists.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.utils.RecordTransUtils;
import link.zhidou.zdlibrary.file.FileUtils;

/**
 * The saved recording transcripts; each record is the recognised-text file of a save.
 */
public class RecordTransHistoryActivity extends BaseHistoryActivity<File> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, RecordTransHistoryActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.activity_main_convert_trans;
    }

    @Override
    protected Single<List<File>> loadRecords() {
        return Single.fromCallable(() -> {
            List<File> list = new ArrayList<>();
            File[] saves = RecordTransUtils.getRecordDir(this).listFiles();
            // A missing or unreadable record directory yields a null array, which is treated as no
            // saves.
            for (File save : saves == null ? new File[0] : saves) {
                File[] files = save.listFiles((dir, name) -> name.endsWith(RecordTransUtils.STT_TAIL));
                if (files != null) {
                    Collections.addAll(list, files);
                }
            }
            // Sorted newest first by the time in the folder name. If a folder name does not start
            // with a number, parseLong throws inside the callable and the Single fails.
            Collections.sort(list, (a, b) -> Long.compare(getRecordTime(b), getRecordTime(a)));
            return list;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    protected String getRecordName(File record) {
        // Strips the tail, e.g. "meeting-stt.txt" becomes "meeting"; showRecord uses the same name
        // to find "meeting-trans.txt".
        return record.getName().substring(0, record.getName().length() - RecordTransUtils.STT_TAIL.length());
    }

    @Override
    protected long getRecordTime(File record) {
        // The save folder is named "<recordTime>-<orig>-<trans>", so the part before the first '-'
        // is the time; e.g. a folder "1706700000-A-B" gives 1706700000.
        return Long.parseLong(record.getParentFile().getName().split("-")[0]);
    }

    @Override
    protected void deleteRecord(File record) {
        FileUtils.safeDelete(record.getParentFile());
    }

    @Override
    protected void showRecord(File record) {
        File trans = new File(record.getParentFile(), getRecordName(record) + RecordTransUtils.TRANS_TAIL);
        try {
            String text = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
            if (trans.exists()) {
                text += "\n" + new String(Files.readAllBytes(trans.toPath()), StandardCharsets.UTF_8);
            }
            binding.tvDetail.setText(text);
        } catch (Exception e) {
            log("read record failed : " + getCause(e));
        }
    }
}
