/*
 * Tests the free-talk tab. Each test scripts the microphone with RecTestBase.say, opens the tab
 * for the free-talk device and taps the voice button to start a session. Recognition and
 * translation run off the main thread, so waitFor and runUntil poll until rows appear. The upper
 * list shows the translation for the person opposite, and the lower list shows what the speaker
 * said. Ending a session offers a save dialog, and saved sessions are read back through
 * RecordFreeActivity.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.FragmentFreeTranslateBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.RecordFreeActivity;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.record.VoiceRecorder;

/**
 * The free-talk tab.
 */
public class FreeTranslateFragmentTest extends RecTestBase {
    /**
     * Set by start() or by openTab; b() reads binding() through it.
     */
    private FreeTranslateFragment mFrag;

    private FragmentFreeTranslateBinding b() {
        return mFrag.binding();
    }

    /**
     * Taps the voice button straight after opening the tab, so recording begins from whatever
     * microphone script is in place. say() must therefore be called before this.
     */
    private void start() {
        mFrag = openTab(FREE_TALK_DEVICE, R.id.llytTabFreeTrans, R.id.fragFreeTrans);
        tap(b().imVoice);
    }

    /**
     * Returns the tvText of row 0 and throws if that row is not laid out, so callers first wait
     * for the adapter count.
     */
    private static String rowText(androidx.recyclerview.widget.RecyclerView rv) {
        return ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvText)).getText().toString();
    }

    @Test
    public void twoWaySessionListsBothSidesAndIsSavedToTheHistory() throws Exception {
        // true: once "hello" has been delivered, the microphone returns silence instead of
        // nothing.
        say(true, "hello");
        start();
        assertTrue(shown(b().clVoice));
        // each side's prompt in its own language (Chinese above, English below)
        assertEquals("请说话", b().tvTip.getText().toString());
        assertEquals(mApp.getString(R.string.common_please_speak_hint), b().tvTipDown.getText().toString());
        // Waits for the lower row and for isBusyTranslating to clear, so that the translated upper
        // row is in place as well.
        waitFor(() -> b().rvContentDown.getAdapter().getItemCount() == 1 && !mFrag.isBusyTranslating);
        idle();
        // The person opposite reads the Chinese, the speaker the English.
        assertEquals("你好", rowText(b().rvContent));
        assertEquals("hello", rowText(b().rvContentDown));

        // A second tap on the voice button ends the session, hides the voice panel and opens the
        // save dialog.
        tap(b().imVoice);
        assertFalse(shown(b().clVoice));
        assertEquals(mApp.getString(R.string.common_save), ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
        ((TextView) dialog().findViewById(R.id.edtContent)).setText("talk-1");
        tapInDialog(R.id.tvPositive);
        assertEquals(mApp.getString(R.string.common_save_success), toast());

        tap(b().ivTitleRightBtn);
        Intent history = nextStarted();
        assertEquals(RecordFreeActivity.class.getName(), history.getComponent().getClassName());
        RecordFreeActivity list = Robolectric.buildActivity(RecordFreeActivity.class, history).setup().get();
        // The list loads off the main thread, so this polls with a ten-second limit.
        runUntil(() -> list.records.size() == 1, Duration.ofSeconds(10));
        // The name typed was "talk-1"; the stored voiceName is "talk_1", so the hyphen is kept as
        // an underscore.
        assertEquals("talk_1", list.records.get(0).voiceName);
        idle();
        list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail joins the original sentence and its translation with a newline.
        assertEquals("hello\n你好", list.binding.tvDetail.getText().toString());
        list.onBackPressed();
        View delete = list.binding.rvContent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete);
        delete.performClick();
        delete.performClick();
        assertTrue(list.records.isEmpty());
        // A new activity built from the same intent reloads storage. Its empty view therefore
        // shows that the record left storage, not just the list.
        RecordFreeActivity reopened = Robolectric.buildActivity(RecordFreeActivity.class, history).setup().get();
        runUntil(() -> shown(reopened.binding.tvEmpty), Duration.ofSeconds(10));
    }

    @Test
    public void silencePromptContinuesTheSession() throws Exception {
        // With no sentences, the microphone gives only silence from the first read.
        say(true);
        start();
        // Waits up to fifteen seconds for the silence prompt; the voice panel is hidden while the
        // prompt is open.
        runUntil(() -> dialog() != null && dialog().isShowing(), Duration.ofSeconds(15));
        assertEquals(mApp.getString(R.string.recording_prompt), ((TextView) dialog().findViewById(R.id.tvMsg)).getText().toString());
        assertFalse(shown(b().clVoice));
        // Confirming the prompt resumes the session with the voice panel and prompt restored.
        tapInDialog(R.id.tvConfirm);
        assertTrue(shown(b().clVoice));
        assertEquals("请说话", b().tvTip.getText().toString());
    }

    @Test
    public void sessionEndsAtTheTimeLimitAndOffersToSave() throws Exception {
        // A sentence, then one that never ends: the silence timer stays off.
        say(false, "hello", "good morning");
        start();
        // Both sentences must be listed before the clock is moved.
        waitFor(() -> b().rvContentDown.getAdapter().getItemCount() == 2);
        // Advances the main looper's clock by 61 seconds, so the session's time limit must lie
        // within that span for the save dialog to appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(shown(b().clVoice));
        assertEquals(mApp.getString(R.string.common_save), ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void languagesRotationAndBusyTab() throws Exception {
        mFrag = openTab(FREE_TALK_DEVICE, R.id.llytTabFreeTrans, R.id.fragFreeTrans);
        tap(b().tvRightLg);
        Intent pick = nextStarted();
        assertEquals(LanguageSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker result gives French as the source and German as the target.
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_FROM_LANGUAGE", Language.fr_FR).putExtra("EXTRA_TO_LANGUAGE", Language.de_DE));
        idle();
        assertEquals(mApp.getString(Language.fr_FR.resIdDesc), b().tvLeftLg.getText().toString());
        assertEquals(mApp.getString(Language.de_DE.resIdDesc), b().tvRightLg.getText().toString());
        // The chosen target is stored under the PREF_FREE_TRANS_LANG key.
        assertEquals(Language.de_DE, PolicyManager.from(mApp).getCustomLanguage("PREF_FREE_TRANS_LANG"));

        // The rotate button stores the rotation setting and turns the upper list and prompt by 180
        // degrees.
        tap(b().ivRotateRight);
        assertTrue(DeviceConsts.BelreRiaConsts.isRotate(mApp));
        assertEquals(180f, b().rvContent.getRotation(), 0f);
        assertEquals(180f, b().tvTip.getRotation(), 0f);

        // With no sentences and silentAfter false, every read delivers nothing, so the session
        // records without hearing speech.
        say(false);
        tap(b().imVoice);
        // Waits for VoiceRecorder to report recording, so that the tab switch happens while the
        // session is live.
        runUntil(VoiceRecorder::isRecording, Duration.ofSeconds(5));
        // While a session is recording, tapping another tab leaves the free-talk tab shown and
        // selected.
        tap(mMain.findViewById(R.id.llytTabVoiceTrans));
        assertTrue(shown(mMain.findViewById(R.id.fragFreeTrans)));
        assertTrue(mMain.findViewById(R.id.llytTabFreeTrans).isSelected());
    }
}
