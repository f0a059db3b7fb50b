/*
 * Drives the recording tab of RecordFragment under Robolectric through helpers inherited from the
 * base class, checking transcription and translation, saving a take into the history list,
 * copying, clearing, picking languages, the microphone error dialog and the do-not-disturb prompt.
 * open() must run first in every test, because it sets mFrag and mAudio and puts the ring and
 * music streams at known volumes. While a take runs, the music stream is expected at 0. Once
 * recording ends, both streams are expected back after one second of main-looper time.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.databinding.FragmentRecordBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.RecordTransHistoryActivity;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.record.VoiceRecorder;

/**
 * The recording tab.
 */
public class RecordFragmentTest extends RecTestBase {
    /**
     * Fragment returned by openTab; b() and every assertion read it, so it is null until open()
     * runs.
     */
    private RecordFragment mFrag;
    private AudioManager mAudio;

    /**
     * Reads the binding again on each call, so assertions see the fragment's current views.
     */
    private FragmentRecordBinding b() {
        return mFrag.binding;
    }

    private void open() {
        mFrag = openTab(RECORD_DEVICE, R.id.llytTabConvertTrans, R.id.fragConvertTrans);
        mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Ring 5 and music 7 are distinct values, so restoring one stream's volume into the other
        // would fail assertVolumesBackAfterASecond.
        mAudio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    /**
     * Returns while the take is still running, as soon as any translated text has arrived; callers
     * stop it with another tap on ivRecord.
     */
    private void recordHello() throws Exception {
        say(true, "hello");
        tap(b().ivRecord);
        waitFor(() -> mFrag.transText.length() > 0);
    }

    private void assertVolumesBackAfterASecond() {
        // The looper is paused, so the restore is only expected after one second of app time has
        // been run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(7, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void recordingIsTranscribedSavedAndListedInTheHistory() throws Exception {
        open();
        recordHello();
        assertTrue(mFrag.isBusy());
        assertTrue(shown(b().tvTime));
        assertFalse(shown(b().tvLeftLg));
        // Music is muted to 0 while recording.
        assertEquals(0, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("hello\n", b().tvOrig.getText().toString());

        // Stopped, the time holds while the tab is idle; the next take goes on from its count.
        tap(b().ivRecord);
        // Waits until no message of what 1 is pending on the timer handler. Otherwise the 30
        // seconds idled below would still advance the shown time.
        waitFor(() -> !mFrag.timerHandler.hasMessages(1));
        String time = b().tvTime.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(time, b().tvTime.getText().toString());
        say(true, "thank you");
        tap(b().ivRecord);
        // The second take is appended, so the translation buffer ends with the new sentence.
        waitFor(() -> mFrag.transText.toString().endsWith("谢谢\n"));

        // Saving while recording ends it: the volumes come back too.
        tap(b().tvSave);
        ((TextView) dialog().findViewById(R.id.edtContent)).setText("meeting");
        tapInDialog(R.id.tvPositive);
        // The save counts as finished only once the success toast appears, because saving also has
        // to stop the running take.
        waitFor(() -> mApp.getString(R.string.common_save_success).equals(toast()));
        assertFalse(mFrag.isBusy());
        assertEquals("", b().tvOrig.getText().toString());
        assertVolumesBackAfterASecond();

        tap(b().ivHistory);
        Intent history = nextStarted();
        assertEquals(RecordTransHistoryActivity.class.getName(), history.getComponent().getClassName());
        RecordTransHistoryActivity list = Robolectric.buildActivity(RecordTransHistoryActivity.class, history).setup().get();
        waitFor(() -> list.records.size() == 1);
        assertEquals("meeting", ((TextView) list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.performClick();
        // In the detail, each line carries a [00:0x] stamp: both originals come first, then a
        // blank line, then both translations. Both takes must therefore fall within the first ten
        // seconds.
        assertTrue(list.binding.tvDetail.getText().toString().matches("(?s)\\[00:0\\d] hello\n\\[00:0\\d] thank you\n\n\\[00:0\\d] 你好\n\\[00:0\\d] 谢谢\n"));
        // Back leaves the detail, so the list row and its delete icon are used next.
        list.onBackPressed();
        list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        assertTrue(list.records.isEmpty());
    }

    @Test
    public void aPauseKeepsRecordingUntilTheUserStops() throws Exception {
        open();
        say(8, false, "hello", "thank you");
        tap(b().ivRecord);
        waitFor(() -> b().tvOrig.getText().toString().endsWith("thank you"));
        assertTrue(mFrag.isBusy());
        // The pause between sentences does not stop the recorder.
        assertTrue(VoiceRecorder.isRecording());
        // Stopping finishes the sentence being said.
        tap(b().ivRecord);
        // Busy clears at once on the tap, before the last translation lands, which is why the
        // translation is awaited afterwards.
        assertFalse(mFrag.isBusy());
        waitFor(() -> mFrag.transText.toString().equals("你好\n谢谢\n"));
        assertEquals("hello\nthank you\n", b().tvOrig.getText().toString());
    }

    @Test
    public void copyClearAndLanguages() throws Exception {
        open();
        recordHello();
        tap(b().ivRecord);
        assertFalse(mFrag.isBusy());
        assertVolumesBackAfterASecond();

        tap(b().ivOrigCopy);
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mApp.getString(R.string.copy_success), toast());
        tap(b().ivTransCopy);
        assertEquals("你好\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(b().tvClear);
        assertEquals("", b().tvOrig.getText().toString());
        assertEquals("", b().tvTrans.getText().toString());

        tap(b().tvLeftLg);
        Intent pick = nextStarted();
        assertEquals(LanguageSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds the picker result straight to the main activity: German as source and French as
        // target.
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_FROM_LANGUAGE", Language.de_DE).putExtra("EXTRA_TO_LANGUAGE", Language.fr_FR));
        idle();
        assertEquals(mApp.getString(Language.de_DE.resIdDesc), b().tvLeftLg.getText().toString());
        // The target language is persisted under the fragment's preference key, not only shown.
        assertEquals(Language.fr_FR, PolicyManager.from(mApp).getCustomLanguage(RecordFragment.PREF_TRANS_LANG_KEY));
    }

    @Test
    public void microphoneErrorIsShownAndTheVolumesComeBack() throws Exception {
        open();
        micFails();
        tap(b().ivRecord);
        waitFor(() -> dialog() != null && dialog().isShowing());
        // The same error text must appear both in the dialog and as a toast.
        String message = mApp.getString(EngError.ERR_RECORD_OTHER.errorMsgRes);
        assertEquals(message, ((TextView) dialog().findViewById(R.id.tvMsg)).getText().toString());
        assertEquals(message, toast());
        tapInDialog(R.id.tvConfirm);
        assertFalse(mFrag.isBusy());
        assertVolumesBackAfterASecond();
    }

    @Test
    public void doNotDisturbPromptOpensTheSettingsOrStarts() throws Exception {
        open();
        mFrag.showDndPermissionDialog();
        idle();
        assertEquals(mApp.getString(R.string.common_desc_about_dnd_permission), ((TextView) dialog().findViewById(R.id.tvMsg)).getText().toString());
        tapInDialog(R.id.tvConfirm);
        // Confirming opens the system screen for notification policy access.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());

        say(false);
        mFrag.showDndPermissionDialog();
        idle();
        // Cancelling the prompt still starts recording.
        tapInDialog(R.id.tvCancel);
        assertTrue(mFrag.isBusy());
    }
}
