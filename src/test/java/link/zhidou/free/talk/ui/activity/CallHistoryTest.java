/*
 * Drives the call history list and details screens against the app's local database, which each
 * test seeds with CallHistoryList rows before opening a screen. emptyHistory signs a device in and
 * deletes every stored call, so item counts start from zero. call builds a row lasting 65 seconds
 * with a two-line transcript. openList starts the list for voice or video calls and waits for
 * loading to end, and list lays the recycler out so its rows can be read. The tests check rename,
 * delete, clear, trimming to the newest thousand calls, and export of a transcript through a share
 * chooser.
 */
package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.belreria.TabTestBase;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.translate.engine.Language;

/**
 * Call history: the list with rename, delete, clear and its trimming, the details and their
 * export.
 */
public class CallHistoryTest extends TabTestBase {

    @Before
    public void emptyHistory() throws Exception {
        // Signs in before the delete, so the screens opened later find a logged-in device and an
        // empty table.
        loginDevice("AA:BB:CC:DD:EE:01", "TT-Talk K1");
        MApp.get().getDbManager().delete(CallHistoryList.class);
    }

    private static CallHistoryList call(long time, String name, String type) {
        // The end time is the start plus 65000 ms, so every row's length is 65 s and reads 01:05;
        // en_US is the first language, which the details screen is expected to show on its right
        // label.
        CallHistoryList c = new CallHistoryList(time, time + 65000, name, "CALL_HISTORY_LIST", "en_US", "de_DE");
        c.setCallType(type);
        c.setTextData(Arrays.asList(new CallHistoryList.TextBean("Hello", "Hallo", false),
                new CallHistoryList.TextBean("Guten Tag", "Good day", true)));
        // The transcript is also stored as its Gson JSON string, beside the list set just above.
        c.setTextBeanString(new com.google.gson.Gson().toJson(c.getTextData()));
        return c;
    }

    private RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvContent);
        // Measuring and then laying out at 1080 by 5000 makes the RecyclerView bind its rows, so
        // getChildAt returns them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private Activity openList(boolean video) {
        Activity a = Robolectric.buildActivity(CallHistoryActivity.class,
                new Intent(mApp, CallHistoryActivity.class).putExtra(CallHistoryActivity.EXTRA_IS_VIDEO, video)).setup().get();
        // The list loads asynchronously; the loading view turning GONE marks the end, with a
        // 10-second limit.
        runUntil(() -> a.findViewById(R.id.clytLoading).getVisibility() == View.GONE, Duration.ofSeconds(10));
        return a;
    }

    @Test
    public void theListRenamesDeletesAndClearsTheCallsOfItsType() throws Exception {
        CallHistoryList.saveAData(call(1000, "call_a", "voice"));
        CallHistoryList.saveAData(call(2000, "call_b", "voice"));
        // This video call is of the other type, so the voice list opened below shows only two rows
        // and the final clear leaves it in the database.
        CallHistoryList.saveAData(call(3000, "call_c", "video"));
        // a zone half an hour off whole hours does not shift the calls' lengths
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Activity a = openList(false);
        RecyclerView rv = list(a);
        // The default zone is process-wide, so it is put back once the rows are bound, before it
        // can reach later tests.
        TimeZone.setDefault(zone);
        assertEquals("01:05", ((TextView) rv.getChildAt(0).findViewById(R.id.tvDuration)).getText());
        assertEquals(mApp.getString(R.string.call_history_voice), ((TextView) a.findViewById(R.id.tvTitle)).getText());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Rows are newest first: call_b (time 2000) comes before call_a (time 1000).
        View newest = rv.getChildAt(0);
        assertEquals("call_b", ((TextView) newest.findViewById(R.id.tvName)).getText());

        newest.findViewById(R.id.llUpdate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtContent)).setText(" my-call ");
        // The input " my-call " is expected to come back as my_call: the spaces around it trimmed
        // and the hyphen turned into an underscore.
        edit.findViewById(R.id.tvPositive).performClick();
        // Renaming is asynchronous, so each poll lays the list out again to read the rebound first
        // row.
        runUntil(() -> "my_call".equals(((TextView) list(a).getChildAt(0).findViewById(R.id.tvName)).getText().toString()),
                Duration.ofSeconds(10));
        assertTrue(CallHistoryList.isDuplicateData("my_call"));

        // After the rename, row 1 is still call_a, the older call; its removal is confirmed
        // through the database rather than the view.
        list(a).getChildAt(1).findViewById(R.id.llDelete).performClick();
        runUntil(() -> !CallHistoryList.isDuplicateData("call_a"), Duration.ofSeconds(10));
        assertEquals(1, rv.getAdapter().getItemCount());

        // The list screen's export button opens a dialog whose confirm clears the list; only voice
        // calls go, so the one video row remains.
        a.findViewById(R.id.ivExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        runUntil(() -> a.findViewById(R.id.clytEmpty).getVisibility() == View.VISIBLE, Duration.ofSeconds(10));
        List<CallHistoryList> left = MApp.get().getDbManager().findAll(CallHistoryList.class);
        assertEquals(1, left.size());
        assertEquals("video", left.get(0).callType);
    }

    @Test
    public void theListKeepsTheNewestThousandCalls() throws Exception {
        List<CallHistoryList> calls = new ArrayList<>();
        for (int i = 1; i <= 1001; i++) {
            // Times run from 1000 to 1001000 ms, so call_1001 is newest and call_1 oldest.
            calls.add(call(i * 1000L, "call_" + i, "voice"));
        }
        // Saved in one batch through the db manager, so 1001 rows exist when the list opens.
        MApp.get().getDbManager().save(calls);
        Activity a = openList(false);

        assertEquals(1000, list(a).getAdapter().getItemCount());
        assertEquals("call_1001", ((TextView) list(a).getChildAt(0).findViewById(R.id.tvName)).getText());
        // Trimming happens after the list shows: call_1, the oldest, is deleted and call_2 kept,
        // so exactly one row goes.
        runUntil(() -> !CallHistoryList.isDuplicateData("call_1"), Duration.ofSeconds(10));
        assertEquals(1000, MApp.get().getDbManager().findAll(CallHistoryList.class).size());
        assertTrue(CallHistoryList.isDuplicateData("call_2"));
    }

    @Test
    public void detailsShowTheTranscriptAndExportIt() throws Exception {
        CallHistoryList saved = call(1000, "call_x", "voice");
        CallHistoryList.saveAData(saved);
        // A plain host activity calls launch so the intent it builds can be captured and used to
        // open the details screen.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CallHistoryDetailsActivity.launch(list, saved, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(CallHistoryDetailsActivity.class, open).setup().get();

        assertEquals("call_x", ((TextView) a.findViewById(R.id.tvTitle)).getText());
        assertEquals(mApp.getString(Language.en_US.resIdDesc), ((TextView) a.findViewById(R.id.tvRight)).getText());
        RecyclerView rv = list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 is the second TextBean, whose origin is Guten Tag.
        assertEquals("Guten Tag", ((TextView) rv.getChildAt(1).findViewById(R.id.tvOrigin)).getText());

        a.findViewById(R.id.ivExport).performClick();
        Intent[] chooser = {null};
        // Each poll stores the next started activity in the one-element array, so the lambda can
        // hand the chooser back out.
        runUntil(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), Duration.ofSeconds(10));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's last segment names a file under VoiceTransUtils.getRootDir, read back
        // as UTF-8.
        String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(
                link.zhidou.free.talk.utils.VoiceTransUtils.getRootDir(mApp), uri.getLastPathSegment()).toPath()), "UTF-8");
        // The file starts with the call's name and writes each pair as origin, newline,
        // translation.
        assertTrue(text, text.startsWith("call_x") && text.contains("Hello\nHallo") && text.contains("Guten Tag\nGood day"));
    }
}
