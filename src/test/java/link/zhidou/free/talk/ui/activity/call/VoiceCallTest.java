/*
 * Runs voice calls through CallRoomActivity against a Peer: a shared-link call that translates
 * both ways and is saved, joining a peer's room and being left, and the called side answering or
 * declining. speak feeds the microphone with encoded tone audio that the local speech engine hears
 * as text. The peer receives the results as JSON messages. savedWith finds the saved call in the
 * app's database by transcript text, and the first two tests check the history through it.
 */
package link.zhidou.free.talk.ui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import link.zhidou.appdata.DataManager;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.video.call.R;

/**
 * Voice calls between the app and a peer.
 */
public class VoiceCallTest extends CallTestBase {

    private ActivityController<CallRoomActivity> mCall;

    private View view(int id) {
        return mCall.get().findViewById(id);
    }

    /** The saved call whose transcript holds the text. */
    static CallHistoryList savedWith(String text) throws Exception {
        // Scans every saved CallHistoryList row and returns the first whose transcript contains
        // the text; if none does, it fails with an AssertionError instead of returning null.
        for (CallHistoryList row : MApp.get().getDbManager().selector(CallHistoryList.class).findAll()) {
            if (row.getTextBeanString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no saved call with " + text);
    }

    private void setLanguages() {
        // English on the left and German on the right, so the peer's first language message
        // carries en-US.
        PolicyManager.from(mApp).setCustomLanguage("PREF_KEY_VOICE_TRANS_LANG_LEFT", Language.en_US);
        PolicyManager.from(mApp).setCustomLanguage("PREF_KEY_VOICE_TRANS_LANG_RIGHT", Language.de_DE);
    }

    @Test
    public void sharedLinkCallTranslatesBothWaysAndIsSavedAsHistory() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        setLanguages();
        Peer peer = new Peer(ownRoom());
        mCall = open(CallRoomActivity.class, ownRoom(), true);

        Intent[] chooser = {null};
        // The link owner's screen starts a chooser whose wrapped EXTRA_INTENT is the actual share,
        // and its text begins with the room line.
        runUntil(() -> (chooser[0] = shadowOf(mCall.get()).getNextStartedActivity()) != null, Duration.ofSeconds(10));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Room ID: " + ownRoom() + "\n"));
        assertTrue(peer.got("\"languageCode\":\"en-US\""));

        // The peer opens the link: it asks the owner to join, then joins the call itself.
        speak("hello");
        peer.send("{\"type\":\"callback\",\"isVideo\":false}");
        // The peer's callback makes the app join its own room on the engine before the peer joins.
        assertEquals(ownRoom(), appEngine().getChannel());
        peer.joinCall(false);
        // Exactly one joined event: the app is the only other user in the channel, and it joined
        // once.
        assertEquals("[joined]", peer.rtcEvents.toString());
        // Recognition runs on the speech engine's own schedule, so the wait allows up to thirty
        // scheduled seconds for the text and the final flag.
        runUntil(() -> peer.got("\"text\":\"hello\"") && peer.got("\"isFinal\":\"1\""), Duration.ofSeconds(30));
        assertTrue(peer.got("\"isFinal\":\"1\""));

        peer.send("{\"type\":\"normal\",\"text\":\"Guten Tag\",\"translate\":\"Good day\",\"isFinal\":\"1\"}");
        RecyclerView rows = (RecyclerView) view(R.id.rvContent);
        // The list is already laid out, so the last adapter position has a view, and its tvOrigin
        // holds the peer's original text.
        TextView last = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1)
                .findViewById(link.zhidou.free.talk.R.id.tvOrigin);
        assertEquals("Guten Tag", last.getText().toString());

        // Long press a row, delete it.
        int count = rows.getAdapter().getItemCount();
        ((View) last.getParent().getParent()).performLongClick();
        shadowOf(mApp).getLatestPopupWindow().getContentView()
                .findViewById(link.zhidou.zdwidget.R.id.tvOpt1).performClick();
        idle();
        assertEquals(count - 1, rows.getAdapter().getItemCount());

        // Swap the languages from the language bar.
        view(link.zhidou.zdwidget.R.id.ivExchange).performClick();
        // After the swap, German is stored under the left key.
        assertEquals(Language.de_DE, PolicyManager.from(mApp).getCustomLanguage("PREF_KEY_VOICE_TRANS_LANG_LEFT"));

        view(R.id.im_voice_sound).performClick();
        idle();
        assertTrue(appEngine().isLocalAudioMuted());
        view(R.id.im_voice_horn).performClick();
        idle();
        assertFalse(appEngine().isSpeakerphoneEnabled());

        view(R.id.im_voice_call).performClick();
        idle();
        assertTrue(peer.got("\"type\":\"end\""));
        assertTrue(mCall.get().isFinishing());
        // After destroy the peer sees the app go offline, and the saved call holds both the spoken
        // and the received text.
        mCall.pause().stop().destroy();
        idle();
        assertTrue(peer.rtcEvents.contains("offline"));
        CallHistoryList saved = savedWith("hello");
        assertEquals("voice", saved.callType);
        assertTrue(saved.getTextBeanString().contains("Guten Tag"));
    }

    @Test
    public void joiningAPeersRoomAndThePeerHangingUpUploadsTheLog() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        setLanguages();
        Peer peer = new Peer("PEER-ROOM");
        // Opened without a share link in another room, the screen sends callback and joins that
        // room at once.
        mCall = open(CallRoomActivity.class, "PEER-ROOM", false);

        assertTrue(peer.got("\"type\":\"callback\""));
        assertEquals("PEER-ROOM", appEngine().getChannel());
        peer.joinCall(false);
        assertTrue(peer.rtcEvents.contains("joined"));
        peer.send("{\"type\":\"normal\",\"text\":\"Eine message\",\"translate\":\"A message\",\"isFinal\":\"1\"}");

        // The peer leaving ends the call on the app's side. The log upload follows asynchronously,
        // so it is polled for up to sixty scheduled seconds.
        peer.leaveCall();
        assertTrue(mCall.get().isFinishing());
        runUntil(() -> DataManager.from(mApp).paginationQueryLogs(login(), 1, 10).blockingGet().getTotal() > 0,
                Duration.ofSeconds(60));
        // The total must be exactly one, so the call's log is not uploaded twice.
        assertEquals(1, DataManager.from(mApp).paginationQueryLogs(login(), 1, 10).blockingGet().getTotal());
        assertEquals("voice", savedWith("Eine message").callType);
    }

    @Test
    public void calledSideAnswersOrDeclinesAndTheBannerOpensBluetoothSettings() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());
        mCall = open(CallRoomActivity.class, ownRoom(), false);

        assertEquals(View.VISIBLE, view(R.id.clVideoCallInvite).getVisibility());
        // The connection-state banner starts the system Bluetooth settings.
        view(R.id.clytConnectState).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(mCall.get()).getNextStartedActivity().getAction());

        peer.joinCall(false);
        view(R.id.imAnswerR).performClick();
        idle();
        assertEquals(ownRoom(), appEngine().getChannel());
        assertTrue(peer.rtcEvents.contains("joined"));
        mCall.pause().stop().destroy();

        mCall = open(CallRoomActivity.class, ownRoom(), false);
        view(R.id.imCancelL).performClick();
        idle();
        assertTrue(peer.got("\"type\":\"refuse\""));
        assertTrue(mCall.get().isFinishing());

        // The joining side leaving before the owner answered declines in the owner's room.
        Peer owner = new Peer("OWNER-ROOM");
        mCall = open(CallRoomActivity.class, "OWNER-ROOM", false);
        // The back key is delivered through onKeyDown directly rather than through a view, and
        // idling lets the refuse reach the owner.
        mCall.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(owner.got("\"type\":\"refuse\""));
    }
}
