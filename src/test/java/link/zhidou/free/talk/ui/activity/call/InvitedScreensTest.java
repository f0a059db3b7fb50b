/*
 * Exercises the incoming-call answer screens, the invitation and pre-call screens and the
 * join-by-text screens against a Peer subscribed to the relevant room. Every test signs in the
 * device and buys a call pack, the last one only after checking that a join without call time is
 * refused. Screens are built with Robolectric and idled, then their buttons are clicked. Results
 * are read from the messages the peer receives and from the intents that started and awaitStarted
 * drain from the application.
 */
package link.zhidou.free.talk.ui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import link.zhidou.appdata.CacheStrategy;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.ShareBean;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.video.call.utils.SPUtils;

/**
 * The answer screens, the invitation and call screens and joining a call from its invitation.
 */
public class InvitedScreensTest extends CallTestBase {

    /**
     * Builds the screen with no extras and idles the main looper so its startup work settles
     * before any assertion.
     */
    private <T extends Activity> T show(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /**
     * Polls for up to ten scheduled seconds because the call screen is started after asynchronous
     * work. Each pass of started drains the whole queue and keeps only the last match, so starts
     * of other screens are discarded; the one-element array lets the lambda hand the result out.
     */
    private Intent awaitStarted(Class<?> screen) {
        Intent[] found = {null};
        runUntil(() -> (found[0] = started(screen)) != null, Duration.ofSeconds(10));
        return found[0];
    }

    /**
     * Idles after each click so that messages the screen publishes reach the peer before the next
     * assertion.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void answerScreensAcceptOrDeclineAndCloseWhenThePeerCancels() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());

        Activity video = show(VideoCallInvitedActivity.class);
        // The peer's language message sets the left label to the description of ko_KR.
        peer.send("{\"type\":\"language\",\"languageCode\":\"ko-KR\"}");
        assertEquals(mApp.getString(Language.ko_KR.resIdDesc),
                ((TextView) video.findViewById(link.zhidou.zdwidget.R.id.tvLeft)).getText().toString());
        click(video, link.zhidou.video.call.R.id.imAnswerR);
        // Accepting publishes accept to the room and hands the call to VideoCallActivity in the
        // own room, without asking for a share link.
        assertTrue(peer.got("\"type\":\"accept\""));
        Intent call = started(VideoCallActivity.class);
        assertEquals(ownRoom(), call.getStringExtra("extra-room-no"));
        assertFalse(call.getBooleanExtra("extra-create-share-link", true));
        assertTrue(video.isFinishing());

        Activity voice = show(VoiceCallInvitedActivity.class);
        click(voice, link.zhidou.video.call.R.id.imAnswerR);
        // The voice answer screen hands the call to CallRoomActivity instead of the video screen.
        assertEquals(ownRoom(), started(CallRoomActivity.class).getStringExtra("extra-room-no"));

        voice = show(VoiceCallInvitedActivity.class);
        click(voice, link.zhidou.video.call.R.id.imCancelL);
        assertTrue(peer.got("\"type\":\"refuse\""));
        assertTrue(voice.isFinishing());

        video = show(VideoCallInvitedActivity.class);
        peer.send("{\"type\":\"cancel\"}");
        // A cancel from the peer closes an open answer screen with no click.
        assertTrue(video.isFinishing());

        // Answering without the device signed in closes the screen, which ends its engine.
        ActivityController<VideoCallInvitedActivity> unsigned = Robolectric.buildActivity(VideoCallInvitedActivity.class).setup();
        // The device is signed out only after the screen is built, so the screen starts normally
        // and the answer click is what meets the missing sign-in.
        MApp.getDeviceDelegate().disconnect("kb");
        runUntil(() -> !MApp.getDeviceDelegate().isLoggedInSuccess("kb"), Duration.ofSeconds(10));
        click(unsigned.get(), link.zhidou.video.call.R.id.imAnswerR);
        assertTrue(unsigned.get().isFinishing());
        // The controller is driven to destroy by hand, because finishing alone does not run
        // onDestroy under Robolectric.
        unsigned.pause().stop().destroy();
        assertNull(appEngine());
    }

    @Test
    public void invitationAndCallScreensOpenTheCallInTheOwnRoom() {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();

        // The saved video type makes the invitation screen's enter button start the video call
        // screen.
        SPUtils.setVideoType(mApp, true);
        Activity invitation = show(InvitationCallActivity.class);
        click(invitation, link.zhidou.video.call.R.id.btEnter);
        Intent call = started(VideoCallActivity.class);
        assertEquals(ownRoom(), call.getStringExtra("extra-room-no"));
        assertFalse(call.getBooleanExtra("extra-create-share-link", true));
        assertTrue(invitation.isFinishing());

        Activity pre = show(CallActivity.class);
        // Choosing voice first makes the invite start CallRoomActivity, and from this screen the
        // call asks for a share link, unlike the answer paths above.
        click(pre, link.zhidou.video.call.R.id.btVoice);
        click(pre, link.zhidou.video.call.R.id.btInvite);
        call = started(CallRoomActivity.class);
        assertEquals(ownRoom(), call.getStringExtra("extra-room-no"));
        assertTrue(call.getBooleanExtra("extra-create-share-link", false));
        click(pre, link.zhidou.video.call.R.id.tvRoomNumberAdded);
        assertTrue(started(JoinCallActivity.class) != null);
    }

    @Test
    public void anInvitationTextJoinsThatRoom() {
        signIn(DEVICE);
        grantCallPermissions();
        DeviceLoginResp other = DataManager.from(mApp)
                .deviceLogin("kb", "AABBCCDDEEFF", "Other", CacheStrategy.NETWORK_PRIOR).blockingGet();
        // A second device login gives another account whose shared room is joined below. The
        // invitation text is rebuilt as ROOM_ID, the room number, DOMAIN_NAME and q, in that
        // order.
        ShareBean share = DataManager.from(mApp).share(other, true, "en_US", "de_DE").blockingGet();
        String text = ConfigurationUtil.ROOM_ID + share.getRoomNo() + ConfigurationUtil.DOMAIN_NAME + share.getQ();

        // No call time: the join is refused.
        Activity join = Robolectric.buildActivity(JoinCallActivity.class,
                new Intent(mApp, JoinCallActivity.class).putExtra(JoinCallActivity.EXTRA_IS_VIDEO, false)).setup().get();
        ((EditText) join.findViewById(R.id.edtRoomNo)).setText(text);
        click(join, R.id.btJoin);
        assertEquals(mApp.getString(R.string.recharge_please), toast());

        buyPack("call-1h");
        // After the purchase the same screen and text succeed, and since EXTRA_IS_VIDEO is false
        // the voice call screen opens in the shared room.
        click(join, R.id.btJoin);
        assertEquals(share.getRoomNo(), awaitStarted(CallRoomActivity.class).getStringExtra("extra-room-no"));
        assertTrue(join.isFinishing());

        // The system share route: an ACTION_SEND carrying the same text reaches
        // ReceivedInvitationActivity, which starts the same call.
        Robolectric.buildActivity(ReceivedInvitationActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text)).setup();
        assertEquals(share.getRoomNo(), awaitStarted(CallRoomActivity.class).getStringExtra("extra-room-no"));
    }
}
