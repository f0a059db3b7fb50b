/*
 * Runs the call home screen, where the user picks their own and the other party's language,
 * chooses video or voice mode, starts an invited call, joins one, or opens call history. Setup
 * happens in initView: it wires clicks to onClick, loads both languages from PolicyManager,
 * registers a locale broadcast receiver and starts call login. A language picked in
 * LanguageSelectActivity comes back through onActivityResult and is saved. While the page is
 * selected, an RTM listener and a device key callback are attached; the listener updates the other
 * party's language from room messages. Arguments built by newInstance can fix the mode and hide
 * the mode buttons.
 */
package app.belreria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;

import java.util.Locale;

import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.RtmMsg;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.FragmentVideoCallBinding;
import link.zhidou.free.talk.ui.activity.CallHistoryActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.free.talk.ui.activity.call.CallRoomActivity;
import link.zhidou.free.talk.ui.activity.call.JoinCallActivity;
import link.zhidou.free.talk.ui.activity.call.VideoCallActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.net.NetworkState;

/**
 * Overrides the BaseHomeFragment hooks getContentView, initView, initListener,
 * onSelectStateChanged, onLocaleChanged and release, and acts as the click listener for every
 * button it wires.
 */
public class CallHomeFragment extends BaseHomeFragment implements View.OnClickListener {
    public static final String TAG = "w0";
    /**
     * Assigned in getContentView, and every view access goes through it, so any method that
     * touches views needs getContentView to have run first.
     */
    public FragmentVideoCallBinding binding;

    public CallHomeFragment() {

    }


    /**
     * Request code passed to LanguageSelectActivity from both language rows; onActivityResult only
     * acts on results carrying this code.
     */
    public final int languageRequestCode = 65521;


    public static final String PREF_CONVERT_ORIG_LANG_KEY = "PREF_CONVERT_ORIG_LANG";
    public static final String PREF_CONVERT_TRANS_LANG_KEY = "PREF_CONVERT_TRANS_LANG";

    /**
     * Argument key; when true, the mode buttons are hidden, the mode comes from IS_VIDEO_KEY, and
     * the title and history launch follow that mode.
     */
    public static final String HIDE_MODE_SWITCH_KEY = "hide_mode_switch";
    public static final String IS_VIDEO_KEY = "is_video";


    /**
     * Reloaded from PolicyManager by refreshLanguages; ourLanguage is also passed as the fallback
     * argument when otherLanguage is read.
     */
    public Language ourLanguage;
    public Language otherLanguage;

    public CallRoomInfo callRoomInfo;

    public static final String PREF_KEY_VOICE_TRANS_LANG_LEFT_KEY = "PREF_KEY_VOICE_TRANS_LANG_LEFT";
    public static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT_KEY = "PREF_KEY_VOICE_TRANS_LANG_RIGHT";

    /**
     * Registered in initView for the display-locale broadcast. It applies the SysLocale extra to
     * the resources, then re-sets each fixed label so it resolves in the new locale; any exception
     * is printed and swallowed.
     */
    public final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SysLocale sysLocale = (SysLocale) intent.getSerializableExtra("SysLocale");
                SysLocale.setResourceToLocale(getContext(), sysLocale);

                binding.tvOurTitle.setText(R.string.calls_our_language);
                binding.tvOtherTitle.setText(R.string.calls_language_of_the_other_party);
                binding.tvVideoCall.setText(R.string.calls_video_call);
                binding.tvVoiceCall.setText(R.string.calls_voice_call);
                binding.tvVoiceCall.setText(R.string.calls_voice_call);
                binding.btInvite.setText(R.string.calls_invite_friends_to_call);
                binding.tvRoomNumberAdded.setText(R.string.calls_join_the_call);
                // The title depends on the mode arguments, so it is rebuilt through updateTitle
                // rather than set directly.
                updateTitle();

                // Languages hold string resource ids, so setting them again renders their names in
                // the new locale.
                binding.tvOurLanguage.setText(ourLanguage.resIdDesc);
                binding.tvTheOtherSide.setText(otherLanguage.resIdDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // Ticks once per second, advancing the elapsed call time.
    public class TimerHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Clears any pending tick before queuing the next one, so only one tick chain stays
            // scheduled even if a tick message was sent twice.
            handler.removeMessages(tickMessageWhat);
            updateDurationText();
            // Elapsed time grows by exactly 1000 ms per tick and is not read from a clock;
            // formatting runs before the increment, so the first tick formats 00:00.
            callElapsedMs = callElapsedMs + 1000;
            handler.sendEmptyMessageDelayed(tickMessageWhat, 1000);
            return true;
        }
    }

    /**
     * Created on the main looper in initView, so tick messages must not be sent before initView
     * has run.
     */
    public Handler handler;
    public final int tickMessageWhat = 1;

    public long callElapsedMs = 0;
    public long lastUpdateMs = 0;

    /**
     * Registers the RTM listener when the base class calls initListener; onSelectStateChanged
     * later attaches and detaches it as the page gains or loses selection.
     */
    @Override
    public void initListener() {
        CallManager.getInstance().registerMsgListener(rtmMsgListener);
    }

    @Override
    public void onSelectStateChanged(boolean selected) {
        super.onSelectStateChanged(selected);
        // Key events and room messages are handled only while this page is selected; release
        // detaches both again.
        if (selected) {
            CallManager.getInstance().registerMsgListener(rtmMsgListener);
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).registerCallback(protocolCallback);
        } else {
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolCallback);
            CallManager.getInstance().unregisterMsgListener(rtmMsgListener);
        }
    }

    // Formats the elapsed call time; the result is currently not displayed.
    private void updateDurationText() {
        // Example: 65000 ms gives 65 s, so 1 minute and 5 seconds, formatted "01:05"; 6125000 ms
        // gives 102 minutes and 5 seconds, and since minutes reach 100 the unpadded form gives
        // "102:05".
        int totalSeconds = (int) (callElapsedMs / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String timeText = String.format(Locale.getDefault(), minutes < 100 ? "%02d:%02d" : "%d:%02d", minutes, seconds);
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        binding = FragmentVideoCallBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void initData() {

    }

    public boolean isVideo = true;

    @Override
    public void initView(View view) {
        handler = new Handler(Looper.getMainLooper(), new TimerHandlerCallback());

        // With fixed mode, isVideo comes from the arguments (default true); otherwise it keeps its
        // default and the mode buttons toggle it.
        if (getArguments() != null && getArguments().getBoolean(HIDE_MODE_SWITCH_KEY, false)) {
            isVideo = getArguments().getBoolean(IS_VIDEO_KEY, true);
            binding.btVideo.setVisibility(View.GONE);
            binding.btVoice.setVisibility(View.GONE);

        }
        updateTitle();
        // Hidden when hosted in MainActivity; elsewhere the arrow finishes the hosting activity.
        binding.ivBack.setVisibility(this.getActivity() instanceof MainActivity ? View.GONE : View.VISIBLE);
        binding.ivBack.setOnClickListener(this);
        binding.llOurLanguage.setOnClickListener(this);
        binding.llTheOtherSide.setOnClickListener(this);
        binding.ivHistory.setOnClickListener(this);
        binding.btVideo.setOnClickListener(this);
        binding.btVoice.setOnClickListener(this);
        binding.btInvite.setOnClickListener(this);
        binding.tvRoomNumberAdded.setOnClickListener(this);
        binding.vDeviceState.attach(getActivity(), "kb");
        refreshLanguages();
        // Listens for the custom locale action string; release unregisters this receiver.
        ReceiverCompat.registerReceiver(getContext(), localeReceiver, "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED");
        // Starts call login here because the invite branch of onClick refuses to start a call
        // until CallManager reports it is logged in.
        CallManager.getInstance().startCallLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the device state shown matches the current connection.
        binding.vDeviceState.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both languages from the result extras are stored, whichever row opened the picker, and
        // refreshLanguages then reads them back.
        if (requestCode == languageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            PolicyManager.from(MApp.get()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT_KEY,
                    (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(MApp.get()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT_KEY,
                    (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            refreshLanguages();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving while detached are ignored, since later branches need an activity or
        // context.
        if (getActivity() == null) {
            return;
        }
        if (binding.ivBack == v) {
            getActivity().finish();
            return;
        }
        if (binding.ivHistory == v) {
            // In fixed mode the current isVideo value is passed to the history screen; otherwise
            // it opens without a mode.
            if (getArguments() != null && getArguments().getBoolean(HIDE_MODE_SWITCH_KEY, false)) {
                CallHistoryActivity.startSelf(getContext(), isVideo);
                return;
            }
            CallHistoryActivity.startSelf(getContext());
            return;
        }

        if (binding.llOurLanguage == v) {
            // The third argument is 0 here and 1 for the other party's row; both language lists
            // come from the same supported voice translation call.
            LanguageSelectActivity.startForResult(this, languageRequestCode, 0, ourLanguage, otherLanguage,
                    PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages(),
                    PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
            return;
        }

        if (binding.llTheOtherSide == v) {
            LanguageSelectActivity.startForResult(this, languageRequestCode, 1, ourLanguage, otherLanguage,
                    PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages(),
                    PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
            return;
        }
        // Manual mode toggle: swaps which icon is highlighted and sets isVideo, which the invite
        // and join branches read.
        if (binding.btVideo == v) {
            binding.btVideo.setBackgroundResource(R.mipmap.icon_call_blue_on);
            binding.btVoice.setBackgroundResource(R.mipmap.icon_call_blue_off);
            isVideo = true;
            return;
        }
        if (binding.btVoice == v) {
            binding.btVideo.setBackgroundResource(R.mipmap.icon_call_blue_off);
            binding.btVoice.setBackgroundResource(R.mipmap.icon_call_blue_on);
            isVideo = false;
            return;
        }
        // Checks run in order: network (toast), device "kb" login and call login (silent return),
        // then quota (toast). Only when all pass does a call activity open, with the room number
        // and RTC token from CallManager and true as its last argument.
        if (binding.btInvite == v) {
            if (!NetworkState.from(getContext()).isConnected()) {
                SingleToast.show(getContext(), R.string.common_error_network);
                return;
            }
            if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb") || !CallManager.getInstance().isLoggedIn()) {
                return;
            }
            if (CallManager.getInstance().isQuotaEnough()) {
                if (isVideo) {
                    VideoCallActivity.startSelf(getContext(), CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(), true);
                    return;
                }
                CallRoomActivity.startSelf(getContext(), CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(), true);
                return;
            }
            SingleToast.show(getContext(), R.string.recharge_please);
            return;
        }

        // Joining needs only the device "kb" login and enough quota, not a network check or call
        // login.
        if (binding.tvRoomNumberAdded == v) {
            if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                return;
            }
            if (CallManager.getInstance().isQuotaEnough()) {
                JoinCallActivity.startSelf(getContext(), isVideo);
            } else {
                SingleToast.show(getContext(), R.string.recharge_please);
            }

        }
    }

    /**
     * Needs binding to exist; reads the left key for our language and the right key for the other
     * party, passing ourLanguage as the second argument of that read.
     */
    public void refreshLanguages() {
        ourLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT_KEY);
        otherLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT_KEY, ourLanguage);
        binding.tvOurLanguage.setText(ourLanguage.resIdDesc);
        binding.tvTheOtherSide.setText(otherLanguage.resIdDesc);
    }


    /**
     * The title shows voice call only when the mode is fixed and isVideo is false; every other
     * case shows video call.
     */
    public final void updateTitle() {
        if (getArguments() != null && getArguments().getBoolean(HIDE_MODE_SWITCH_KEY, false)) {
            if (isVideo) {
                binding.tvTitle.setText(R.string.calls_video_call);
            } else {
                binding.tvTitle.setText(R.string.calls_voice_call);
            }
        } else {
            binding.tvTitle.setText(R.string.calls_video_call);
        }
    }

    @Override
    public void onLocaleChanged() {
        refreshLanguages();
        updateTitle();
        binding.vDeviceState.refresh();
    }

    /**
     * isVideo only takes effect when hideModeSwitch is true, because initView reads IS_VIDEO_KEY
     * only in that case.
     */
    public static CallHomeFragment newInstance(boolean isVideo, boolean hideModeSwitch) {
        CallHomeFragment fragment = new CallHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_VIDEO_KEY, isVideo);
        bundle.putBoolean(HIDE_MODE_SWITCH_KEY, hideModeSwitch);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Undoes the registrations made in initView and onSelectStateChanged: key callback, RTM
     * listener and locale receiver.
     */
    @Override
    public void release() {
        super.release();
        ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolCallback);
        CallManager.getInstance().unregisterMsgListener(rtmMsgListener);
        ReceiverCompat.unregisterReceiver(getContext(), localeReceiver);
    }

    /**
     * Volumes recorded by disableRingtone just before it sets both streams to zero.
     */
    public int savedRingVolume = 0;
    public int savedMusicVolume = 0;

    /**
     * Saves the current ring and music volumes into the fields, logs them, zeroes both streams
     * through setStreamVolumes, then logs the resulting levels.
     */
    private void disableRingtone() {
        AudioManager audioManager = (AudioManager) MApp.get().getSystemService(Context.AUDIO_SERVICE);
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        log("disableRing mUserRingVolume=" + savedRingVolume + ", mUserMusicVolume=" + savedMusicVolume);
        setStreamVolumes(audioManager, 0, 0);
        log("disableRing after disabled ring=" + audioManager.getStreamVolume(AudioManager.STREAM_RING) + ", music=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }


    /**
     * Each stream is set in its own try block, so a failure on music does not prevent the ring
     * volume from being set; flag 0 shows no volume UI.
     */
    private void setStreamVolumes(AudioManager audioManager, int ring, int music) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
        } catch (Exception e) {
            log("setStreamVolume STREAM_MUSIC failed : " + LogUtils.getCause(e));
        }
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, ring, 0);
        } catch (Exception e) {
            log("setStreamVolume STREAM_RING failed : " + LogUtils.getCause(e));
        }
    }

    /**
     * Only onRtmMsg acts; message and presence events are ignored here.
     */
    public final CallManager.RtmMsgListener rtmMsgListener = new CallManager.RtmMsgListener() {

        @Override
        public void onMessageEvent(MessageEvent event) {
        }

        @Override
        public void onPresenceEvent(PresenceEvent event) {
        }

        @Override
        public void onRtmMsg(String roomNo, RtmMsg msg) {
            // Messages for any room other than the current CallManager room are ignored; roomNo
            // must not be null.
            if (roomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())) {
                if (ConfigurationUtil.CALL_LANGUAGE.equalsIgnoreCase(msg.getType())) {
                    // The code's hyphen becomes an underscore before lookup, so "en-US" is looked
                    // up as "en_US".
                    Language lang = Language.from(msg.getLanguageCode().replace("-", "_"));
                    // Posting through a view runs the update on the UI thread. The language is
                    // also saved under the right key, so later refreshLanguages calls keep it.
                    binding.tvOtherTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.tvTheOtherSide.setText(getString(lang.resIdDesc));
                            PolicyManager.from(MApp.get()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT_KEY, lang);
                        }
                    });
                }
            }
        }
    };

    /**
     * Attached to the kb protocol only while this page is selected, and detached again in release.
     */
    public final ProtocolKB.ProtocolKBCallback protocolCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public boolean onDeviceKeyDown(String type, int keycode) {
            // While isBusy() is true both key events return true; otherwise they return false. The
            // type and keycode are not examined.
            if (isBusy()) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onDeviceKeyUp(String type, int keycode) {
            if (isBusy()) {
                return true;
            }
            return false;
        }

    };
}
