package link.zhidou.free.talk.ui.activity.call;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.belreria.TabTestBase;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmEventListener;
import io.agora.rtm.SubscribeOptions;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.utils.CallManager;

/**
 * The app signed in with its device and its call (RTM) session, the backend stand-in holding the
 * packs a test buys, and a second call client (the peer) in the same process.
 */
public abstract class CallTestBase extends TabTestBase {
    protected static final String DEVICE = "AA:BB:CC:DD:EE:01";
    protected static final String LY_DEVICE = "AA:BB:CC:DD:EE:05";

    @Before
    public void resetCalls() {
        ReflectionHelpers.setStaticField(CallManager.class, "INSTANCE", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(RtmClient.class, "sChannels").clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(RtcEngine.class, "sChannels").clear();
        BillingClient.resetForTest();
    }

    /** The permissions the call screens ask for are granted. */
    protected void grantCallPermissions() {
        org.robolectric.Shadows.shadowOf(mApp).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens a call screen as CallManager and the call tab start it. */
    protected <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> open(
            Class<T> screen, String room, boolean createShareLink) {
        Intent intent = new Intent(mApp, screen).putExtra("extra-room-no", room)
                .putExtra("extra-rtc-token", rtcToken()).putExtra("extra-create-share-link", createShareLink);
        org.robolectric.android.controller.ActivityController<T> c =
                org.robolectric.Robolectric.buildActivity(screen, intent).setup();
        idle();
        return c;
    }

    /** The app's RTC engine (the one a call screen created last). */
    protected static RtcEngine appEngine() {
        return ReflectionHelpers.getStaticField(RtcEngine.class, "sInstance");
    }

    /** The user says the text once into the microphone (as the local speech engine hears it). */
    protected static void speak(String text) throws Exception {
        java.lang.reflect.Method encode = Class.forName("link.zhidou.translate.engine.engines.local.ToneCodec")
                .getDeclaredMethod("encode", String.class);
        encode.setAccessible(true);
        short[] pcm = (short[]) encode.invoke(null, text);
        int[] pos = {0};
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 0);
                int n = Math.max(0, Math.min(size, pcm.length - pos[0]));
                System.arraycopy(pcm, pos[0], data, offset, n);
                pos[0] += n;
                return size;
            }
        });
    }

    /** The device signs in and the app's call session logs in. */
    protected void signIn(String address) {
        loginDevice(address, "TT-Talk K1");
        CallManager.getInstance().startCallLogin();
        runUntil(() -> CallManager.getInstance().isLoggedIn(), Duration.ofSeconds(20));
        idle();
    }

    protected DeviceLoginResp login() {
        return MApp.getDeviceDelegate().getLoginResult("kb");
    }

    /** The test's own purchase: the pack is ordered and the payment reaches the backend. */
    protected void buyPack(String packId) {
        String order = DataManager.from(mApp).placeAnOrder(login(), packId, 1, packId).blockingGet().getOrderNumber();
        mServer.backend().paymentReceived(order);
        CallManager.getInstance().startCallLogin();
        runUntil(() -> CallManager.getInstance().isQuotaEnough(), Duration.ofSeconds(20));
    }

    protected String ownRoom() {
        return CallManager.getInstance().getRoomNo();
    }

    protected String rtcToken() {
        return CallManager.getInstance().getRtcToken();
    }

    /** The last activity of that class started (by any context) since the last look, or null. */
    protected Intent started(Class<?> activity) {
        Intent found = null;
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                found = i;
            }
        }
        return found;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The other phone: its own RTM client subscribed to a room and its own RTC engine (created
     * first, so the app's screen owns the engine RtcEngine.destroy() ends).
     */
    protected class Peer extends IRtcEngineEventHandler implements RtmEventListener {
        public final String room;
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public final List<String> rtcEvents = new CopyOnWriteArrayList<>();
        private final RtmClient mRtm;
        private final RtcEngine mRtc;

        public Peer(String room) throws Exception {
            this.room = room;
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = mApp;
            config.mAppId = "standin-call-app";
            config.mEventHandler = this;
            mRtc = RtcEngine.create(config);
            mRtm = RtmClient.create(new RtmConfig.Builder("standin-call-app", "peer-user").eventListener(this).build());
            mRtm.login("peer-token", null);
            idle();
            mRtm.subscribe(room, new SubscribeOptions(), null);
            idle();
        }

        public void send(String json) {
            mRtm.publish(room, json, new PublishOptions(), null);
            idle();
        }

        public void joinCall(boolean video) {
            if (video) {
                mRtc.enableVideo();
            }
            mRtc.joinChannelWithUserAccount("peer-rtc-token", room, "peer-user", new ChannelMediaOptions());
            idle();
        }

        public void leaveCall() {
            mRtc.leaveChannel();
            idle();
        }

        public boolean got(String part) {
            for (String m : messages) {
                if (m.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onMessageEvent(MessageEvent event) {
            messages.add(event.getMessage().getData().toString());
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            rtcEvents.add("joined");
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            rtcEvents.add("offline");
        }
    }
}
