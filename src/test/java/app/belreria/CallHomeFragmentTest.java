/*
 * Robolectric tests that drive the call tab of the main activity through helpers from
 * CallTestBase. They check how the chosen languages are shown and stored, and that the history
 * screen opens. They check that joining and inviting are refused until a call pack is bought, and
 * which screen each then opens in voice and video mode. They also check how messages from a peer
 * in the user's own room update the tab and open the answer screen.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ui.activity.CallHistoryActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.call.CallRoomActivity;
import link.zhidou.free.talk.ui.activity.call.CallTestBase;
import link.zhidou.free.talk.ui.activity.call.JoinCallActivity;
import link.zhidou.free.talk.ui.activity.call.VideoCallActivity;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;

/**
 * The call tab and an incoming call opening the answer screen.
 */
public class CallHomeFragmentTest extends CallTestBase {

    /**
     * Drains every queued started activity and keeps the last one of the given class, so other
     * launches are consumed and later calls see only newly started activities.
     */
    private Intent next(Class<?> activity) {
        Intent found = null;
        for (Intent i; (i = shadowOf(mMain).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(activity.getName())) {
                found = i;
            }
        }
        return found;
    }

    private void tap(int id) {
        // The lookup goes through fragVideoCall so that ids resolve inside the call tab.
        mMain.findViewById(R.id.fragVideoCall).findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(R.id.fragVideoCall).findViewById(id)).getText().toString();
    }

    @Test
    public void languagesHistoryAndJoinFromTheTab() {
        signIn(DEVICE);
        openTab(R.id.llytTabVideoCall);

        tap(R.id.ll_our_language);
        Intent pick = next(LanguageSelectActivity.class);
        // Feeds back an OK result with German as the source and French as the target, standing in
        // for the language picker's reply.
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_FROM_LANGUAGE", Language.de_DE).putExtra("EXTRA_TO_LANGUAGE", Language.fr_FR));
        idle();
        assertEquals(mApp.getString(Language.de_DE.resIdDesc), text(R.id.tv_our_language));
        assertEquals(mApp.getString(Language.fr_FR.resIdDesc), text(R.id.tv_the_other_side));
        // Checks that the right-hand language is also stored under this preference key, not only
        // shown.
        assertEquals(Language.fr_FR, PolicyManager.from(mApp).getCustomLanguage("PREF_KEY_VOICE_TRANS_LANG_RIGHT"));

        tap(R.id.ivHistory);
        assertTrue(next(CallHistoryActivity.class) != null);

        // No pack bought: no call time, joining is refused.
        tap(R.id.tvRoomNumberAdded);
        // With no call time, no join screen is started and a recharge toast appears instead.
        assertNull(next(JoinCallActivity.class));
        assertEquals(mApp.getString(R.string.recharge_please), toast());
        buyPack("call-1h");
        // Switches to voice before joining, so the join intent should carry a video flag of false.
        tap(R.id.btVoice);
        tap(R.id.tvRoomNumberAdded);
        Intent join = next(JoinCallActivity.class);
        // The default is true, so only an extra that was explicitly set false passes.
        assertFalse(join.getBooleanExtra(JoinCallActivity.EXTRA_IS_VIDEO, true));
    }

    @Test
    public void inviteWaitsInTheOwnRoomOnceTimeIsBought() {
        signIn(DEVICE);
        openTab(R.id.llytTabVideoCall);

        tap(R.id.btInvite);
        // Inviting without call time starts no video screen and shows the recharge toast.
        assertNull(next(VideoCallActivity.class));
        assertEquals(mApp.getString(R.string.recharge_please), toast());

        buyPack("call-1h");
        tap(R.id.btInvite);
        Intent video = next(VideoCallActivity.class);
        assertEquals(ownRoom(), video.getStringExtra("extra-room-no"));
        // An invite waits in the user's own room and asks for a share link to be created.
        assertTrue(video.getBooleanExtra("extra-create-share-link", false));

        tap(R.id.btVoice);
        // In voice mode the invite opens CallRoomActivity instead of the video screen.
        tap(R.id.btInvite);
        assertTrue(next(CallRoomActivity.class) != null);
    }

    @Test
    public void peerLanguageIsShownAndItsCallOpensTheAnswerScreen() throws Exception {
        signIn(DEVICE);
        openTab(R.id.llytTabVideoCall);
        buyPack("call-1h");
        Peer peer = new Peer(ownRoom());

        // A language message from the peer in the user's own room updates the other side's
        // language label.
        peer.send("{\"type\":\"language\",\"languageCode\":\"ja-JP\"}");
        assertEquals(mApp.getString(Language.ja_JP.resIdDesc), text(R.id.tv_the_other_side));

        // A voice callback from the peer opens the answer screen for the same room.
        peer.send("{\"type\":\"callback\",\"isVideo\":false}");
        Intent answer = started(CallRoomActivity.class);
        assertEquals(ownRoom(), answer.getStringExtra("extra-room-no"));
        // The default is true, so this checks that answering explicitly asks for no share link.
        assertFalse(answer.getBooleanExtra("extra-create-share-link", true));
    }
}
