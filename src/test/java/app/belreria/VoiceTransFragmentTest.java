/*
 * Tests the voice translation tab on top of TabTestBase. Each test first seeds rows tagged
 * "VIDEO_TRANS" into the app database, signs in the device at DEVICE, opens the tab and waits for
 * the loading view to hide. It then feeds encoded speech to the microphone while holding the talk
 * buttons or the device key. Assertions check both the fragment's in-memory results and the rows
 * read back by stored(), so the list and the database are compared. Other tests cover language
 * picking and swapping, the 1000-row load limit, the row popup actions, clearing, and exporting
 * the history as a shared text file.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.databinding.FragmentTransBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.VoiceTransUtils;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;

/**
 * The voice translation tab.
 */
public class VoiceTransFragmentTest extends TabTestBase {
    /**
     * Its hex digits without colons, "AABBCCDDEE01", are the serial that setBackendChannel uses
     * for this device.
     */
    private static final String DEVICE = "AA:BB:CC:DD:EE:01";
    private VoiceTransFragment mVoice;
    private FragmentTransBinding mB;

    /**
     * Row i carries i as its first constructor value. The 1002-row test reads that value back as
     * createTime, so higher numbers are newer.
     */
    private void open(int savedRows) throws Exception {
        List<TransResultBean> rows = new ArrayList<>();
        for (int i = 1; i <= savedRows; i++) {
            rows.add(new TransResultBean(i, Language.en_US, Language.zh_CN, "hello " + i, "你好 " + i, true, "VIDEO_TRANS"));
        }
        // With zero rows, nothing is written.
        if (savedRows > 0) {
            mApp.getDbManager().save(rows);
        }
        loginDevice(DEVICE, "TT-Talk K1");
        openTab(R.id.llytTabVoiceTrans);
        mVoice = fragment(R.id.fragVoiceTrans);
        mB = mVoice.binding;
        // The tab is only usable once its loading overlay has gone, which may take up to ten
        // seconds of paced running.
        runUntil(() -> !shown(mB.clytLoading), Duration.ofSeconds(10));
    }

    private List<TransResultBean> stored() throws Exception {
        List<TransResultBean> rows = mApp.getDbManager().selector(TransResultBean.class)
                .where("from", "=", "VIDEO_TRANS").findAll();
        // findAll can return null when nothing matches, so it is mapped to an empty list; callers
        // can then use size() and isEmpty().
        return rows == null ? new ArrayList<>() : rows;
    }

    /**
     * Drains the main looper after the click, so the work it posts is done before the next
     * assertion.
     */
    private void tap(View v) {
        v.performClick();
        idle();
    }

    /**
     * Scrolls first so the position is laid out; findViewHolderForAdapterPosition gives null for
     * rows that are not bound.
     */
    private View row(int position) {
        mB.rvContent.scrollToPosition(position);
        idle();
        return mB.rvContent.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs every looper until app uptime passes the target, with one second of slack on the limit.
     */
    private void wait(int millis) {
        long until = SystemClock.uptimeMillis() + millis;
        runUntil(() -> SystemClock.uptimeMillis() > until, Duration.ofMillis(millis + 1000));
    }

    /**
     * The mic overlay must show while the button is held. The button is released only after all
     * queued speech has been read, and the overlay must then hide.
     */
    private void holdAndSay(View button, String text) throws Exception {
        speakIntoMic(text);
        touch(button, MotionEvent.ACTION_DOWN);
        assertTrue(shown(mB.vMic));
        runUntil(this::heard, Duration.ofSeconds(10));
        touch(button, MotionEvent.ACTION_UP);
        assertFalse(shown(mB.vMic));
    }

    @Test
    public void holdToTalkTranslatesBothWaysAndKeepsTheRows() throws Exception {
        open(0);
        holdAndSay(mB.vRecordL, "hello");
        runUntil(() -> mVoice.results.size() == 1, Duration.ofSeconds(10));
        holdAndSay(mB.vRecordR, "谢谢");
        runUntil(() -> mVoice.results.size() == 2, Duration.ofSeconds(10));

        assertEquals("你好", mVoice.results.get(0).transText);
        // The left button translates left to right. The right button reverses the direction, so
        // its Chinese speech comes out in English.
        assertTrue(mVoice.results.get(0).isLeft2Right);
        assertEquals("谢谢", mVoice.results.get(1).origText);
        assertEquals("thank you", mVoice.results.get(1).transText);
        assertFalse(mVoice.results.get(1).isLeft2Right);
        assertEquals(2, mB.rvContent.getAdapter().getItemCount());
        assertEquals(2, stored().size());

        // a press that the parent takes over ends like a release
        speakIntoMic("goodbye");
        touch(mB.vRecordL, MotionEvent.ACTION_DOWN);
        runUntil(this::heard, Duration.ofSeconds(10));
        // The cancel event has to hide the overlay and still deliver a third result.
        touch(mB.vRecordL, MotionEvent.ACTION_CANCEL);
        assertFalse(shown(mB.vMic));
        runUntil(() -> mVoice.results.size() == 3, Duration.ofSeconds(10));
    }

    @Test
    public void deviceKeyDetectsTheLanguageOnTheAutoChannel() throws Exception {
        setBackendChannel("AABBCCDDEE01", "AUTO_LANG_RECO");
        open(0);
        // On the auto channel only the mic control is shown. Each tap toggles the two talk buttons
        // on and off.
        assertTrue(shown(mB.ivRecordMicCtrl));
        assertFalse(shown(mB.vRecordL));
        tap(mB.ivRecordMicCtrl);
        assertTrue(shown(mB.vRecordL) && shown(mB.vRecordR));
        tap(mB.ivRecordMicCtrl);
        assertFalse(shown(mB.vRecordR));

        speakIntoMic("谢谢");
        // The device's hardware key replaces the on-screen buttons; key up ends the take like a
        // release.
        mDevice.keyDown();
        idle();
        assertTrue(shown(mB.vMic));
        runUntil(this::heard, Duration.ofSeconds(10));
        mDevice.keyUp();
        runUntil(() -> mVoice.results.size() == 1, Duration.ofSeconds(10));
        // The detected source language is stored by its enum name.
        assertEquals(Language.zh_CN.name(), mVoice.results.get(0).origLanguage);
        assertEquals("thank you", mVoice.results.get(0).transText);
    }

    @Test
    public void choosesAndSwapsLanguages() throws Exception {
        open(0);
        tap(mB.tvRightLg);
        ShadowActivity.IntentForResult pick = shadowOf(mMain).getNextStartedActivityForResult();
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class, pick.intent).setup().get();
        ListView list = select.findViewById(R.id.lvLanguages);
        int kk = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (mApp.getString(Language.kk_KZ.resIdDesc).equals(list.getAdapter().getItem(i))) {
                kk = i;
            }
        }
        // Clicks the list row whose text is the Kazakh description.
        list.performItemClick(null, kk, kk);
        shadowOf(mMain).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertEquals(mApp.getString(Language.kk_KZ.resIdDesc), mB.tvRightLg.getText().toString());
        // Kazakh is accepted, but the toast warns that speech output is not supported for it.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(mApp.getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes)));

        tap(mB.ivExchange);
        // Swapping makes Kazakh the source, stored under PREF_VOICE_ORIG_LANG, and moves English
        // to the right.
        assertEquals(Language.kk_KZ, PolicyManager.from(mApp).getCustomLanguage("PREF_VOICE_ORIG_LANG"));
        assertEquals(mApp.getString(Language.en_US.resIdDesc), mB.tvRightLg.getText().toString());
    }

    @Test
    public void loadsTheNewestThousandRowsAndSpeaksOne() throws Exception {
        open(1002);
        // Of rows 1..1002, only the newest 1000 are loaded. Rows 1 and 2 drop out, so the first
        // kept row has createTime 3.
        assertEquals(1000, mVoice.results.size());
        assertEquals(3, mVoice.results.get(0).createTime);
        // The table is expected to shrink to 1000 rows as well, after the load. The checked
        // exception from stored() is rethrown because the supplier cannot throw it.
        runUntil(() -> {
            try {
                return stored().size() == 1000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, Duration.ofSeconds(10));

        tap(row(999));
        // Tapping a row plays its speech; the played PCM is collected in mPlayed by the base
        // class.
        runUntil(() -> mPlayed.size() > 0, Duration.ofSeconds(10));
    }

    @Test
    public void rowPopupCopiesSelectsDeletesAndClears() throws Exception {
        open(4);
        row(0).performLongClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.tvOpt1));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // Option one copies the original and the translation, joined by a newline.
        assertEquals("hello 1\n你好 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(0).performLongClick();
        tap(shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tvOpt2));
        assertTrue(mVoice.selectMode);
        tap(row(1));
        // Option two enters select mode with the pressed row already selected, so one more tap
        // makes two.
        assertEquals(2, mVoice.selectedItems.size());
        // In select mode the right title button deletes the selection, leaving rows 3 and 4.
        tap(mB.ivTitleRightBtn);
        runUntil(() -> mVoice.results.size() == 2, Duration.ofSeconds(10));
        assertEquals("hello 3", mVoice.results.get(0).origText);
        assertEquals(2, stored().size());

        // Back leaves select mode and stays on the screen
        row(0).performLongClick();
        tap(shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tvOpt2));
        // A back key down and up pair is sent, since the activity handles both.
        mMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mMain.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(mVoice.selectMode);
        assertFalse(mMain.isFinishing());

        row(0).performLongClick();
        tap(shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.tvOpt3));
        // Option three, after the dialog is confirmed, empties both the list and the table.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        runUntil(() -> mVoice.results.isEmpty(), Duration.ofSeconds(10));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void clearsAllAfterConfirming() throws Exception {
        open(2);
        // Outside select mode the same title button asks before clearing everything.
        tap(mB.ivTitleRightBtn);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        runUntil(() -> mVoice.results.isEmpty(), Duration.ofSeconds(10));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void savesTheHistoryAsATextFileAndSharesIt() throws Exception {
        open(2);
        tap(mB.ivTitleLeftBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtContent);
        assertEquals("Voice_1", name.getText().toString());
        // A name of only spaces is refused: the dialog stays open and the hint toast is shown.
        name.setText("  ");
        tap(dialog.findViewById(R.id.tvPositive));
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.common_edt_input_file_name_hint), ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are expected to be trimmed and the hyphen turned into an
        // underscore, as the file-name check below shows.
        name.setText(" my-notes ");
        tap(dialog.findViewById(R.id.tvPositive));
        assertFalse(dialog.isShowing());
        Intent chooser = null;
        // Polls up to 100 times with 100 ms waits, about ten seconds in all, for the share chooser
        // to be started.
        for (int i = 0; i < 100 && chooser == null; i++) {
            wait(100);
            chooser = shadowOf(mMain).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the ACTION_SEND intent, whose stream URI comes from the app's
        // fileprovider authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(mApp.getPackageName() + ".fileprovider", uri.getAuthority());
        File[] files = VoiceTransUtils.getRootDir(mApp).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("my_notes_"));
        String text = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(text, text.contains("hello 1\n") && text.contains("hello 2\n"));
    }
}
