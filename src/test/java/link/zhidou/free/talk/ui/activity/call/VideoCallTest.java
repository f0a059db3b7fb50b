/*
 * Runs video calls in the own room and in another owner's room against a Peer. The screen's views
 * are read through mCall and the app's RTC engine through appEngine. surfaces counts SurfaceView
 * children of a container, so a picture added twice would show up as two. Each test assigns mCall
 * before calling view, which reads from it.
 */
package link.zhidou.free.talk.ui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import link.zhidou.video.call.R;

/**
 * Video calls between the app and a peer: answering, the pictures, the controls.
 */
public class VideoCallTest extends CallTestBase {

    /**
     * Set by each test from open; view and surfaces read the current screen through it, so
     * reassigning it switches every later lookup.
     */
    private ActivityController<VideoCallActivity> mCall;

    private View view(int id) {
        return mCall.get().findViewById(id);
    }

    /**
     * Counts only SurfaceView children; other views in the container are ignored, and an empty
     * container gives zero.
     */
    private int surfaces(int containerId) {
        ViewGroup container = (ViewGroup) view(containerId);
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            n += container.getChildAt(i) instanceof SurfaceView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void answeringSendsAcceptAndShowsEachPictureOnce() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());
        // The peer joins with video before the app's screen opens, so it is already in the room
        // when the app answers.
        peer.joinCall(true);
        // Opened without a share link, the screen starts on the invite panel as the called side.
        mCall = open(VideoCallActivity.class, ownRoom(), false);
        assertEquals(View.VISIBLE, view(R.id.clVideoCallInvite).getVisibility());

        view(R.id.imAnswerR).performClick();
        idle();
        assertTrue(peer.got("\"type\":\"accept\""));
        assertTrue(peer.rtcEvents.contains("joined"));
        // Exactly one surface in each container shows that the remote and the local picture are
        // each added once.
        assertEquals(1, surfaces(R.id.remote_video_view_container));
        assertEquals(1, surfaces(R.id.local_video_view_container));

        // Sound and speaker on, then the call off and on again: it is back in the room and keeps
        // both; then microphone, speaker, camera.
        view(R.id.im_sound_on).performClick();
        view(R.id.im_horn_off).performClick();
        view(R.id.im_voice_call).performClick();
        view(R.id.im_voice_call).performClick();
        // Idling after the second tap lets the rejoin finish before the engine's channel and audio
        // state are read.
        idle();
        assertEquals(1, surfaces(R.id.local_video_view_container));
        assertEquals(ownRoom(), appEngine().getChannel());
        assertFalse(appEngine().isLocalAudioMuted());
        assertTrue(appEngine().isSpeakerphoneEnabled());
        view(R.id.im_video_sound_on).performClick();
        view(R.id.im_video_horn_on).performClick();
        idle();
        assertTrue(appEngine().isLocalAudioMuted());
        assertFalse(appEngine().isSpeakerphoneEnabled());
        View flip = view(link.zhidou.zdwidget.R.id.flytSettings);
        // The mirror state is read first, so the toggle is checked against whatever it was rather
        // than a fixed value.
        boolean mirrored = flip.isSelected();
        view(link.zhidou.zdwidget.R.id.ivSettings).performClick();
        assertEquals(!mirrored, flip.isSelected());

        view(R.id.im_video_call).performClick();
        idle();
        assertTrue(peer.got("\"type\":\"end\""));
        assertTrue(mCall.get().isFinishing());
    }

    @Test
    public void theAnswerReachesTheLinkOwnerAndTheJoinerReportsItsLanguageToTheRoom() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());
        // As link owner the screen starts the share chooser; waiting for that start shows its
        // setup has finished.
        mCall = open(VideoCallActivity.class, ownRoom(), true);
        runUntil(() -> org.robolectric.Shadows.shadowOf(mCall.get()).getNextStartedActivity() != null, Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, view(R.id.tvTip).getVisibility());

        peer.send("{\"type\":\"accept\"}");
        // The peer's accept hides the waiting tip and shows the transcript list.
        assertEquals(View.GONE, view(R.id.tvTip).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rvContent).getVisibility());
        mCall.pause().stop().destroy();

        Peer owner = new Peer("OWNER-ROOM");
        mCall = open(VideoCallActivity.class, "OWNER-ROOM", false);
        // Opened without a share link in another owner's room, the screen at once publishes
        // callback with isVideo true.
        assertTrue(owner.got("\"type\":\"callback\",\"isVideo\":true"));
        // The message count is taken before the join, so the language message is shown to arrive
        // after it.
        int languages = owner.messages.size();
        owner.joinCall(true);
        assertTrue(owner.messages.size() > languages && owner.got("\"type\":\"language\""));
    }
}
