/*
 * Checks how call time ends a call: the hours of a bought pack, a month pack without hours, and
 * the daily cap of LY devices. connect opens a call screen in the own room as link owner, then the
 * peer sends callback and joins by voice, so the call is connected before any time passes. Time
 * moves only when the main looper is idled, so each limit is reached in scheduled time rather than
 * real time.
 */
package link.zhidou.free.talk.ui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.utils.DailyCallLimitManager;

/**
 * Call time: the bought time and the daily cap of LY devices end a call.
 */
public class TimeLimitTest extends CallTestBase {

    private <T extends android.app.Activity> ActivityController<T> connect(Class<T> screen, Peer peer) {
        ActivityController<T> call = open(screen, ownRoom(), true);
        peer.send("{\"type\":\"callback\",\"isVideo\":false}");
        peer.joinCall(false);
        return call;
    }

    @Test
    public void theCallEndsWhenTheBoughtHourIsUsedUp() throws Exception {
        signIn(DEVICE);
        buyPack("call-1h");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());
        ActivityController<CallRoomActivity> call = connect(CallRoomActivity.class, peer);

        // Muted, so no speech engine thread moves the clock meanwhile.
        call.get().findViewById(link.zhidou.video.call.R.id.im_voice_sound).performClick();
        // 3590 seconds is ten short of the hour and the call must still be on; the next 11 seconds
        // pass the full 3600.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3590));
        assertFalse(call.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(call.get().isFinishing());
        // Running out of bought time both shows the purchase toast and sends end to the peer.
        assertEquals(mApp.getString(R.string.home_please_purchase), toast());
        assertTrue(peer.got("\"type\":\"end\""));
    }

    @Test
    public void aMonthPackWithoutHoursKeepsTheCall() throws Exception {
        signIn(DEVICE);
        buyPack("call-1m");
        grantCallPermissions();
        Peer peer = new Peer(ownRoom());
        ActivityController<VideoCallActivity> call = connect(VideoCallActivity.class, peer);

        // Ten minutes pass with the call still on, so a month pack that has no hour count is not
        // ended by an hour clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(call.get().isFinishing());
    }

    @Test
    public void theDailyCapEndsAndThenRefusesCallsOfLyDevices() throws Exception {
        signIn(LY_DEVICE);
        buyPack("call-10h");
        grantCallPermissions();
        assertTrue(DailyCallLimitManager.isLyDevice());
        // Today's use is set five seconds short of DAILY_LIMIT_MS, so the six idled seconds below
        // cross the cap.
        DailyCallLimitManager.addTodayUsedMs(DailyCallLimitManager.DAILY_LIMIT_MS - 5000);
        Peer peer = new Peer(ownRoom());
        ActivityController<CallRoomActivity> call = connect(CallRoomActivity.class, peer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(call.get().isFinishing());
        assertEquals("8888", toast());
        // The finished screen is taken through destroy before the next screen is opened.
        call.pause().stop().destroy();

        // With the day's two hours used, no call screen opens.
        DailyCallLimitManager.addTodayUsedMs(5000);

        // With the cap reached, a newly opened call screen finishes at once.
        assertTrue(open(VideoCallActivity.class, ownRoom(), true).get().isFinishing());
    }
}
