/*
 * Runs a home tab for the "kb" device, where the switches for translation, speech, floating
 * window, picture-in-picture, screen crop, screen translation and cross-app mode write to stored
 * preferences, and a single edit box shows recognised, pasted or translated text. When the tab is
 * selected it registers deviceStateCallback, protocolCallback and transSettingsReceiver;
 * deselecting it or calling release removes them. Device speech results, the manual translate
 * button and clipboard text all go through saveTransResult, and speakTranslation reads the result
 * back from there. Switches that need a permission start system screens, and onActivityResult
 * matches each answer by its request code. Two locale labels change the resource locale, and a
 * broadcast to localeReceiver makes every view re-read its strings.
 */
package app.belreria;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IActivity;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.BasePipActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.FragmentHomeBinding;
import link.zhidou.free.talk.screentranslation.LanguagePrefs;
import link.zhidou.free.talk.screentranslation.ScreenTranslationAccessibilityGuideActivity;
import link.zhidou.free.talk.screentranslation.ScreenTranslationAccessibilityService;
import link.zhidou.free.talk.screentranslation.ScreenTranslationController;
import link.zhidou.free.talk.screentranslation.ScreenTranslationSettingsActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.free.talk.ui.activity.TeachingVideosActivity;
import link.zhidou.free.talk.utils.ClipboardHelper;
import link.zhidou.free.talk.utils.Util;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.net.NetworkState;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.popup.SimpleListDialog;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

/**
 * Home tab for the "kb" device. The switches persist through DeviceConsts.BelreRiaConsts, and the
 * device callbacks stay registered only while the tab is selected.
 */
public class HomeBelreRiaFragment
        extends BaseHomeFragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key read in initView; when true, the locale-switch labels stay hidden whatever the
     * channel is.
     */
    public static final String HIDE_LOCALIZE_ENTRY_KEY = "hide_localize_entry";

    public FragmentHomeBinding binding;
    public boolean hideLocalizeEntry = false;
    public static final String ACTION_STOP = "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_STOP_ACTION";
    public static final String ACTION_START = "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_START_ACTION";
    public static final String ACTION_LOCALE_CHANGED = "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED";
    /**
     * Each code picks one branch in onActivityResult: 4081 comes back from the overlay settings
     * screen for the float switch, 4082 from the same screen for the crop switch, 4083 from the
     * screen-capture consent screen, and 241 from LanguageSelectActivity.
     */
    public final int requestCodeFloat = 4081, requestCodeCrop = 4082, requestCodeScreenCapture = 4083, requestCodeLanguage = 241;
    /**
     * Set in initView from the JVM default locale. It is what tvDefaultLocal applies, and it is
     * removed from the list in the locale dialog.
     */
    public SysLocale defaultLocale;

    /** 识别到的语言 (初始化设置的语言) */
    public Language origLanguage;
    /** 翻译到的语言 (初始化设置的语言) */
    public Language transLanguage;
    /** 翻译结果 */
    public TransResultBean transResult;

    /**
     * This flag is static, so it is shared by every instance and lasts for the whole process.
     * consumeClipboardOnOpen clears it the first time it finds a clip, and from then on clipboard
     * text is translated instead of being thrown away.
     */
    public static boolean clipboardFirstOpen = true;

    /**
     * Stores the flag in the arguments Bundle rather than a field, so the value survives when the
     * framework recreates the fragment.
     */
    public static HomeBelreRiaFragment newInstance(boolean hideLocalizeEntry) {
        HomeBelreRiaFragment fragment = new HomeBelreRiaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(HIDE_LOCALIZE_ENTRY_KEY, hideLocalizeEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        binding = FragmentHomeBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View rootView) {
        // A missing arguments Bundle counts as false, so the locale labels stay visible.
        hideLocalizeEntry = getArguments() != null && getArguments().getBoolean(HIDE_LOCALIZE_ENTRY_KEY, false);
        binding.ivBack.setVisibility(getActivity() instanceof MainActivity ? View.GONE : View.VISIBLE);
        binding.ivBack.setOnClickListener(this);

        // The show-translation-only option only makes sense with translation on. A stored state of
        // translation off with show-only on is reset here so that the two switches cannot
        // disagree.
        if (!DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get())
                && DeviceConsts.BelreRiaConsts.isEnableShowTransOnly(MApp.get())) {
            DeviceConsts.BelreRiaConsts.setEnableShowTransOnly(MApp.get(), false);
        }

        ReceiverCompat.registerReceiver(getContext(), localeReceiver, ACTION_LOCALE_CHANGED);

        binding.vRecord.setVisibility(DeviceInfos.isDebug() ? View.VISIBLE : View.GONE);
        // Picture-in-picture is always stored as off when the view is built. swShowPip therefore
        // always starts unchecked, and the user has to turn it on again.
        if (DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get())) {
            DeviceConsts.BelreRiaConsts.setEnableShowPip(MApp.get(), false);
        }

        // The switch states are set before any listener is attached (from the swTrans listener
        // onwards). Because of that, this first sync does not run onCheckedChanged and cannot open
        // a permission dialog.
        binding.swTrans.setChecked(DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get()));
        binding.swShowTransOnly.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowTransOnly(MApp.get()));
        binding.swShowTransOnly.setVisibility(DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get()) ? View.VISIBLE : View.GONE);
        binding.swTts.setChecked(DeviceConsts.BelreRiaConsts.isEnableTts(MApp.get()));
        binding.swShowFloat.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowFloat(MApp.get()));
        binding.swShowPip.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get()));
        binding.swShowCrop.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowCrop(MApp.get()));
        binding.swScreenTranslation.setChecked(LanguagePrefs.isScreenTranslationEnabled(MApp.get()));
        binding.ivEdtInnerHorn.setEnabled(binding.swTts.isChecked());
        binding.ivEdtInnerTrans.setEnabled(binding.swTrans.isChecked());
        binding.edtSource.requestFocus();

        // Cross-app mode is not stored. It starts off on every view creation and is only shown for
        // the channel that DeviceInfos reports.
        binding.swCrossApp.setChecked(false);//默认关闭跨应用
        binding.swCrossApp.setVisibility(DeviceInfos.isTranslatorChannelHuaweiOrHonor(MApp.get()) ? View.VISIBLE : View.GONE);

        defaultLocale = SysLocale.from(Locale.getDefault());
        SysLocale transLocale = DeviceConsts.BelreRiaConsts.getSwitchDisplayLocale(MApp.get());
        // The two locale labels must name different locales. If the stored switch locale equals
        // the system one, it is moved: en becomes zh and any other value becomes en. For example,
        // system en with stored en leads to zh being stored and shown.
        if (defaultLocale == transLocale) {
            transLocale = SysLocale.en == transLocale ? SysLocale.zh : SysLocale.en;
            DeviceConsts.BelreRiaConsts.setSwitchDisplayLocale(MApp.get(), transLocale);
        }
        binding.tvDefaultLocal.setText(defaultLocale.displayName);
        binding.tvAppLocal.setText(transLocale.displayName);
        // Only the label whose locale matches the current resource locale is marked selected; both
        // stay unselected if neither matches.
        binding.tvDefaultLocal.setSelected(defaultLocale == SysLocale.getResourceLocale(getContext()));
        binding.tvAppLocal.setSelected(transLocale == SysLocale.getResourceLocale(getContext()));

        DeviceConsts.getChannel();
        // The argument flag hides the locale labels first. Otherwise, on the named translator
        // channel they stay hidden unless the UG channel check passes.
        if (hideLocalizeEntry) {
            setLocalizeViewsVisible(false);
        } else if ("google".equals(DeviceInfos.getTranslatorChannel(MApp.get()))) {
            if (!DeviceConsts.isForUG()) {
                setLocalizeViewsVisible(false);
            }
        }
        // vRecord is only visible in debug builds, set above, so this simulated device key is only
        // reachable there.
        binding.vRecord.setOnTouchListener(new DebugKeyTouchListener());
        binding.swTrans.setOnCheckedChangeListener(this);
        binding.swShowTransOnly.setOnCheckedChangeListener(this);
        binding.swTts.setOnCheckedChangeListener(this);
        binding.swShowFloat.setOnCheckedChangeListener(this);
        binding.swShowPip.setOnCheckedChangeListener(this);
        binding.swCrossApp.setOnCheckedChangeListener(this);
        binding.swShowCrop.setOnCheckedChangeListener(this);
        binding.swScreenTranslation.setOnCheckedChangeListener(this);
        binding.ivScreenTranslationSettings.setOnClickListener(this);
        binding.tvLeftLg.setOnClickListener(this);
        binding.tvRightLg.setOnClickListener(this);
        binding.ivExchange.setOnClickListener(this);
        binding.vDeviceState.attach(getActivity(), "kb");
        binding.ivEdtInnerHorn.setOnClickListener(this);
        binding.ivEdtInnerDel.setOnClickListener(this);
        binding.ivEdtInnerTrans.setOnClickListener(this);
        binding.ivEdtInnerCopy.setOnClickListener(this);
        binding.tvDefaultLocal.setOnClickListener(this);
        binding.tvAppLocal.setOnClickListener(this);
        binding.ivAppLocalMore.setOnClickListener(this);
        binding.tvTeachingVideos.setOnClickListener(this);

        // These run after the listeners are attached. refreshFloatSwitch can open the
        // overlay-permission dialog if the float option is stored as on but overlay drawing is no
        // longer allowed. refreshPipState just writes the off value that was forced above.
        refreshLanguageLabels();
        refreshFloatSwitch();
        refreshPipState();
    }

    /**
     * Shows or hides the two locale labels, their divider and the more button together, so they
     * never show partly.
     */
    public final void setLocalizeViewsVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        binding.tvDefaultLocal.setVisibility(v);
        binding.tvAppLocal.setVisibility(v);
        binding.vLocalDivider.setVisibility(v);
        binding.ivAppLocalMore.setVisibility(v);
    }

    /**
     * Registered in initView and removed in release. It receives the ACTION_LOCALE_CHANGED
     * broadcast that this fragment sends from onClick, applies the locale carried in the
     * "SysLocale" extra, and then re-reads every visible string.
     */
    public final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getString throws an IllegalStateException if the fragment is not attached when the
            // broadcast arrives, so failures are caught and logged instead of crashing.
            try {
                SysLocale sysLocale = (SysLocale) intent.getSerializableExtra("SysLocale");
                SysLocale.setResourceToLocale(getContext(), sysLocale);
                binding.tvTeachingVideos.setText(getString(R.string.teaching_videos));
                binding.vDeviceState.refresh();
                binding.edtSource.setHint(getString(R.string.home_edit_hint));
                binding.swTrans.setText(getString(R.string.home_translate));
                binding.swTts.setText(getString(R.string.home_tts));
                binding.swShowTransOnly.setText(getString(R.string.home_show_trans_only));
                binding.swShowFloat.setText(getString(R.string.home_show_float));
                binding.swShowPip.setText(getString(R.string.home_show_pip));
                binding.swShowCrop.setText(getString(R.string.home_show_crop));
                binding.swCrossApp.setText(R.string.common_cross_application_switch);
                binding.swScreenTranslation.setText(getString(R.string.screen_translation));
                refreshLanguageLabels();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the stored PiP value back through setPipEnabled. That way the permission check and the
     * rule that PiP turns float off both apply to the stored state.
     */
    private void refreshPipState() {
        setPipEnabled(DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get()));
    }

    /**
     * Called from initView, onResume and onActivityResult. Because it goes through
     * setFloatEnabled, a stored on value with the overlay permission revoked shows the permission
     * dialog again. A value that is allowed also clears the stored PiP flag.
     */
    public final void refreshFloatSwitch() {
        setFloatEnabled(DeviceConsts.BelreRiaConsts.isEnableShowFloat(MApp.get()));
    }

    /**
     * PiP and the floating window cannot both be on. Enabling PiP stores float as off through
     * setFloatEnabled(false). Without permission, the switch is unchecked first; since setChecked
     * only notifies listeners on a real change, this re-enters onCheckedChanged once with false
     * and stores PiP as off.
     */
    public final void setPipEnabled(boolean enabled) {
        if (enabled && !BasePipActivity.isPipPermitted(getContext())) {
            binding.swShowPip.setChecked(false);
            new AlertDialog.Builder(getContext())
                    .setTitle(" ").setIcon(R.mipmap.ic_launcher_blue)
                    .setMessage(R.string.home_pip_permission_needed)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Opens this app's system details page, where the PiP permission is
                        // granted. No result is awaited, so the switch stays off until the user
                        // turns it on again.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", MApp.get().getPackageName(), null)));
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        binding.swShowPip.setChecked(false);
                        dialog.dismiss();
                    })
                    .show();
            return;
        }
        // Reached only when disabling, or when enabling with permission already granted.
        DeviceConsts.BelreRiaConsts.setEnableShowPip(MApp.get(), enabled);
        if (enabled) {
            setFloatEnabled(false);
        }
    }

    /**
     * When enabling without overlay permission, the preference is left unchanged and a dialog is
     * shown. OK opens the overlay settings screen with requestCodeFloat, and onActivityResult
     * re-checks the permission. Cancel unchecks the switch, which calls this method again with
     * false.
     */
    public final void setFloatEnabled(boolean enabled) {
        if (enabled && !Settings.canDrawOverlays(MApp.get())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(" ").setIcon(R.mipmap.ic_launcher_blue)
                    .setMessage(R.string.home_float_permission_needed)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + MApp.get().getPackageName())), requestCodeFloat);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        binding.swShowFloat.setChecked(false);
                        dialog.dismiss();
                    })
                    .show();
            return;
        }
        // Enabling float stores PiP as off. This is the mirror of setPipEnabled, so only one of
        // the two is stored as on.
        DeviceConsts.BelreRiaConsts.setEnableShowFloat(MApp.get(), enabled);
        if (enabled) {
            DeviceConsts.BelreRiaConsts.setEnableShowPip(MApp.get(), false);
        }
    }

    /**
     * Stores the choice and applies it to the controller at once. The battery-optimisation request
     * is only made when turning it on.
     */
    public final void setScreenTranslationEnabled(boolean enabled) {
        LanguagePrefs.setScreenTranslationEnabled(MApp.get(), enabled);
        ScreenTranslationController.getInstance().setEnabled(enabled);
        if (enabled) {
            ScreenTranslationController.getInstance().requestBatteryOptimizationIfNeeded(requireActivity());
        }
    }

    /**
     * Turning it off always succeeds. Turning it on needs a logged-in "kb" device and an enabled
     * accessibility service. If either is missing, the switch is unchecked, which calls back here
     * with false and stores off, and the user gets a toast or the accessibility guide.
     */
    public final void setScreenTranslationChecked(boolean enabled) {
        if (!enabled) {
            setScreenTranslationEnabled(false);
            return;
        }
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            SingleToast.show(MApp.get(), R.string.device_not_connected);
            binding.swScreenTranslation.setChecked(false);
            return;
        }
        if (!ScreenTranslationAccessibilityService.isAccessibilityServiceEnabled(MApp.get())) {
            binding.swScreenTranslation.setChecked(false);
            ScreenTranslationAccessibilityGuideActivity.startSelf(getContext());
            return;
        }
        setScreenTranslationEnabled(true);
    }

    /**
     * Hides the in-box microphone indicator when hideMicMessage arrives. onDeviceKeyDown schedules
     * it as a fallback, and onDeviceKeyUp cancels it.
     */
    public final Handler innerMicHandler = new Handler(msg -> {
        if (msg.what == this.hideMicMessage) {
            binding.vEdtInnerMic.setVisibility(View.GONE);
        }
        return true;
    });
    public final int hideMicMessage = 1;
    /**
     * Registered only while the tab is selected. It keeps the connected-device panel, battery,
     * device name and locale labels in step with the "kb" device's state.
     */
    public final OnDeviceStateCallback deviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceNotFound(String type, ErrBody err) {
            binding.clytConnected.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult loginResult) {
            // After login, a UG channel shows the locale labels unless the argument hid them. On
            // the named translator channel they are hidden. Any other channel leaves them as they
            // are.
            if (DeviceConsts.isForUG()) {
                setLocalizeViewsVisible(!hideLocalizeEntry);
            } else if ("google".equals(DeviceInfos.getTranslatorChannel(MApp.get()))) {
                setLocalizeViewsVisible(false);
            }
            updateConnectedLayout();
            updateBatteryLevel();
        }

        @Override
        public void onDeviceConnected(String type, BluetoothDevice device) {
            // The connected panel is shown only when the host is MainActivity. Connecting also
            // triggers clipboard translation and returns focus to the edit box.
            binding.clytConnected.setVisibility(getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);
            binding.tvConnectedName.setText(getConnectedDeviceName());
            updateBatteryLevel();
            translateClipboardContent();
            binding.edtSource.requestFocus();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateCameraButton();
            }
        }

        @Override
        public void onDeviceDisConnected(String type, BluetoothDevice device) {
            binding.clytConnected.setVisibility(View.GONE);
        }
    };

    /**
     * Falls back to the fixed name when no device is logged in or BLUETOOTH_CONNECT is not
     * granted, since getName needs that permission. The concatenation with an empty string turns a
     * null name into the text "null".
     */
    public final String getConnectedDeviceName() {
        BluetoothDevice device = MApp.getDeviceDelegate().getLoggedDevice("kb");
        if (device == null) {
            return "Smart Voice";
        }
        if (ContextCompat.checkSelfPermission(MApp.get(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            return device.getName() + "";
        }
        return "Smart Voice";
    }

    /**
     * Returns true only on the first call per process that finds a clip. In that case any
     * non-empty clip is replaced with an empty one, so text copied before the app opened is not
     * translated. No context, no clipboard service or no clip returns false and leaves the flag
     * set, so a later call tries again.
     */
    public final boolean consumeClipboardOnOpen() {
        if (getContext() == null || !clipboardFirstOpen) {
            return false;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return false;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return false;
        }
        // Only the first item is read, and the concatenation with an empty string turns a null
        // coerced value into text. A clip with zero items gives an empty string.
        String clipContent = clipData.getItemCount() > 0 ? ("" + clipData.getItemAt(0).coerceToText(getContext())) : "";
        // The flag is cleared even when the clip is empty. An empty clip is not overwritten but
        // still counts as the first open.
        clipboardFirstOpen = false;
        if (!TextUtils.isEmpty(clipContent)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
        log("HomeBelreRiaFragment first open clear ClipBoard");
        return true;
    }

    /**
     * Registered only while the tab is selected. It turns key presses, battery changes and engine
     * results from the "kb" protocol into UI updates and a stored transResult.
     */
    public final ProtocolKB.ProtocolKBCallback protocolCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public void onDeviceBatteryChanged(String type, int percent) {
            updateBatteryLevel();
        }

        @Override
        public boolean onDeviceKeyDown(String type, int keyedVoiceCode) {
            // The record-permission check only runs when the fragment is attached. A detached
            // fragment goes on to update the views.
            if (getActivity() != null && !checkAndRequestPermissions(IPermission.PERMISSION_RECORD)) {
                return false;
            }
            // Each new key press starts from an empty box.
            binding.edtSource.setText("");
            // With the floating window on, the in-box microphone indicator is not shown. Otherwise
            // it is shown, with a hide scheduled after 30 * 1000 * 2 = 60000 ms in case no key-up
            // arrives.
            if (!DeviceConsts.BelreRiaConsts.isEnableShowFloat(MApp.get())) {
                binding.vEdtInnerMic.setVisibility(View.VISIBLE);
                innerMicHandler.sendEmptyMessageDelayed(hideMicMessage, 30 * 1000 * 2);
            }
            return false;
        }

        @Override
        public boolean onDeviceKeyUp(String type, int keyedVoiceCode) {
            binding.vEdtInnerMic.setVisibility(View.GONE);
            innerMicHandler.removeMessages(hideMicMessage);
            return false;
        }

        @Override
        public void onTranslateStatus(EngError status, int step,
                                      SttResult stt, TransResult trans, TtsResult tts, OcrResult ocr,
                                      Object... extra) {
            // 10050 carries a recognition result, 20020 a translation result
            if (step == BaseEngine.STEP_STT_RESULT && !DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get())) {
                // With translation off, a recognition result is stored as its own translation,
                // with origLanguage on both sides. speakTranslation then speaks the recognised
                // text itself.
                saveTransResult(origLanguage, origLanguage, stt.result, stt.result, true);
            } else if (step == BaseEngine.STEP_TRANS_RESULT && DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get())) {
                // With translation on, only the translation step is stored, using the languages
                // the engine reports rather than the ones selected.
                saveTransResult(trans.langOrig, trans.langTrans, trans.orig, trans.result, true);
            }
        }
    };

    /**
     * Reads the last stored level from the "ELECTRICITY" preference, defaulting to 0. The
     * indicator is hidden unless a device is logged in and the level is positive: 0 hides it, 57
     * shows 57.
     */
    public final void updateBatteryLevel() {
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            binding.vCustomBattery.setVisibility(View.GONE);
            return;
        }
        int batteryLevel = SPUtils.getInt(MApp.get(), "ELECTRICITY", 0);
        if (batteryLevel <= 0) {
            binding.vCustomBattery.setVisibility(View.GONE);
            return;
        }
        binding.vCustomBattery.setVisibility(View.VISIBLE);
        binding.vCustomBattery.setBatteryLevel(batteryLevel);
    }

    /**
     * Reloads both languages from the stored preferences; origLanguage is passed as the second
     * argument when the translation language is looked up. If the translation language has no
     * text-to-speech, TTS is stored as off and both TTS controls are disabled, and a toast appears
     * only while the tab is selected. Otherwise the horn button follows the switch.
     */
    public void refreshLanguageLabels() {
        origLanguage = PolicyManager.from(MApp.get()).getCustomLanguage("PREF_BLT_ORIG_LANG");
        transLanguage = PolicyManager.from(MApp.get()).getCustomLanguage("PREF_BLT_TRANS_LANG", origLanguage);
        binding.tvLeftLg.setText(origLanguage.resIdDesc);
        binding.tvRightLg.setText(transLanguage.resIdDesc);

        if (!PolicyManager.isTtsSupported(transLanguage)) {
            if (this.mIsSelected) {
                SingleToast.show(MApp.get(), MApp.get().getResources().getString(transLanguage.resIdDesc) + " "
                        + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes));
            }
            DeviceConsts.BelreRiaConsts.setEnableTts(MApp.get(), false);
            binding.swTts.setEnabled(false);
            binding.ivEdtInnerHorn.setEnabled(false);
        } else {
            binding.swTts.setEnabled(true);
            binding.ivEdtInnerHorn.setEnabled(binding.swTts.isChecked());
        }
    }

    /**
     * Does nothing outside MainActivity or before a login result exists. Otherwise it sets the
     * connected panel's right margin from the login channel: dp_70 for the video-translation
     * channel and padding_large for any other.
     */
    public final void updateConnectedLayout() {
        DeviceLoginResp deviceLoginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        int padding;
        if (getActivity() == null || !(getActivity() instanceof MainActivity) || deviceLoginResp == null) {
            return;
        }
        if (DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(deviceLoginResp.getChannel())) {
            padding = getResources().getDimensionPixelSize(link.zhidou.zdpay.R.dimen.dp_70);
        } else {
            padding = getResources().getDimensionPixelSize(link.zhidou.zdpay.R.dimen.padding_large);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.clytConnected.getLayoutParams();
        params.rightMargin = padding;
        binding.clytConnected.setLayoutParams(params);
    }
    /**
     * Builds the bean, with the current time, on the first save after a reset to null. Later saves
     * reuse that instance through refresh. The last argument records whether the source text is in
     * origLanguage.
     */
    public final void saveTransResult(Language origLanguage, Language transLanguage, String origText, String resultText, boolean origTextLanguage) {
        if (transResult == null) {
            transResult = new TransResultBean(System.currentTimeMillis(), origLanguage, transLanguage, origText, resultText, origTextLanguage);
        } else {
            transResult.refresh(origLanguage, transLanguage, origText, resultText, origTextLanguage);
        }
    }

    /**
     * Called through the base class. It re-applies every string the same way localeReceiver does,
     * plus the language labels and the device-state view.
     */
    @Override
    public void onLocaleChanged() {
        refreshLanguageLabels();
        binding.vDeviceState.refresh();
        binding.edtSource.setHint(R.string.home_edit_hint);
        binding.swTrans.setText(R.string.home_translate);
        binding.swTts.setText(R.string.home_tts);
        binding.swShowTransOnly.setText(R.string.home_show_trans_only);
        binding.swShowFloat.setText(R.string.home_show_float);
        binding.swShowPip.setText(R.string.home_show_pip);
        binding.swShowCrop.setText(R.string.home_show_crop);
        binding.swCrossApp.setText(R.string.common_cross_application_switch);
        binding.swScreenTranslation.setText(R.string.screen_translation);
    }

    /**
     * Re-syncs the float switch and the device view whenever the screen returns. When no device is
     * connected, the clipboard is only checked for its first-open clearing. When connected, its
     * content is translated.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshFloatSwitch();
        binding.vDeviceState.refresh();
        binding.clytConnected.setVisibility(getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);
        if (!MApp.getDeviceDelegate().isConnected("kb")) {
            // Posted to the edit view's queue, so the clipboard is read after the current frame,
            // when edtSource has had a chance to take focus.
            binding.edtSource.post(this::consumeClipboardOnOpen);
        } else {
            binding.tvConnectedName.setText(getConnectedDeviceName());
            updateBatteryLevel();
            translateClipboardContent();
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Focus is only requested when this tab is the one really on screen inside
            // MainActivity, so a hidden tab does not take the keyboard.
            if (mainActivity.isBltTabActive()
                    && this.isAdded()
                    && !this.isHidden()
                    && this.isVisible()
                    && this.getUserVisibleHint()) {
                Log.e("HomeBlt", "request focus");
                binding.edtSource.requestFocus();
            }
        }
    }

    /**
     * Registration follows selection, so callbacks reach only the visible tab. Deselecting clears
     * the box and transResult, so the next speak or translate starts fresh.
     */
    @Override
    public void onSelectStateChanged(boolean selected) {
        super.onSelectStateChanged(selected);
        if (selected) {
            MApp.getDeviceDelegate().registerDeviceStateCallback("kb", deviceStateCallback);
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).registerCallback(protocolCallback);
            // Runs the receiver once directly with a null intent, so the switches match the stored
            // values before any broadcast arrives.
            transSettingsReceiver.onReceive(MApp.get(), null);
            ReceiverCompat.registerReceiver(MApp.get(), transSettingsReceiver, "ACTION_BLT_TRANS_SETTINGS");
            updateConnectedLayout();
        } else {
            MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolCallback);
            ReceiverCompat.unregisterReceiver(MApp.get(), transSettingsReceiver);
            binding.edtSource.setText("");
            transResult = null;
        }
    }

    /**
     * A UG channel forces translation, speech and show-translation-only on, sets Uyghur to Chinese
     * as the language pair, and sets the switch locale to ug. Any other channel resets both stored
     * languages. Both paths then reload the labels and the panel margin.
     */
    @Override
    public void onTokenChannelChanged() {
        DeviceConsts.getChannel();
        if (DeviceConsts.isForUG()) {
            if (!hideLocalizeEntry) {
                setLocalizeViewsVisible(true);
            }
            DeviceConsts.BelreRiaConsts.setEnableTrans(MApp.get(), true);
            DeviceConsts.BelreRiaConsts.setEnableTts(MApp.get(), true);
            DeviceConsts.BelreRiaConsts.setEnableShowTransOnly(MApp.get(), true);
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_ORIG_LANG", Language.ug_CN);
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_TRANS_LANG", Language.zh_CN);
            DeviceConsts.BelreRiaConsts.setSwitchDisplayLocale(MApp.get(), SysLocale.ug);
            binding.tvAppLocal.setText(DeviceConsts.BelreRiaConsts.getSwitchDisplayLocale(MApp.get()).displayName);
        } else {
            PolicyManager.from(MApp.get()).resetCustomLanguage("PREF_BLT_ORIG_LANG");
            PolicyManager.from(MApp.get()).resetCustomLanguage("PREF_BLT_TRANS_LANG");
        }
        refreshLanguageLabels();
        updateConnectedLayout();
    }

    /**
     * Undoes both the selection-time registrations and the locale receiver added in initView, and
     * clears the box and the stored result.
     */
    @Override
    public void release() {
        super.release();
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
        ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolCallback);
        ReceiverCompat.unregisterReceiver(getContext(), localeReceiver);
        binding.edtSource.setText("");
        transResult = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A language pick only applies when the picker returned RESULT_OK with data. The two
        // extras become the stored source and target languages.
        if (requestCode == requestCodeLanguage && resultCode == Activity.RESULT_OK && data != null) {
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_ORIG_LANG",
                    (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_TRANS_LANG",
                    (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            refreshLanguageLabels();
        } else if (requestCode == requestCodeFloat) {
            // The overlay screen's own result code is ignored; only the actual permission decides.
            // If it was granted, the stored float option is turned on and re-applied through
            // refreshFloatSwitch, which also stores PiP as off.
            if (Settings.canDrawOverlays(MApp.get())) {
                DeviceConsts.BelreRiaConsts.setEnableShowFloat(MApp.get(), true);
                refreshFloatSwitch();
            } else {
                binding.swShowFloat.setChecked(false);
            }
        } else if (requestCode == requestCodeCrop) {
            // Crop needs two grants in turn: first overlay drawing, then screen-capture consent
            // through a second activity result.
            if (Settings.canDrawOverlays(MApp.get())) {
                startActivityForResult(((MediaProjectionManager) MApp.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), requestCodeScreenCapture);
            } else {
                binding.swShowCrop.setChecked(false);
            }
        } else if (requestCode == requestCodeScreenCapture) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only a successful capture consent turns crop on. The result code and data are
                // passed along with the flag; any other answer unchecks the switch.
                DeviceConsts.BelreRiaConsts.setEnableShowCrop(MApp.get(), true, resultCode, data);
            } else {
                binding.swShowCrop.setChecked(false);
            }
        }
    }

    /**
     * Turning crop off stores it as off with no capture data, as 0 and null. Turning it on asks
     * for overlay permission first if needed (OK continues through requestCodeCrop), then for
     * capture consent.
     */
    public final void requestScreenCapture(boolean isChecked) {
        if (isChecked && !Settings.canDrawOverlays(MApp.get())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(" ").setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.home_float_permission_needed)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + MApp.get().getPackageName())), requestCodeCrop);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        binding.swShowCrop.setChecked(false);
                        dialog.dismiss();
                    })
                    .show();
            return;
        }
        if (isChecked) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) MApp.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCodeScreenCapture);
        } else {
            DeviceConsts.BelreRiaConsts.setEnableShowCrop(MApp.get(), false, 0, null);
        }
    }

    /**
     * Re-applies stored switch states when the "ACTION_BLT_TRANS_SETTINGS" broadcast arrives.
     * setChecked only notifies listeners on a real change, so a switch that moves here runs
     * onCheckedChanged and writes the same value back.
     */
    public final BroadcastReceiver transSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            binding.swTrans.setChecked(DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get()));
            binding.swShowTransOnly.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowTransOnly(MApp.get()));
            binding.swShowTransOnly.setVisibility(DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get()) ? View.VISIBLE : View.GONE);
            binding.swTts.setChecked(DeviceConsts.BelreRiaConsts.isEnableTts(MApp.get()));
            binding.swShowFloat.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowFloat(MApp.get()));
            binding.swShowPip.setChecked(DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get()));
            // The crop switch is only unchecked here, and only for an intent that
            // isIntentFromShowCrop accepts when crop is stored as off. It is never checked here,
            // because turning it on needs the capture consent flow.
            if (DeviceConsts.BelreRiaConsts.isIntentFromShowCrop(intent)) {
                if (!DeviceConsts.BelreRiaConsts.isEnableShowCrop(MApp.get())) {
                    binding.swShowCrop.setChecked(false);
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch maps to one branch. Switches that need a permission use the helper methods,
        // which may refuse and uncheck the switch, and that calls back here with false.
        if (binding.swTrans == buttonView) {
            DeviceConsts.BelreRiaConsts.setEnableTrans(MApp.get(), isChecked);
            // Turning translation off also turns show-translation-only off and hides it, keeping
            // the rule checked in initView.
            if (!isChecked) {
                DeviceConsts.BelreRiaConsts.setEnableShowTransOnly(MApp.get(), false);
                binding.swShowTransOnly.setChecked(false);
            }
            binding.swShowTransOnly.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            binding.ivEdtInnerTrans.setEnabled(isChecked);
        } else if (binding.swShowTransOnly == buttonView) {
            DeviceConsts.BelreRiaConsts.setEnableShowTransOnly(MApp.get(), isChecked);
        } else if (binding.swShowFloat == buttonView) {
            setFloatEnabled(isChecked);
        } else if (binding.swShowPip == buttonView) {
            setPipEnabled(isChecked);
        } else if (binding.swShowCrop == buttonView) {
            requestScreenCapture(isChecked);
        } else if (binding.swScreenTranslation == buttonView) {
            setScreenTranslationChecked(isChecked);
        } else if (binding.swTts == buttonView) {
            DeviceConsts.BelreRiaConsts.setEnableTts(MApp.get(), isChecked);
            binding.ivEdtInnerHorn.setEnabled(isChecked);
        } else if (binding.swCrossApp == buttonView) {
            // Cross-app mode is not stored. It lives only in the MApp flag, and the switch starts
            // off in initView.
            if (getActivity() == null) {
                return;
            }
            if (isChecked) {
                // Because of the short-circuit, the record permission is only asked for after the
                // Bluetooth and notification request returns true. If either returns false, the
                // flag is cleared and the switch unchecked.
                if (checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)
                        && checkAndRequestPermissions(IPermission.PERMISSION_RECORD)) {
                    new SimpleMsgDialog(getActivity())
                            .setMessage(R.string.huawei_forground_service_notice)
                            .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                                dialog.dismiss();
                                // Cancelling clears the flag and unchecks the switch. Confirming
                                // sets the flag and moves the device delegate to the foreground.
                                MApp.huaweiForeground = false;
                                binding.swCrossApp.setChecked(false);
                            })
                            .setPositiveButton(R.string.common_confirm, (dialog, which) -> {
                                dialog.dismiss();
                                MApp.huaweiForeground = true;
                                MApp.getDeviceDelegate().foreground();
                            })
                            .show();
                } else {
                    MApp.huaweiForeground = false;
                    binding.swCrossApp.setChecked(false);
                }
            } else {
                MApp.huaweiForeground = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (binding.ivBack == v) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        } else if (binding.tvLeftLg == v || binding.tvRightLg == v) {
            // The channel decides the language list. Under UG-all, a HashSet joins the four fixed
            // languages with the supported ones, removing duplicates but not keeping order. Under
            // UG only the four are offered. On any other channel the supported list is used
            // without ug_CN. The same list is passed as both source and target options.
            ArrayList<Language> supportList = new ArrayList<>();
            DeviceConsts.getChannel();
            if (DeviceConsts.isForUGAll()) {
                HashSet<Language> tempSet = new HashSet<>();
                tempSet.add(Language.zh_CN); // 中文
                tempSet.add(Language.ug_CN); // 维语
                tempSet.add(Language.kk_KZ); // 哈语
                tempSet.add(Language.en_US); // 英语
                tempSet.addAll(PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
                supportList.addAll(tempSet);
            } else if (DeviceConsts.isForUG()) {
                supportList.add(Language.zh_CN); // 中文
                supportList.add(Language.ug_CN); // 维语
                supportList.add(Language.kk_KZ); // 哈语
                supportList.add(Language.en_US); // 英语
            } else {
                supportList.addAll(PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
                supportList.remove(Language.ug_CN);
            }
            // Index 0 opens the picker on the source side and 1 on the target side. The result
            // comes back as requestCodeLanguage.
            LanguageSelectActivity.startForResult(this, requestCodeLanguage,
                    binding.tvLeftLg == v ? 0 : 1,
                    origLanguage, transLanguage, supportList, supportList);
            return;
        } else if (binding.ivExchange == v) {
            // Swaps the stored pair, then reloads so both labels and the text-to-speech check use
            // the new target language.
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_ORIG_LANG", transLanguage);
            PolicyManager.from(MApp.get()).setCustomLanguage("PREF_BLT_TRANS_LANG", origLanguage);
            refreshLanguageLabels();
            return;
        } else if (binding.ivEdtInnerHorn == v) {
            // The horn only speaks when text-to-speech is stored as on. speakTranslation also
            // needs a logged-in device.
            if (DeviceConsts.BelreRiaConsts.isEnableTts(MApp.get())) {
                speakTranslation();
            }
            return;
        } else if (binding.ivEdtInnerDel == v) {
            binding.edtSource.setText("");
            // Engines are only stopped when a result exists. reset empties the bean but keeps it,
            // so speakTranslation then finds it invalid.
            if (transResult != null) {
                transResult.reset();
                Translator.from(MApp.get()).stopAll();
            }
            return;
        } else if (binding.ivEdtInnerCopy == v) {
            // Copies the box's current text, which after a translation is the formatted source and
            // translation output.
            if (!TextUtils.isEmpty(binding.edtSource.getText())) {
                ClipboardHelper.addToClipboard("" + binding.edtSource.getText(), 0);
                SingleToast.show(BaseApp.getContext(), R.string.copy_success);
            }
            return;
        } else if (binding.ivEdtInnerTrans == v) {
            if (!TextUtils.isEmpty(binding.edtSource.getText())) {
                // Manual translation needs non-empty text and a logged-in device. If the box
                // already shows exactly the formatted output of transResult, it is not translated
                // again.
                if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                    String content = binding.edtSource.getText().toString();
                    if (transResult != null &&
                            content.equals(DeviceConsts.fromatDeviceOutputString(MApp.get(), transResult.origText, transResult.transText))) {
                        return;
                    }
                    if (!NetworkState.from(MApp.get()).isConnected()) {
                        SingleToast.show(MApp.get(), R.string.common_error_network); // 无网络
                        return;
                    }
                    // Folds whitespace before translating. For example, "a\tb\n\nc  d" becomes "a
                    // b\n\nc  d", then "a b.c  d", then "a b.c d": line breaks become sentence
                    // stops and repeated spaces become one.
                    String transContent = content.replaceAll("\t+", " ")
                            .replaceAll("\r+", " ")
                            .replaceAll("\n+", ".")
                            .replaceAll(" {2,}", " ")
                            .trim();
                    Translator.from(MApp.get())
                            .startTrans(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                                    origLanguage, transLanguage, false,
                                    DeviceConsts.BelreRiaConsts.isEnableTts(MApp.get()),
                                    transContent, (status, step, stt, trans, tts, ocr) -> {
                                        // Only the translation step is used. The box is replaced
                                        // with the formatted pair, and the result is stored with
                                        // the selected languages.
                                        if (step == BaseEngine.STEP_TRANS_RESULT) {
                                            binding.edtSource.setText(DeviceConsts.fromatDeviceOutputString(MApp.get(), trans.orig, trans.result));
                                            saveTransResult(origLanguage, transLanguage, trans.orig, trans.result, true);
                                        }
                                    });
                }
            }
            return;
        } else if (binding.tvDefaultLocal == v || binding.tvAppLocal == v) {
            // Each label applies its own locale: the system default, or the stored switch locale.
            // Only the clicked label becomes selected.
            SysLocale sysLocale = binding.tvDefaultLocal == v ?
                    defaultLocale : DeviceConsts.BelreRiaConsts.getSwitchDisplayLocale(MApp.get());
            SysLocale.setResourceToLocale(getContext(), sysLocale);
            binding.tvDefaultLocal.setSelected(binding.tvDefaultLocal == v);
            binding.tvAppLocal.setSelected(binding.tvAppLocal == v);

            binding.tvTeachingVideos.setText(getString(R.string.teaching_videos));
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshTabLocale();
                }
                // The broadcast carries the chosen locale to localeReceiver, including this
                // fragment's own, which then re-reads the strings.
                Intent intent = new Intent(ACTION_LOCALE_CHANGED);
                intent.putExtra("SysLocale", sysLocale);
                getActivity().sendBroadcast(intent);
            }
            return;
        } else if (binding.ivAppLocalMore == v && getContext() != null) {
            SysLocale selectedSL = DeviceConsts.BelreRiaConsts.getSwitchDisplayLocale(MApp.get());
            BluetoothDevice device = MApp.getDeviceDelegate().getLoggedDevice("kb");
            DeviceLoginResp deviceLoginResp = device == null ?
                    null : DataManager.from(MApp.get()).deviceLoginFromCache("kb",
                    Util.mac2Sn(device.getAddress()));
            // The full twelve-locale list appears only when a cached login for the device exists
            // and the channel is not UG. Otherwise only zh, zh_TW and ug are offered. The entry
            // for the current switch locale is marked selected.
            SimpleListDialog.Entry[] entries = deviceLoginResp != null && !DeviceConsts.isForUG()
                    ? new SimpleListDialog.Entry[]{
                    new SimpleListDialog.Entry(SysLocale.zh.displayName, SysLocale.zh, selectedSL == SysLocale.zh),
                    new SimpleListDialog.Entry(SysLocale.zh_TW.displayName, SysLocale.zh_TW, selectedSL == SysLocale.zh_TW),
                    new SimpleListDialog.Entry(SysLocale.en.displayName, SysLocale.en, selectedSL == SysLocale.en),
                    new SimpleListDialog.Entry(SysLocale.ja.displayName, SysLocale.ja, selectedSL == SysLocale.ja),
                    new SimpleListDialog.Entry(SysLocale.ko.displayName, SysLocale.ko, selectedSL == SysLocale.ko),
                    new SimpleListDialog.Entry(SysLocale.fr.displayName, SysLocale.fr, selectedSL == SysLocale.fr),
                    new SimpleListDialog.Entry(SysLocale.de.displayName, SysLocale.de, selectedSL == SysLocale.de),
                    new SimpleListDialog.Entry(SysLocale.es.displayName, SysLocale.es, selectedSL == SysLocale.es),
                    new SimpleListDialog.Entry(SysLocale.ru.displayName, SysLocale.ru, selectedSL == SysLocale.ru),
                    new SimpleListDialog.Entry(SysLocale.ar.displayName, SysLocale.ar, selectedSL == SysLocale.ar),
                    new SimpleListDialog.Entry(SysLocale.vi.displayName, SysLocale.vi, selectedSL == SysLocale.vi),
                    new SimpleListDialog.Entry(SysLocale.ug.displayName, SysLocale.ug, selectedSL == SysLocale.ug)
            }
                    : new SimpleListDialog.Entry[]{
                    new SimpleListDialog.Entry(SysLocale.zh.displayName, SysLocale.zh, selectedSL == SysLocale.zh),
                    new SimpleListDialog.Entry(SysLocale.zh_TW.displayName, SysLocale.zh_TW, selectedSL == SysLocale.zh_TW),
                    new SimpleListDialog.Entry(SysLocale.ug.displayName, SysLocale.ug, selectedSL == SysLocale.ug)
            };
            new SimpleListDialog(getContext())
                    .setMessage(entries)
                    .removeMessage(new SimpleListDialog.Entry(this.defaultLocale.displayName, this.defaultLocale))
                    .setItemClickListener((dialog, position, entry) -> {
                        // Picking the entry that is already selected changes nothing.
                        if (entry.selected) {
                            return false;
                        }
                        // Stores the new switch locale and updates the label. performClick then
                        // runs the tvAppLocal branch above, so the locale is applied and broadcast
                        // at once.
                        DeviceConsts.BelreRiaConsts.setSwitchDisplayLocale(getContext(), (SysLocale) entry.feedbackObj);
                        binding.tvAppLocal.setText(entry.displayText);
                        binding.tvAppLocal.performClick();
                        return false;
                    })
                    .show();
        } else if (binding.tvTeachingVideos == v && getContext() != null) {
            TeachingVideosActivity.startSelf(getContext());
            return;
        } else if (binding.ivScreenTranslationSettings == v && getContext() != null) {
            ScreenTranslationSettingsActivity.startSelf(getContext());
            return;
        }

    }

    /**
     * Needs a logged-in device. Without a valid result, the box text is stored as its own
     * translation in origLanguage and then spoken. An empty box speaks nothing.
     */
    public final void speakTranslation() {
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            return;
        }
        if (transResult == null || !transResult.isValid()) {
            if (binding.edtSource.getText() == null || TextUtils.isEmpty(binding.edtSource.getText())) {
                return;
            }else{
                saveTransResult(origLanguage, origLanguage, binding.edtSource.getText().toString(), binding.edtSource.getText().toString(), true);
            }
        }
        // Speaks transText in the language stored in the result, with no callback.
        Translator.from(BaseApp.getContext()).startTts(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                transResult.transLanguage(), false, transResult.transText,
                null
        );
    }

    /**
     * Posted to the edit view's queue, so it runs after the current frame and only while the
     * fragment is still attached.
     */
    public final void translateClipboardContent() {
        binding.edtSource.post(() -> {
            if (getContext() == null || getActivity() == null) {
                return;
            }
            // The first open per process only clears the clip and stops here.
            if (consumeClipboardOnOpen()) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
                return;
            }
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipDescription description = clipboardManager.getPrimaryClipDescription();
            log("HomeBelreRiaFragment.transClip clipDataCount=" + (clipData == null ? 0 : clipData.getItemCount())
                    + ", clipData[0]=" + (clipData == null || clipData.getItemCount() <= 0 ? "" : clipData.getItemAt(0).coerceToText(getContext()))
                    + ", clipDescription.label=" + (description == null ? "" : description.getLabel()));
            // Logs the clip before the null checks, then gives up if either the data or its
            // description is missing.
            if (clipData == null || description == null) {
                return;
            }
            String desLabel = "" + description.getLabel();
            String clipContent = clipData.getItemCount() > 0 ? ("" + clipData.getItemAt(0).coerceToText(getContext())) : "";
            // Uses the same whitespace folding as the manual translate button: tabs and carriage
            // returns become spaces, runs of line breaks become ".", and runs of spaces become
            // one.
            clipContent = clipContent.replaceAll("\t+", " ")
                    .replaceAll("\r+", " ")
                    .replaceAll("\n+", ".")
                    .replaceAll(" {2,}", " ")
                    .trim();
            log("start trans clip content : " + clipContent);
            // Any non-empty clip is cleared before the checks below, so each copied text is
            // handled at most once, even if it is then skipped.
            if (!TextUtils.isEmpty(clipContent)) {
                ClipData newClip = ClipData.newPlainText("", "");
                clipboardManager.setPrimaryClip(newClip);
            }
            // text copied from this app itself is not translated again
            if (desLabel.equals("FreeTalkTranslation")){
                return;
            }
            // Empty text, or text containing the fixed share string, is ignored.
            if (TextUtils.isEmpty(clipContent) || clipContent.contains("https://share.example/invite/index.html")) {
                return;
            }
            // With translation off, the clip is only shown in the box.
            if (!DeviceConsts.BelreRiaConsts.isEnableTrans(MApp.get())) {
                binding.edtSource.setText(clipContent);
                return;
            }
            if (!NetworkState.from(MApp.get()).isConnected()) {
                SingleToast.show(MApp.get(), R.string.common_error_network);
                return;
            }
            // Long clips are cut to 500 characters. For example, an 800-character clip keeps
            // characters 0 to 499.
            if (clipContent.length() > 500) {
                clipContent = clipContent.substring(0, 500);
            }
            binding.edtSource.setText(clipContent);
            // Both selected languages are passed as candidates, target first. The engine reports
            // which one the text was in, and the result is stored with that language and with
            // whether it matched origLanguage.
            Translator.from(MApp.get())
                    .startAutoTrans(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                            "", new Language[]{transLanguage, origLanguage},
                            false, DeviceConsts.BelreRiaConsts.isEnableTts(MApp.get()),
                            clipContent, (status, step, stt, trans, tts, ocr) -> {
                                if (step == BaseEngine.STEP_TRANS_RESULT) {
                                    binding.edtSource.setText(DeviceConsts.fromatDeviceOutputString(MApp.get(), trans.orig, trans.result));
                                    saveTransResult(trans.langOrig, trans.langTrans, trans.orig, trans.result, trans.langOrig == this.origLanguage);
                                }
                            });
            // Tells the host activity to show the home tab after starting the translation; the
            // host is assumed to implement IActivity.
            if (getActivity() != null) {
                ((IActivity) getActivity()).onFragmentCall(MainActivity.CALL_TO_HOME, null);
            }
        });
    }


    /**
     * Simulates the device key through broadcasts. A pressTime of 0 means not pressed, so repeated
     * DOWN events are ignored until UP or CANCEL.
     */
    public static final class DebugKeyTouchListener implements View.OnTouchListener {
        /**
         * Time of the current press in milliseconds, or 0 when no press is in progress.
         */
        public long pressTime = 0;

        /**
         * Consumes every event. A DOWN while already pressed sends nothing. UP or CANCEL always
         * sends the key-up broadcast and resets pressTime. An UP less than 200 ms after DOWN also
         * counts as a click: released after 150 ms gives a click plus key-up, and after 900 ms
         * gives key-up only.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pressTime == 0) {
                        pressTime = System.currentTimeMillis();
                        Intent intent = new Intent("link.zhidou.free.talk.DeviceCtrlService.DEBUG_RECEIVER_KEY_DOWN");
                        BaseApp.getContext().sendBroadcast(intent);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // a short press counts as a click; a cancelled one only releases the key
                    if (event.getAction() == MotionEvent.ACTION_UP && (System.currentTimeMillis() - pressTime) < 200) {
                        v.performClick();
                    }
                    Intent intent = new Intent("link.zhidou.free.talk.DeviceCtrlService.DEBUG_RECEIVER_KEY_UP");
                    BaseApp.getContext().sendBroadcast(intent);
                    pressTime = 0;
                    break;
            }
            return true;
        }
    }
}
