/*
 * Main tabbed screen: it adds every tab's fragment into its own container in a single transaction,
 * then switches tabs by toggling container visibility and calling onSelectStateChanged on the
 * fragments. Device login results for "kb" arrive through deviceStateCallback, and a
 * channel-change broadcast brings in the stored result; either way handleLoginResult picks which
 * tabs and the floating camera button show, based on device type and channel. switchTab is the
 * only place that changes the current tab, and it refuses while the current fragment reports busy.
 * Key events go to the current fragment first; if it does not consume back, the activity asks for
 * a second press to leave.
 */
package link.zhidou.free.talk.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appupdate.AppUpdateService;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.BasePipActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.ActivityMainBinding;
import link.zhidou.free.talk.utils.CameraUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;

import app.belreria.CallHomeFragment;
import app.belreria.CameraFragment;
import app.belreria.FreeTranslateFragment;
import app.belreria.HomeBelreRiaFragment;
import app.belreria.LyTransDeviceFragment;
import app.belreria.MeFragment;
import app.belreria.RecordFragment;
import app.belreria.VoiceTransFragment;

public class MainActivity extends BasePipActivity<ActivityMainBinding> implements View.OnClickListener {

    /**
     * Codes for onFragmentCall: CALL_TO_ME selects the Me tab and CALL_TO_HOME selects
     * getDefaultTab().
     */
    public static final int CALL_TO_ME = 1;
    public static final int CALL_TO_HOME = 2;

    public ActivityMainBinding binding;

    /**
     * currentTab and currentFragmentView are replaced together in switchTab, so
     * currentFragmentView is the container mapped to currentTab; both are null before the first
     * switch.
     */
    public View currentTab;
    public View currentFragmentView;
    /**
     * Channel from the latest login result handled; null until one arrives, and compared against
     * DeviceConsts channels to decide tab and camera-button visibility.
     */
    public String channel;
    /**
     * Written by switchTab (true only on the video-trans channel with llytTabBelreRia selected)
     * and read by handleLoginResult; it starts true, so a login handled before any switch may show
     * the button.
     */
    public boolean cameraEnabled = true;

    /**
     * Keys are the only views switchTab accepts. Each value is the container view whose id finds
     * that tab's fragment.
     */
    public final Map<View, View> tabToFragment = new HashMap<>();

    /**
     * Registered for "kb" in initListener and removed in release. It shows the loading overlay
     * when login starts and hides it on a result or failure.
     */
    public final OnDeviceStateCallback deviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceLoginStart(String token, BluetoothDevice device) {
            binding.clytLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceLoginResult(String token, BluetoothDevice device, LoginResult loginResult) {
            // Results of any other type return here without hiding the overlay.
            if (!(loginResult instanceof DeviceLoginResp)) return;
            DeviceLoginResp loginResp = (DeviceLoginResp) loginResult;
            binding.clytLoading.setVisibility(View.GONE);
            // Runs before updateCameraButton because that check reads the channel stored by
            // handleLoginResult.
            handleLoginResult(loginResp);
            updateCameraButton();
        }

        @Override
        public boolean onDeviceLoginFailed(String token, BluetoothDevice device, ErrBody errBody) {
            binding.clytLoading.setVisibility(View.GONE);
            return false;
        }
    };

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Re-applies the tab layout from the stored login result when "kb" is logged in with a result,
     * and tells every tab's fragment that the channel changed.
     */
    public final BroadcastReceiver channelChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                DeviceLoginResp resp = MApp.getDeviceDelegate().getLoginResult("kb");
                if (resp != null) {
                    handleLoginResult(resp);
                }
            }
            FragmentManager fm = getSupportFragmentManager();
            // Every tab's fragment is told about the change, hidden ones included, whether or not
            // a login result was re-applied above.
            for (View fragmentView : tabToFragment.values()) {
                BaseHomeFragment f = (BaseHomeFragment) fm.findFragmentById(fragmentView.getId());
                if (f != null) {
                    f.onTokenChannelChanged();
                }
            }
        }
    };

    /**
     * Reloads the five labels from resources so they follow the current locale, then calls
     * onLocaleChanged on each tab fragment the FragmentManager currently holds.
     */
    public void refreshTabLocale() {
        binding.tvTabVoiceTrans.setText(R.string.activity_main_voice_trans);
        binding.tvTabConvertTrans.setText(R.string.activity_main_convert_trans);
        binding.tvTabCameraTrans.setText(R.string.activity_main_camera_trans);
        binding.tvTabVideoCall.setText(R.string.calls_video_call);
        binding.tvTabFreeTrans.setText(R.string.simultaneous_interpretation);

        FragmentManager fm = getSupportFragmentManager();
        for (View fragmentView : tabToFragment.values()) {
            BaseHomeFragment f = (BaseHomeFragment) fm.findFragmentById(fragmentView.getId());
            if (f != null) {
                f.onLocaleChanged();
            }
        }
    }

    @Override
    public void onFragmentCall(int type, Object o) {
        // Any other type is ignored.
        if (type == CALL_TO_ME) {
            switchTab(binding.llytTabMe);
        } else if (type == CALL_TO_HOME) {
            switchTab(getDefaultTab());
        }
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // The update check runs only when the translator channel equals "doudou".
        if ("doudou".equals(DeviceInfos.getTranslatorChannel(MApp.get()))) {
            AppUpdateService.from(this).checkUpdate(0, "");
        }
    }

    @Override
    public void initListener() {
        MApp.getDeviceDelegate().registerDeviceStateCallback("kb", deviceStateCallback);
        ReceiverCompat.registerReceiver(this, channelChangeReceiver, "link.zhidou.appdata.ACTION_DEVICE_DOG_TOKEN_CHANNEL_CHANGED");
    }

    @Override
    public void initView() {
        ReceiverCompat.registerReceiver(this, textSizeChangeReceiver, "link.zhidou.appdata.ACTION_CLEAR_RECORDS");

        binding.ivCameraTrans.setOnClickListener(this);

        binding.llytTabBelreRia.setOnClickListener(this::switchTab);
        binding.llytTabLyTrans.setOnClickListener(this::switchTab);
        binding.llytTabVoiceTrans.setOnClickListener(this::switchTab);
        binding.llytTabConvertTrans.setOnClickListener(this::switchTab);
        binding.llytTabCameraTrans.setOnClickListener(this::switchTab);
        binding.llytTabFreeTrans.setOnClickListener(this::switchTab);
        binding.llytTabVideoCall.setOnClickListener(this::switchTab);
        binding.llytTabMe.setOnClickListener(this::switchTab);

        // Tapping the overlay dismisses it; the login callbacks hide it as well.
        binding.clytLoading.setOnClickListener(v -> binding.clytLoading.setVisibility(View.GONE));

        binding.clytLoading.setVisibility(View.GONE);

        // All eight fragments are created up front, so they stay attached while their tabs are
        // hidden and switching only changes which container is visible.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .add(R.id.fragBelreRia, new HomeBelreRiaFragment())
                .add(R.id.fragLyTrans, new LyTransDeviceFragment())
                .add(R.id.fragVoiceTrans, new VoiceTransFragment())
                .add(R.id.fragCameraTrans, new CameraFragment())
                .add(R.id.fragConvertTrans, new RecordFragment())
                .add(R.id.fragFreeTrans, new FreeTranslateFragment())
                .add(R.id.fragVideoCall, new CallHomeFragment())
                .add(R.id.fragMe, new MeFragment())
                .commit();

        // The map has to be filled before the posted switchTab below runs, because switchTab
        // ignores views missing from it.
        tabToFragment.put(binding.llytTabBelreRia, binding.fragBelreRia);
        tabToFragment.put(binding.llytTabLyTrans, binding.fragLyTrans);
        tabToFragment.put(binding.llytTabVoiceTrans, binding.fragVoiceTrans);
        tabToFragment.put(binding.llytTabCameraTrans, binding.fragCameraTrans);
        tabToFragment.put(binding.llytTabConvertTrans, binding.fragConvertTrans);
        tabToFragment.put(binding.llytTabFreeTrans, binding.fragFreeTrans);
        tabToFragment.put(binding.llytTabVideoCall, binding.fragVideoCall);
        tabToFragment.put(binding.llytTabMe, binding.fragMe);

        // Posting defers the first switch to a later main-thread message, after the asynchronous
        // commit above has been queued. switchTab skips callbacks for any container whose fragment
        // is still null.
        binding.llytTabBelreRia.post(() -> switchTab(binding.llytTabBelreRia));
        String[] permissions = IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION;
        // Only runs the post-grant path when permissions are already held; this method does not
        // request them.
        if (hasPermissions(permissions)) {
            afterPermissionGranted(permissions);
        }
    }

    @Override
    public void onClick(View v) {
        // The camera button hides the whole tab bar and opens the camera tab; showTabs brings the
        // bar back.
        if (v == binding.ivCameraTrans) {
            binding.llytTabs.setVisibility(View.GONE);
            switchTab(binding.llytTabCameraTrans);
        }
    }

    public void showTabs() {
        binding.llytTabs.setVisibility(View.VISIBLE);
        switchTab(getDefaultTab());
    }

    public final View getDefaultTab() {
        // The Ly tab is visible only after a device-type-5 login, so it becomes the default then;
        // otherwise the default is llytTabBelreRia.
        return binding.llytTabLyTrans.getVisibility() == View.VISIBLE ? binding.llytTabLyTrans : binding.llytTabBelreRia;
    }

    /**
     * Maximum gap in milliseconds between two back presses for the second one to leave the app.
     */
    private static final long BACK_PRESS_INTERVAL = 1000;
    public long lastBackPressTime = 0;

    /**
     * The current tab's fragment, or null.
     */
    private BaseHomeFragment currentFragment() {
        // Null before the first switch, or when the container does not hold a fragment yet.
        return currentFragmentView == null ? null
                : (BaseHomeFragment) getSupportFragmentManager().findFragmentById(currentFragmentView.getId());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseHomeFragment f = currentFragment();
        // The fragment gets the key first, and the activity's default handling runs only if the
        // fragment does not consume it.
        return (f != null && f.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseHomeFragment f = currentFragment();
        // A fragment that consumes the key, back included, stops the press-again logic.
        if (f != null && f.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long current = System.currentTimeMillis();
            // Example: a press at 5000 ms shows the toast and stores 5000; a press at 5600 ms (gap
            // 600) leaves the app; a press at 6200 ms instead (gap 1200) shows the toast again and
            // stores 6200.
            if (current - lastBackPressTime > BACK_PRESS_INTERVAL) {
                lastBackPressTime = current;
                SingleToast.show(BaseApp.getContext(), R.string.home_back_press_again_to_desktop);
            } else {
                leaveApp();
            }
            // Back is always consumed here, so the default back handling never runs from this
            // path.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void switchTab(View tab) {
        // Reselecting the current tab is a no-op, which keeps the fragment from getting a second
        // onSelectStateChanged(true).
        if (tab == null || !tabToFragment.containsKey(tab) || tab.isSelected()) return;

        FragmentManager fm = getSupportFragmentManager();
        if (currentFragmentView != null) {
            BaseHomeFragment f = (BaseHomeFragment) fm.findFragmentById(currentFragmentView.getId());
            // A busy fragment blocks leaving its tab, and the request is dropped rather than
            // queued.
            if (f != null && f.isBusy()) {
                return;
            }
        }

        // The floating camera button shows only on the video-trans channel while llytTabBelreRia
        // is being selected; cameraEnabled records that outcome for handleLoginResult.
        if (!TextUtils.isEmpty(channel) && DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(channel)) {
            if (tab == binding.llytTabBelreRia) {
                binding.ivCameraTrans.setVisibility(View.VISIBLE);
                cameraEnabled = true;
            } else {
                binding.ivCameraTrans.setVisibility(View.GONE);
                cameraEnabled = false;
            }
        } else {
            binding.ivCameraTrans.setVisibility(View.GONE);
            cameraEnabled = false;
        }

        // The old fragment gets onSelectStateChanged(false) and its container is hidden before the
        // new one is shown and told true.
        if (currentTab != null && tabToFragment.get(currentTab) != null) {
            currentTab.setSelected(false);
            currentFragmentView.setVisibility(View.GONE);
            BaseHomeFragment f = (BaseHomeFragment) fm.findFragmentById(currentFragmentView.getId());
            if (f != null) f.onSelectStateChanged(false);
        }

        currentTab = tab;
        currentFragmentView = tabToFragment.get(currentTab);

        // The guard above rejects null, so this branch always runs.
        if (currentTab != null) {
            currentTab.setSelected(true);
            currentFragmentView.setVisibility(View.VISIBLE);
            BaseHomeFragment f = (BaseHomeFragment) fm.findFragmentById(currentFragmentView.getId());
            if (f != null) f.onSelectStateChanged(true);
        }

        // White status bar on the Ly translation tab, theme color elsewhere
        if (tab == binding.llytTabLyTrans) {
            coloredStatus(getResources().getColor(R.color.white), true);
        } else {
            coloredStatus(getResources().getColor(R.color.color_theme), false);
        }
    }

    @Override
    public void release() {
        super.release();
        // Undoes both registrations made in initListener.
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
        ReceiverCompat.unregisterReceiver(this, channelChangeReceiver);
    }

    /**
     * Device type 5 shows only the Ly tab and its labels and then returns. Any other type hides
     * the Ly tab, shows llytTabBelreRia and the voice tab, and then lets the channel add further
     * tabs.
     */
    public final void handleLoginResult(DeviceLoginResp loginResp) {
        channel = loginResp.getChannel();
        log("当前渠道：" + channel);
        if (loginResp.getDeviceType() == 5) {
            binding.llytTabVoiceTrans.setVisibility(View.GONE);
            binding.llytTabConvertTrans.setVisibility(View.GONE);
            binding.llytTabCameraTrans.setVisibility(View.GONE);
            binding.llytTabFreeTrans.setVisibility(View.GONE);
            binding.llytTabVideoCall.setVisibility(View.GONE);
            binding.ivCameraTrans.setVisibility(View.GONE);
            binding.llytTabBelreRia.setVisibility(View.GONE);
            binding.llytTabLyTrans.setVisibility(View.VISIBLE);
            binding.tvTabLyTrans.setVisibility(View.VISIBLE);
            binding.tvTabMe.setVisibility(View.VISIBLE);
            // switchTab returns early if the current fragment is busy, so the selection can stay
            // on a now-hidden tab.
            switchTab(binding.llytTabLyTrans);
            return;
        }

        binding.tvTabLyTrans.setVisibility(View.GONE);
        binding.tvTabMe.setVisibility(View.GONE);
        binding.llytTabLyTrans.setVisibility(View.GONE);

        binding.llytTabBelreRia.setVisibility(View.VISIBLE);
        // Moves the selection away from the Ly tab left selected by an earlier type-5 login; if
        // the current fragment is busy, switchTab ignores this.
        if (binding.llytTabLyTrans.isSelected()) {
            switchTab(binding.llytTabBelreRia);
        }

        binding.llytTabVoiceTrans.setVisibility(View.VISIBLE);
        binding.llytTabConvertTrans.setVisibility(View.GONE);
        binding.llytTabCameraTrans.setVisibility(View.GONE);
        binding.llytTabFreeTrans.setVisibility(View.GONE);
        binding.llytTabVideoCall.setVisibility(View.GONE);

        // For these channels the camera tab appears only when CameraUtil reports the device has a
        // camera.
        if (DeviceConsts.isForUG() || DeviceConsts.CHANNEL_WONDER_TALKIE.equals(channel)) {
            binding.llytTabCameraTrans.setVisibility(CameraUtil.getInstance().isDeviceHasCamera() ? View.VISIBLE : View.GONE);
            binding.ivCameraTrans.setVisibility(View.GONE);
        } else if (DeviceConsts.CHANNEL_RECORD.equals(channel)) {
            // The convert tab needs the speech recognition service checked by
            // hasGoogleSpeechService.
            binding.llytTabConvertTrans.setVisibility(hasGoogleSpeechService() ? View.VISIBLE : View.GONE);
            binding.ivCameraTrans.setVisibility(View.GONE);
        } else if (DeviceConsts.CHANNEL_AUTO_LANG_RECO.equals(channel) || DeviceConsts.CHANNEL_LYXF_IMAGE_TRANS.equals(channel)) {
            binding.llytTabConvertTrans.setVisibility(hasGoogleSpeechService() ? View.VISIBLE : View.GONE);
            binding.llytTabCameraTrans.setVisibility(CameraUtil.getInstance().isDeviceHasCamera() ? View.VISIBLE : View.GONE);
            binding.ivCameraTrans.setVisibility(View.GONE);
        } else if (DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(channel)) {
            binding.llytTabConvertTrans.setVisibility(View.GONE);
            binding.llytTabCameraTrans.setVisibility(View.GONE);
            binding.llytTabVideoCall.setVisibility(View.VISIBLE);
            binding.llytTabFreeTrans.setVisibility(View.VISIBLE);
            // The button is shown only while cameraEnabled is true; if it is false the button
            // keeps whatever visibility it had.
            if (cameraEnabled) {
                binding.ivCameraTrans.setVisibility(View.VISIBLE);
            }
        } else {
            binding.ivCameraTrans.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the services handling the android.speech.RecognitionService action and returns true
     * only if one belongs to the com.google.android.googlequicksearchbox package; any other
     * recognition service gives false.
     */
    public static boolean hasGoogleSpeechService() {
        PackageManager packageManager = MApp.get().getPackageManager();
        Intent intent = new Intent("android.speech.RecognitionService");
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        for (ResolveInfo info : list) {
            if (info.serviceInfo.packageName.equals("com.google.android.googlequicksearchbox")) {
                return true;
            }
        }
        return false;
    }

    public boolean isBltTabActive() {
        // True only when llytTabBelreRia is the current tab and its container is the current
        // fragment view.
        return currentTab == binding.llytTabBelreRia && currentFragmentView == binding.fragBelreRia;
    }

    public boolean isCameraButtonVisible() {
        return binding.ivCameraTrans.getVisibility() == View.VISIBLE;
    }

    /**
     * Only ever shows the button, and only on the video-trans channel with llytTabBelreRia
     * selected; hiding is left to switchTab and handleLoginResult.
     */
    public void updateCameraButton() {
        boolean isBltTabSelected = binding.llytTabBelreRia.isSelected();

        if (!TextUtils.isEmpty(channel) && DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(channel)
                && isBltTabSelected) {
            if (binding.ivCameraTrans.getVisibility() == View.GONE) {
                binding.ivCameraTrans.setVisibility(View.VISIBLE);
            }
        }
    }
}
