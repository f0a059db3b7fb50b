/*
 * Runs a two-way continuous speech translation screen. The voice button starts the engine's
 * record-and-translate session for the chosen language pair, and results arrive through
 * translateCallback. handleResult grows one pending list row per utterance and finalizes it; the
 * same transResults list feeds an upper and a lower RecyclerView. Each finished utterance is also
 * appended to textBeans, so showSaveDialog can store the session under a file name. A 60-second
 * recordTimer, a count-down chronometer and the 10-second RecordTimeoutTimer share the flags
 * recording, isBusyTranslating, hasPendingSave, stopRequested and isTimedOut to end a session, and
 * showWelcomeState is their common reset. Broadcast receivers registered in initView and
 * unregistered in onDestroy stop or re-arm a session and switch display text.
 */
package app.belreria;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.FreeTransResultRecordBean;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.FragmentFreeTranslateBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.RecordFreeActivity;
import link.zhidou.free.talk.utils.DateUtils;
import link.zhidou.free.talk.utils.Util;
import link.zhidou.free.talk.utils.VoiceTransUtils;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.translate.engine.record.VoiceRecorder;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.file.FileUtils;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.net.NetworkState;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.popup.SimpleEditDialog;

public class FreeTranslateFragment extends BaseHomeFragment<FragmentFreeTranslateBinding> implements View.OnClickListener {

    //region 变量定义
    /**
     * The Group id.
     */
    String groupId;
    /**
     * 已选语言请求码
     */
    private static final int REQUEST_CODE_LANGUAGE = 8177;

    /**
     * 字体大小
     */
    private int fontSize = 18;

    /**
     * 已转换的结果列表
     */
    private final List<TransResultBean> transResults = new ArrayList<>();

    /**
     * 原始翻译列表 Adapter
     */
    private TransResultAdapter contentAdapter;
    /**
     * 顺向翻译列表 Adapter
     */
    private TransResultAdapter contentDownAdapter;

    /**
     * 源语言缓存键
     */
    private final String origLangPrefKey = "PREF_FREE_ORIG_LANG";

    /**
     * 目标语言缓存键
     */
    private final String transLangPrefKey = "PREF_FREE_TRANS_LANG";

    /**
     * 文件名计数缓存键
     */
    private final String fileNameCountPrefKey = "PREF_VOICE_TRANS_FILE_NAME_COUNT";

    /**
     * 多选模式开关
     */
    private boolean multiSelectMode = false;

    /**
     * 源语言和目标语言
     */
    private Language origLanguage, transLanguage;

    /**
     * Each rotateViews call replaces these animators with new ones; they are kept only as the
     * latest instances.
     */
    ObjectAnimator rvRotateAnimator;
    ObjectAnimator tipRotateAnimator;
    ObjectAnimator ivRotateAnimator;

    /**
     * 是否正在录音翻译
     */
    private boolean recording = false;

    /**
     * 翻译是否空闲
     */
    private boolean translatorIdle = false;

    /**
     * 是否正在等待翻译结果
     */
    boolean isBusyTranslating = false;

    /**
     * 是否收到停止广播
     */
    boolean stopRequested = false;

    /**
     * 是否有待保存的内容
     */
    boolean hasPendingSave = false;

    /**
     * 单次说话是否超时
     */
    boolean isTimedOut = false;

    /**
     * 当前正在更新的翻译结果
     */
    private TransResultBean pendingBean = null;

    //endregion

    //region 初始化
    @Override
    public void initView(View root) {
        // The current-millisecond suffix gives each initView call its own group; handleResult tags
        // new rows with it, and initData and clearTransResults load and clear by it.
        groupId = "free" + System.currentTimeMillis();
        recordTag = "RECORD_FREE_TRANSLATE";
        // The font size comes from shared preferences and falls back to 18 sp when none was
        // stored.
        fontSize = SPUtils.getInt(getActivity(), "FONT_SIZE", 18);

        // Work thread for RecordWriteHandler; translateCallback posts step codes here so stream
        // writes and closes run off the main thread.
        handlerThread = new HandlerThread("MainRecordTransFragment");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), new RecordWriteHandler());

        // Both adapters wrap the same transResults list, so every insert, remove or clear needs a
        // notify on each adapter to keep the two views in step; the third argument (0 or 1)
        // selects the adapter variant.
        contentAdapter = new TransResultAdapter(getContext(), transResults, 0);
        mBinding.rvContent.setAdapter(contentAdapter);
        mBinding.rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        contentDownAdapter = new TransResultAdapter(getContext(), transResults, 1);
        mBinding.rvContentDown.setAdapter(contentDownAdapter);
        mBinding.rvContentDown.setLayoutManager(new LinearLayoutManager(getContext()));
        // The state view tracks the "kb" device, and its ready callback shows or hides the rotate
        // button.
        mBinding.vDeviceState.attach(getActivity(), "kb");
        mBinding.vDeviceState.setOnDeviceReadyListener(this::onDeviceReadyStateChanged);

        mBinding.ivTitleLeftBtn.setOnClickListener(this);
        mBinding.ivTitleRightBtn.setOnClickListener(this);
        mBinding.tvLeftLg.setOnClickListener(this);
        mBinding.tvRightLg.setOnClickListener(this);
        mBinding.ivRotateRight.setOnClickListener(this);
        mBinding.clVoice.setOnClickListener(this);
        mBinding.ivShare.setOnClickListener(this);
        mBinding.imFreeRecord.setOnClickListener(this);
        mBinding.imFreeShare.setOnClickListener(this);
        mBinding.imVoice.setOnClickListener(this);

        // These three receivers must stay registered until onDestroy, which unregisters the same
        // instances.
        ReceiverCompat.registerReceiver(getContext(), localeReceiver, "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED");
        ReceiverCompat.registerReceiver(getContext(), stopReceiver, "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_STOP_ACTION");
        ReceiverCompat.registerReceiver(getContext(), startReceiver, "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_START_ACTION");

        // Languages must load before anything calls setTipText, because setTipText reads
        // transLanguage.name() and origLanguage.name().
        refreshLanguages();
        // 旋转180
        if (DeviceConsts.BelreRiaConsts.isRotate(MApp.get())) {
            rotateViews(180.0f);
        } else {
            rotateViews(0.0f);
        }
    }

    /**
     * Shows the rotate button only while the device is ready, and calls onTokenChannelChanged only
     * when this page is the selected one.
     */
    private void onDeviceReadyStateChanged(boolean ready) {
        mBinding.ivRotateRight.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (ready) {
            if (mIsSelected) {
                this.onTokenChannelChanged();
            }
        }
    }


    @Override
    public void onLocaleChanged() {
        refreshLanguages();
        mBinding.tvTitle.setText(R.string.simultaneous_interpretation);
        mBinding.vDeviceState.refresh();
        mBinding.tvSttNotSupport.setText(R.string.translate_language_stt_unsupport);
    }

    /**
     * Reads the recorder's global state, so it also reports busy when another screen is recording;
     * onClick uses it to block the language picker.
     */
    @Override
    public boolean isBusy() {
        return VoiceRecorder.isRecording();
    }

    /**
     * Reads both languages from PolicyManager's stored custom choices; the target lookup also
     * receives origLanguage. Vietnamese labels get a test-version suffix.
     */
    public void refreshLanguages() {
//刷新语言
        origLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(origLangPrefKey);
        transLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(transLangPrefKey, origLanguage);
        if (origLanguage.equals(Language.vi_VN)) {
            mBinding.tvLeftLg.setText(String.format("%s (%s)", getString(origLanguage.resIdDesc), getString(R.string.common_test_version)));
        } else {
            mBinding.tvLeftLg.setText(origLanguage.resIdDesc);
        }
        if (transLanguage.equals(Language.vi_VN)) {
            mBinding.tvRightLg.setText(String.format("%s (%s)", getString(transLanguage.resIdDesc), getString(R.string.common_test_version)));
        } else {
            mBinding.tvRightLg.setText(transLanguage.resIdDesc);
        }
        // Builds one toast naming every language that lacks TTS. For example, if both are
        // unsupported the text is "Orig. Trans. <msg>"; if only the source is, it is "Orig.
        // <msg>"; if only the target is, it is "Trans. <msg>". The toast appears only while this
        // page is selected.
        if (mIsSelected) {
            String str;
            if (!PolicyManager.isTtsSupported(transLanguage)) {
                str = MApp.get().getResources().getString(transLanguage.resIdDesc) + ". "
                        + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
            } else {
                str = "";
            }
            if (!PolicyManager.isTtsSupported(origLanguage)) {
                if (!PolicyManager.isTtsSupported(transLanguage)) {
                    str = MApp.get().getResources().getString(origLanguage.resIdDesc) + ". " + str;
                } else {
                    str = MApp.get().getResources().getString(origLanguage.resIdDesc) + ". "
                            + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
                }
            }
            if (!TextUtils.isEmpty(str)) {
                SingleToast.show(MApp.get(), str);
            }
        }

        // Resets both tip texts, each in its own language, to the welcome message.
        setTipText(R.string.welcome_to_use_simultaneous_interpretation);

    }

    @Override
    public void initData() {
        // Shows the loading overlay and the tips until the stored rows for groupId arrive; both
        // subscribe branches hide the overlay.
        mBinding.clytLoading.setVisibility(View.VISIBLE);
        setListVisibility(View.VISIBLE, View.GONE);
        addDisposable(TransResultBean.load(groupId)
                .flatMap(loaded -> {
                    // clearTransResults runs its own asynchronous clear of the group; its
                    // completion callback empties transResults again and refreshes both adapters.
                    clearTransResults();
                    transResults.clear();
                    // Keeps at most the newest 1000 rows. For example, with 1200 loaded, rows 200
                    // to 1199 are shown, and rows stored before row 200's createTime are deleted.
                    if (loaded.size() > 1000) {
                        transResults.addAll(loaded.subList(loaded.size() - 1000, loaded.size()));
                        contentAdapter.notifyItemRangeInserted(0, transResults.size());
                        contentDownAdapter.notifyItemRangeInserted(0, transResults.size());
                        scrollToBottom();
                        return TransResultBean.deleteTimeBefore(transResults.get(0).createTime, groupId);
                    }
                    transResults.addAll(loaded);
                    contentAdapter.notifyItemRangeInserted(0, transResults.size());
                    contentDownAdapter.notifyItemRangeInserted(0, transResults.size());
                    scrollToBottom();
                    return Single.just(0);
                })
                .subscribe(s -> {
                    // s is the count returned by deleteTimeBefore, or 0 when nothing needed
                    // trimming.
                    log("initData deleted " + s);
                    mBinding.clytLoading.setVisibility(View.GONE);
                }, e -> {
                    log("initData load failed : \n" + LogUtils.getCause(e));
                    mBinding.clytLoading.setVisibility(View.GONE);
                }));
    }

    @Override
    public void initListener() {
        super.initListener();
        // Drives the 60-second count-down shown while speaking.
        mBinding.chronometerFree.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // With a base in the future, the chronometer shows a leading minus sign, which
                // substring(1) strips. Once elapsedRealtime reaches the base (resumeChronometer
                // sets it to start time + 60000), the difference becomes >= 0, and the session
                // ends with the save dialog.
                if (isCountUp) {
                    mBinding.chronometerFree.setText(mBinding.chronometerFree.getText().toString().substring(1));
                    //倒计时结束时停止并弹出保存
                    if (SystemClock.elapsedRealtime() - mBinding.chronometerFree.getBase() >= 0) {
                        mBinding.chronometerFree.stop();
                        stopRecordingTimer();
                        showWelcomeState();
                        showSaveDialog();
                    }
                }

            }
        });
    }

    /**
     * Re-reads the preference, so changes made elsewhere apply to the two language labels and the
     * device state text.
     */
    private void applyFontSize() {
        int textSize = SPUtils.getInt(getActivity(), "FONT_SIZE", 18);
        mBinding.tvLeftLg.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mBinding.tvRightLg.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mBinding.vDeviceState.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Stores both picks from LanguageSelectActivity under this screen's preference keys before
     * refreshing. The picks are only stored when the request code matches, the result is RESULT_OK
     * and data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 已选语言
        if (requestCode == REQUEST_CODE_LANGUAGE && resultCode == Activity.RESULT_OK && data != null) {
            //选中选择的缓存语言
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            refreshLanguages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBinding.vDeviceState.refresh();

        // The rotate button depends on the kb login, which may change while the page is paused.
        if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            mBinding.ivRotateRight.setVisibility(View.VISIBLE);
        } else {
            mBinding.ivRotateRight.setVisibility(View.GONE);
        }
        // The refreshed fontSize only reaches the upper list here, through contentAdapter's
        // rebind.
        fontSize = SPUtils.getInt(getActivity(), "FONT_SIZE", 18);
        contentAdapter.notifyDataSetChanged();
        mBinding.waveLineView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBinding != null && mBinding.waveLineView != null) {
            mBinding.waveLineView.onPause();
        }
    }

    /**
     * Scrolls each list to its last row, skipping a list whose layout manager is not yet set.
     */
    private void scrollToBottom() {
        RecyclerView.LayoutManager layoutManager = mBinding.rvContent.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(contentAdapter.getItemCount() - 1);
        }
        RecyclerView.LayoutManager layoutDownManager = mBinding.rvContentDown.getLayoutManager();
        if (layoutDownManager != null) {
            layoutDownManager.scrollToPosition(contentDownAdapter.getItemCount() - 1);
        }
    }

    /**
     * Selecting the page always leaves multi-select mode. The scroll to the newest row happens
     * only on the first selection.
     */
    @Override
    public void onSelectStateChanged(boolean select) {
        super.onSelectStateChanged(select);
        if (select) {
            if (multiSelectMode) {
                setMultiSelect(false);
            }
            if (!hasLoadedOnce) {
                scrollToBottom();
                hasLoadedOnce = true;
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        log("onPictureInPictureModeChanged: " + isInPictureInPictureMode);
        isInPip = isInPictureInPictureMode;
    }

    /**
     * Loads the same string resource twice by switching the shared Resources locale. tvTipDown
     * gets it in origLanguage and tvTip in transLanguage, and then the default locale is restored.
     * Language names are split on "_", and the country code "HKT" is mapped to "HK"; for example,
     * "zh_HKT" gives Locale("zh", "HK").
     */
    private void setTipText(int strId) {
        if (getContext() == null) {
            return;
        }
        // Returns early with the tips unchanged when the target name is empty or has no "_" part.
        if (TextUtils.isEmpty(transLanguage.name())) {
            return;
        }
        if (!transLanguage.name().contains("_")) {
            return;
        }
        Resources resources = getResources();//获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();//获得设置对象
//源文
        String[] origParts = origLanguage.name().split("_");
        String origCountry = origParts[1];

        if (!TextUtils.isEmpty(origCountry)) {
            if (origCountry.equals("HKT")) {
                origCountry = "HK";
            }
        }
        config.locale = new Locale(origParts[0], origCountry);
        resources.updateConfiguration(config, dm);
        mBinding.tvTipDown.setText(getString(strId));
        resources.updateConfiguration(config, dm);
//目标文
        String[] transParts = transLanguage.name().split("_");
        String transCountry = transParts[1];
        if (!TextUtils.isEmpty(transCountry)) {
            if (transCountry.equals("HKT")) {
                transCountry = "HK";
            }
        }
        config.locale = new Locale(transParts[0], transCountry);
        resources.updateConfiguration(config, dm);
        mBinding.tvTip.setText(getString(strId));
        config.locale = Locale.getDefault();
        resources.updateConfiguration(config, dm);

    }

    /**
     * Sets list visibility.
     *
     * @param isShowFreeLayout the is show free layout
     * @param isShowListLayout the is show list layout
     */
    private void setListVisibility(int isShowFreeLayout, int isShowListLayout) {
        mBinding.tvTip.setVisibility(isShowFreeLayout);
        mBinding.tvTipDown.setVisibility(isShowFreeLayout);
        mBinding.rvContent.setVisibility(isShowListLayout);
        mBinding.rvContentDown.setVisibility(isShowListLayout);
    }

    /**
     * 供计时器访问视图
     */
    FragmentFreeTranslateBinding binding() {
        return mBinding;
    }

    //endregion

    //region 点击事件

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        // Ends any running session before opening the saved-records screen.
        if (mBinding.ivTitleRightBtn == view) {
            showWelcomeState();
            stopRecordingTimer();
            RecordFreeActivity.startSelf(getContext());
        } else if (mBinding.ivTitleLeftBtn == view) {
            if (multiSelectMode) {
                selectedResults.clear();
                selectedResults.addAll(transResults);
                contentAdapter.notifyItemRangeChanged(0, transResults.size());
            } else {
                showSaveDialog();
            }
        } else if (mBinding.tvLeftLg == view || mBinding.tvRightLg == view) {
            // The language choice is locked while recording and unavailable without a logged-in kb
            // device.
            if (isBusy()) {
                return;
            }
            ArrayList<Language> arrayList = new ArrayList<>();
            if (MApp.getDeviceDelegate().getLoggedDevice("kb") == null) {
                return;
            }
            // The choice list is the supported voice languages minus ug_CN, filtered by
            // getCommonLanguages against the auto-recognized set. The same list serves both sides,
            // and isLeft tells the picker which side was tapped.
            arrayList.addAll(PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
            arrayList.remove(Language.ug_CN);
            arrayList = PolicyManager.getCommonLanguages(arrayList, PolicyManager.getAutoRecognizedLanguages());
//            设置左右箭头语言需要的结果
            boolean isLeft = mBinding.tvLeftLg == view;
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, isLeft ? 0 : 1, origLanguage, transLanguage, arrayList, arrayList);


        } else if (mBinding.ivRotateRight == view) {
            // 旋转180
            if (DeviceConsts.BelreRiaConsts.isRotate(MApp.get())) {
                DeviceConsts.BelreRiaConsts.setRotate(MApp.get(), false);
                rotateViews(0.0f);
            } else {
                DeviceConsts.BelreRiaConsts.setRotate(MApp.get(), true);
                rotateViews(180.0f);
            }
        } else if (mBinding.imVoice == view) {
            //检查是否连接了蓝牙键盘
            if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                return;
            }
            //是否有权限
            if (!checkAndRequestPermissions(IPermission.PERMISSION_RECORD)) {
                return;
            }
            if (!recording) {
                if (!NetworkState.from(MApp.get()).isConnected()) {
                    SingleToast.show(MApp.get(), R.string.common_error_network);
                    return;
                }
                // Resets the per-session data, so handleResult creates a fresh currentRecord with
                // this startTime on the first final utterance.
                elapsedTime = 0;
                startTime = System.currentTimeMillis();
                textBeans.clear();
                currentRecord = null;

                startVoiceRecording();
            } else {
                //停止录制
                showSaveDialog();
                showWelcomeState();
            }
            // Cleared on both start and stop, so a 60-second timeout from an earlier session does
            // not suppress the next silence prompt.
            isTimedOut = false;
        } else if (mBinding.imFreeShare == view) {
            showWelcomeState();
        } else if (mBinding.clVoice == view) {
            stopRecordingTimer();
            showWelcomeState();
            mBinding.clFreeView.setVisibility(View.VISIBLE);
            mBinding.clVoice.setVisibility(View.GONE);
            if (hasPendingSave) {
                showSaveDialog();
            }
        }
    }
    //endregion

    //region 广播接收器


    /**
     * 停止按钮 广播接收器
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequested = true;
            isBusyTranslating = true;
            stopRecordingTimer();
            showWelcomeState();
        }
    };

    /**
     * 开启按钮 广播接收器
     */
    private final BroadcastReceiver startReceiver = new BroadcastReceiver() {
        // Clears the stop flag so the next silence timeout prompts again.
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequested = false;
        }
    };
    /**
     * 语言变化广播接收器
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        // Applies the broadcast locale and re-sets the two texts; any failure, such as a missing
        // extra, is only printed.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SysLocale sysLocale = (SysLocale) intent.getSerializableExtra("SysLocale");
                SysLocale.setResourceToLocale(getContext(), sysLocale);
                //文字修改
                mBinding.tvTitle.setText(R.string.simultaneous_interpretation);
                mBinding.tvVoiceTip.setText(R.string.sound_wave_prompt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //endregion 广播接收器

    //region 生命周期

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * 多选模式下拦截返回键
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down as well, so the matching key up can leave multi-select mode
        // without the activity also handling Back.
        if (multiSelectMode && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 多选模式下点击返回键退出多选模式
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 结果
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (multiSelectMode && keyCode == KeyEvent.KEYCODE_BACK) {
            setMultiSelect(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTokenChannelChanged() {
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, while getContext() still returns the context they were
        // registered with.
        ReceiverCompat.unregisterReceiver(getContext(), localeReceiver);
        ReceiverCompat.unregisterReceiver(getContext(), stopReceiver);
        ReceiverCompat.unregisterReceiver(getContext(), startReceiver);
        super.onDestroy();
        // Cancelling the silence timer keeps RecordTimeoutTimer from touching views after
        // destruction.
        cancelSilenceTimer();
        if (mBinding != null && mBinding.waveLineView != null) {
            mBinding.waveLineView.release();
        }
    }

    //endregion

    //region 文本转语

    private static final boolean DEBUG = false;

    /**
     * 追加一个翻译结果并保存
     *
     * @param origLang  原始语言
     * @param destLang  目标语言
     * @param origText  原始内容
     * @param transText 翻译内容
     * @param isRecord  是否录音
     */
    private void addTransResult(Language origLang, Language destLang, String origText, String transText, boolean isRecord) {
        TransResultBean bean = new TransResultBean(System.currentTimeMillis(), origLang, destLang, origText, transText, isRecord);
        log("addTransResult " + bean);
        bean.save();
        transResults.add(bean);
        contentAdapter.notifyItemInserted(transResults.size() - 1);
        mBinding.rvContent.smoothScrollToPosition(transResults.size() - 1);
    }

    /**
     * 追加一个翻译结果
     *
     * @param origLang  原始语言
     * @param destLang  目标语言
     * @param origText  原始内容
     * @param transText 翻译内容
     * @param isRecord  是否录音
     * @param isFinal   是否是最终结果
     */
    private void handleResult(Language origLang, Language destLang, String origText, String transText, boolean isRecord, boolean isFinal) {
        if (TextUtils.isEmpty(origText) || Util.isPunctuation(origText)) {
            return;
        }
        if (pendingBean == null) {
            // The last flag is true when the text is translated into origLanguage. For example,
            // with en as source and zh as target, speech recognized as zh goes to en and the flag
            // is true.
            pendingBean = new TransResultBean(System.currentTimeMillis(), origLang, destLang, origText, transText, destLang.equals(origLanguage), groupId);
            transResults.add(pendingBean);
        } else {
            pendingBean.refresh(origLang, destLang, origText, transText, destLang.equals(origLanguage));
            int index = transResults.indexOf(pendingBean);
            contentAdapter.notifyItemChanged(index);
        }
        if (isFinal) {
            //一次说话完成
            FreeTransResultRecordBean.TextBean recordBean = new FreeTransResultRecordBean.TextBean(pendingBean.origText, pendingBean.transText);
            // The session record is created lazily on the first final utterance, using startTime
            // from the voice button press, so a session with no final result has nothing for
            // saveRecord to store.
            if (currentRecord == null) {
                currentRecord = new FreeTransResultRecordBean(startTime, System.currentTimeMillis(), "word_" + DateUtils.getCurrent(), recordTag, pendingBean.origLanguage, pendingBean.transLanguage);
            }

            isBusyTranslating = false;
            // Each finished utterance starts the 10-second silence countdown; RecordTimeoutTimer
            // cancels it again when the next result marks isBusyTranslating.
            silenceTimer.start();
            textBeans.add(recordBean);
            hasPendingSave = true;
            pendingBean.save();
            // Clearing the reference after save makes the next partial result add a new row
            // instead of overwriting this one.
            pendingBean = null;
        }
        contentAdapter.notifyDataSetChanged();
        contentDownAdapter.notifyDataSetChanged();
        // Scrolls to size(), one past the last index, to reach the end of each list.
        mBinding.rvContent.smoothScrollToPosition(transResults.size());
        mBinding.rvContentDown.smoothScrollToPosition(transResults.size());
    }

    /**
     * Clear list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void clearTransResults() {
        // The size is captured before the asynchronous store clear, because the list is emptied
        // only in the success callback; store errors leave the list as it is.
        final int size = transResults.size();
        addDisposable(TransResultBean.clear(groupId)
                .subscribe(integer -> {
                    transResults.clear();
                    contentAdapter.notifyItemRangeChanged(0, size);
                    contentDownAdapter.notifyItemRangeChanged(0, size);
                    contentAdapter.notifyDataSetChanged();
                    contentDownAdapter.notifyDataSetChanged();
                }, throwable -> {
                }));
    }

    /**
     * 转换回调
     */
    private final Translator.OnTranslateCallback translateCallback = new Translator.OnTranslateCallback() {
        @Override
        public void onTranslateStatus(EngError errCode, int step, SttResult stt, TransResult trans, TtsResult tts, OcrResult ocrResult) {
            // On any error, a pending row that isValid() rejects is removed from both lists and
            // deleted from storage. The user sees a toast, and the busy and save flags are
            // cleared, except for TTS-step errors and ERR_STOP_ALL. The early return means the
            // later branches only see ERR_NONE.
            if (!EngError.ERR_NONE.equals(errCode)) {
                log("onTranslateStatus error: " + errCode.name());

                if (pendingBean != null && !pendingBean.isValid()) {
                    int indexOf = transResults.indexOf(pendingBean);
                    if (indexOf >= 0 && transResults.remove(pendingBean)) {
                        contentAdapter.notifyItemRemoved(indexOf);
                        contentDownAdapter.notifyItemRemoved(indexOf);
                    }
                    pendingBean.delete();
                    pendingBean = null;
                }

                if (step != BaseEngine.STEP_TTS_ERROR && !EngError.ERR_STOP_ALL.equals(errCode)) {
                    SingleToast.showLong(BaseApp.getContext(), errCode.errorMsgRes);
                    isBusyTranslating = false;
                    hasPendingSave = false;
                }
                return;
            }

            if (EngError.ERR_NONE.equals(errCode)) {

                // The session start goes to RecordWriteHandler on the work thread.
                if (step == BaseEngine.STEP_STT_START) {
                    workHandler.sendEmptyMessage(step);
                }
            } else if (EngError.ERR_RECORD_OPEN.equals(errCode) || EngError.ERR_RECORD_CACHE_FILE.equals(errCode) || EngError.ERR_RECORD_OTHER.equals(errCode)) {
                SingleToast.show(BaseApp.getContext(), errCode.errorMsgRes);
            } else if (EngError.ERR_STOP_ALL.equals(errCode) && VoiceRecorder.isRecording()) {
                workHandler.sendEmptyMessage(BaseEngine.STEP_STT_END);
            }

            if (step == BaseEngine.STEP_TRANS_RESULT) {
                // An empty translation drops the last row when its translated text is empty too; a
                // non-empty one only resets the pending state and the busy flag.
                if (trans != null && TextUtils.isEmpty(trans.result)) {
                    if (transResults.size() > 0 && TextUtils.isEmpty(transResults.get(transResults.size() - 1).transText)) {
                        transResults.remove(transResults.size() - 1);
                    }
                    contentAdapter.notifyDataSetChanged();
                    contentDownAdapter.notifyDataSetChanged();
                    contentAdapter.notifyItemInserted(transResults.size());
                    pendingBean = null;
                } else {
                    pendingBean = null;
                    textBuffer = new StringBuilder();
                    isBusyTranslating = false;
                }

            } else if (step == BaseEngine.STEP_STT_RESULT) {
                // Marks activity so RecordTimeoutTimer's next tick cancels the silence countdown.
                // Tips stay up only when the translator is idle with nothing pending; otherwise
                // the lists are shown.
                isBusyTranslating = true;
                if (translatorIdle && !hasPendingSave) {
                    setListVisibility(View.VISIBLE, View.GONE);
                } else {
                    setListVisibility(View.GONE, View.VISIBLE);
                }
                // Direction follows the recognized language: speech in transLanguage is translated
                // into origLanguage, and speech in any other language into transLanguage.
                handleResult(stt.langOrig, stt.langOrig == transLanguage ? origLanguage : transLanguage, stt.result, stt.translation, false, stt.isFinal);
            } else if (step == BaseEngine.STEP_STT_END) {
                workHandler.sendEmptyMessage(step);

                // Overwrites the last row's source text with the final recognition; this relies on
                // handleResult always appending the pending row at the end.
                if (pendingBean != null) {
                    pendingBean.origText = stt.result;
                    contentAdapter.notifyItemChanged(transResults.size() - 1);
                    mBinding.rvContent.scrollToPosition(contentAdapter.getItemCount() - 1);
                    contentDownAdapter.notifyItemChanged(transResults.size() - 1);
                    mBinding.rvContentDown.scrollToPosition(contentDownAdapter.getItemCount() - 1);
                }

            } else if (step == BaseEngine.STEP_STT_VOLUME) {
                // The volume is doubled by a left shift, so 20 becomes 40, before it drives the
                // wave view.
                mBinding.waveLineView.setVolume(stt.volume << 1);
            } else if (step == BaseEngine.STEP_STT_ERROR) {
                if (mBinding.vVoice.getVisibility() == View.VISIBLE) {
                    mBinding.waveLineView.stopAnim();
                    mBinding.waveLineView.setVisibility(View.GONE);
                }
            }

        }
    };

    //endregion 文本转语

    //region 录音转文本转语音

    private int counter = 0;

    /**
     * Hides the wave and brings back the idle panel; it must run on the main thread.
     */
    private void hideWaveAnimation() {
        mBinding.waveLineView.stopAnim();
        mBinding.waveLineView.setVisibility(View.GONE);
        mBinding.clFreeView.setVisibility(View.VISIBLE);
    }

    private void showWaveView() {
        // Posted to the main looper so it can be called from any thread.
        mainHandler.post(() -> {
            log("wave is running ? " + mBinding.waveLineView.isRunning());
            mBinding.waveLineView.setVisibility(View.VISIBLE);
            mBinding.waveLineView.startAnim();
            mBinding.clFreeView.setVisibility(View.GONE);
        });
    }

    private void startWaveAnimation() {
        mBinding.waveLineView.post(() -> mBinding.waveLineView.startAnim());
    }

    private void stopWaveAnimation() {
        mBinding.waveLineView.post(() -> mBinding.waveLineView.stopAnim());
    }

    /**
     * Does nothing until prepareAndStartRecorder has created the recorder.
     */
    public void startRecorder() {
        if (recorder != null) {
            recorder.start();
        }
    }

    //region 录音计时
    long elapsedTime;
    /**
     * Never reassigned in this class, so the count-down branches that use it are the ones taken.
     */
    private boolean isCountUp = true;

    /**
     * 静默超时计时
     */
    CountDownTimer silenceTimer = new RecordTimeoutTimer(this, 10000, 1000);

    /**
     * 单次说话时间限制
     */
    private CountDownTimer recordTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // A paused session with nothing to save stops its own timers on the next tick.
            if (isPaused && !hasPendingSave) {
                stopRecordingTimer();
            }
        }

        @Override
        public void onFinish() {
            // isTimedOut tells RecordTimeoutTimer to skip its continue prompt. With a finalized
            // utterance, the save dialog follows the reset; without one, the screen only resets.
            isTimedOut = true;
            silenceTimer.cancel();
            clearPendingSave();
            if (hasPendingSave) {
                stopRecordingTimer();
                showWelcomeState();
                showSaveDialog();
            } else {
                clearPendingSave();
                showWelcomeState();
                stopRecordingTimer();
            }
        }
    };

    /**
     * Set by stopRecordingTimer and pauseChronometer, cleared only by resumeChronometer.
     */
    private boolean isPaused = false;

    /**
     * 退出语音模式
     */
    private void cancelVoiceMode() {
        stopRecordingTimer();
        showWelcomeState();
        mBinding.clFreeView.setVisibility(View.VISIBLE);
        mBinding.clVoice.setVisibility(View.GONE);
        if (hasPendingSave) {
            showSaveDialog();
        }

    }

    /**
     * Hides and stops the display and the 60-second timer but keeps elapsedTime, so a later resume
     * can continue from it.
     */
    void stopRecordingTimer() {
        isPaused = true;
        mBinding.chronometerFree.setVisibility(View.GONE);
        mBinding.chronometerFree.stop();
        recordTimer.cancel();
    }

    /**
     * 暂停计时并记录已用时间
     */
    private void pauseChronometer() {
        isPaused = true;
        mBinding.chronometerFree.setVisibility(View.VISIBLE);
        mBinding.chronometerFree.stop();
        elapsedTime = SystemClock.elapsedRealtime() - mBinding.chronometerFree.getBase();
        recordTimer.cancel();
    }

    public void pauseRecording() {
        pauseChronometer();
    }

    public void clearPendingSave() {
    }

    private long startTime, endTime;

    /**
     * A non-zero elapsedTime resumes: base = now - (-45000) = now + 45000 leaves 45 s on the
     * display. Zero starts a fresh 60-second count-down. In both cases recordTimer starts from its
     * full 60 s.
     */
    void resumeChronometer() {
        isPaused = false;
        mBinding.chronometerFree.setVisibility(View.VISIBLE);
        if (elapsedTime != 0) {
            if (isCountUp) {
                mBinding.chronometerFree.setBase(SystemClock.elapsedRealtime() - elapsedTime);
                mBinding.chronometerFree.setText(mBinding.chronometerFree.getText().toString().substring(1));
            } else {
                mBinding.chronometerFree.setBase(SystemClock.elapsedRealtime() - elapsedTime);
            }
        } else {
            if (isCountUp) {
                mBinding.chronometerFree.setBase(SystemClock.elapsedRealtime() + 60000L);
            } else {
                mBinding.chronometerFree.setBase(SystemClock.elapsedRealtime());
            }
            elapsedTime = 0;
        }
        mBinding.chronometerFree.start();
        recordTimer.start();
    }

    //endregion

    void startVoiceRecording() {
        // Timers start first, then the UI switches to speaking mode, and the flags are set before
        // the engine call, because engine callbacks read them. The language pair is passed target
        // first, and the engine runs in FREE_TALK mode with the kb credentials.
        startSilenceTimer();
        resumeChronometer();
        translatorIdle = false;
        setTipText(R.string.common_please_speak_hint);
        mBinding.clVoice.setVisibility(View.VISIBLE);
        mBinding.waveLineView.setVisibility(View.VISIBLE);
        showWaveView();
        startWaveAnimation();
        mBinding.imVoice.setBackgroundResource(R.mipmap.icon_blue_voice);
        recording = true;
        isBusyTranslating = false;
        Translator.from(MApp.get()).startRecordAndTrans(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                new Language[]{transLanguage, origLanguage}, null, null, translateCallback, SttEngine.Mode.FREE_TALK);

    }

    /**
     * 自由模式 展示欢迎界面
     */
    void showWelcomeState() {
        cancelSilenceTimer();
        setListVisibility(View.VISIBLE, View.GONE);
        setTipText(R.string.welcome_to_use_simultaneous_interpretation);
        stopWaveAnimation();
        mBinding.clVoice.setVisibility(View.GONE);

        hideWaveAnimation();
        mBinding.clFreeView.setVisibility(View.VISIBLE);
        mBinding.imVoice.setBackgroundResource(R.mipmap.icon_white_voice);
        recording = false;
        isBusyTranslating = false;
        translatorIdle = true;
        Translator.from(MApp.get()).stopListening();

    }

    /**
     * Takes seconds: 125 gives " 02:05", with a leading space.
     */
    private String formatElapsed(long elapsedTime) {
        long minutes = elapsedTime / 60;
        long seconds = elapsedTime % 60;
        return String.format(" %02d:%02d", minutes, seconds);
    }

    //endregion 录音转文本转语音

    //region 转换

    private StringBuilder textBuffer = new StringBuilder();
    //endregion

    //region 录音存储

    /**
     * 录音Handler
     */
    private Handler workHandler;
    /**
     * 主线程Handler
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 录音 工作线程
     */
    private HandlerThread handlerThread;
    /**
     * 相对录音文件夹
     */
    private String recordDir;
    /**
     * 绝对延伸目录
     */
    private String wordDir;
    /**
     * 文件名称，录音
     */
    private String fileName;
    /**
     * 文件绝对路径
     */
    private String filePath;
    /**
     * 录音文件
     */
    private File recordFile;
    /**
     * 录音器
     */
    private MediaRecorder recorder;
    /**
     * 播放器
     */
    private MediaPlayer player;

    /**
     * 当前录制的实体
     */
    private FreeTransResultRecordBean currentRecord;

    /**
     * Set in initView and stored in each session record created by handleResult.
     */
    private String recordTag;

    private boolean isStarted = false;
    /**
     * 转换文本内容集合
     */
    private List<FreeTransResultRecordBean.TextBean> textBeans = new ArrayList<>();

    /**
     * Runs on handlerThread and owns the two text streams; each write or close happens only while
     * the matching field is non-null.
     */
    protected class RecordWriteHandler implements Handler.Callback {

        FileOutputStream origStream;
        FileOutputStream transStream;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BaseEngine.STEP_TRANS_RESULT:
                    writeTransText(msg);
                    break;
                case BaseEngine.STEP_STT_RESULT:
                    writeOrigText(msg);
                    break;
                // Code 0 closes and forgets both streams, while STEP_STT_END only closes them and
                // keeps the references.
                case 0:
                    closeAll(origStream, transStream);
                    origStream = null;
                    transStream = null;
                    break;
                case BaseEngine.STEP_STT_END:
                    closeAll(origStream, transStream);
                    break;
                case BaseEngine.STEP_STT_START:
                    onStatusReset();
                    break;
            }
            return true;
        }

        private void onStatusReset() {

        }

        /**
         * Writes with the platform default charset; empty payloads are skipped, and write errors
         * are only printed.
         */
        private void writeOrigText(Message msg) {
            if (origStream != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    origStream.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeTransText(Message msg) {
            if (transStream != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    transStream.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each close is attempted separately, so one failure does not keep the others open; null
         * arrays and null entries are skipped.
         */
        private void closeAll(Closeable... closeables) {
            if (closeables != null) {
                for (Closeable closeable : closeables) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存为语音文件弹窗
     */
    void showSaveDialog() {
        // endTime is taken when the dialog opens, not when the user confirms.
        endTime = System.currentTimeMillis();
        clearPendingSave();

        // The pending flag is cleared before any choice is made, so cancelling also drops the
        // pending state; a root directory that cannot be created ends the call silently.
        hasPendingSave = false;
        File rootDir = VoiceTransUtils.getRootDir(MApp.get());
        if (!rootDir.exists()) {
            if (!rootDir.mkdirs()) {
                return;
            }
        }
        String autoFileName = Util.getSimultaneousInterpretationFileName();
        // Uses the name from the last prepareAndStartRecorder call, or a freshly generated one.
        String contentText = TextUtils.isEmpty(fileName) ? autoFileName : fileName;
        new SimpleEditDialog(getActivity())
                .setMaxLength(30)
                .setMessage(R.string.common_save)
                .setContentText(contentText)
                .setHintText(R.string.common_edt_input_file_name_hint)
                .setNegativeButton(R.string.common_cancel, (dialog, text) -> {
                    // Cancel discards the shown rows and resets the screen without storing a
                    // record.
                    isPaused = true;
                    clearTransResults();
                    showWelcomeState();
                    stopRecordingTimer();
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.common_confirm, (dialog, text) -> {
                    // Trims the name and turns hyphens into underscores, so " a-b " becomes "a_b";
                    // an empty name keeps the dialog open with a hint.
                    String newFileName = text.trim().replaceAll("-", "_");
                    if (TextUtils.isEmpty(newFileName)) {
                        SingleToast.show(getContext(), R.string.common_edt_input_file_name_hint);
                        return;
                    }
                    // 新保存文件路径
                    File newFile = VoiceTransUtils.getVoiceTransFile(MApp.get(), System.currentTimeMillis(), newFileName);
                    log("handleSave target file : " + newFile.getPath());
                    // The target path is only checked for creatability; an invalid name keeps the
                    // dialog open.
                    if (!FileUtils.isFileCreatable(newFile)) {
                        log("handleSave create file failed");
                        SingleToast.show(getContext(), R.string.common_edt_input_file_name_illegal_hint);
                        return;
                    }
                    isPaused = true;
                    // The record is stored before the list is cleared and the screen reset.
                    saveRecord(newFileName);
                    clearTransResults();
                    showWelcomeState();
                    stopRecordingTimer();
                    mBinding.clVoice.setVisibility(View.GONE);
                    mBinding.clFreeView.setVisibility(View.VISIBLE);
                    SingleToast.show(BaseApp.getContext(), R.string.common_save_success);
                    dialog.dismiss();
                }).show();

    }

    /**
     * Saves only when handleResult created currentRecord, that is, after at least one final
     * utterance. Utterances are serialized to JSON with Gson, and languages are stored by name.
     * filePath may be null when no recorder file was prepared.
     */
    private void saveRecord(String newFileName) {
        //实体赋值
        if (currentRecord != null) {
            currentRecord.setTextData(textBeans);
            String textData = new Gson().toJson(textBeans);
            currentRecord.setVoiceName(newFileName);
            currentRecord.setTextBeanString(textData);
            currentRecord.setFilePath(filePath);
            currentRecord.setOrigLanguage(origLanguage.name());
            currentRecord.setTransLanguage(transLanguage.name());
            currentRecord.setEndTime(endTime);
            currentRecord.save();

            //复位
            textBeans.clear();
            currentRecord = null;
            filePath = null;
        }
    }

    void onSaveHook() {

    }

    /**
     * 创建录音文件并开始录音
     */
    public void prepareAndStartRecorder() {
        // The file goes to the shared external storage root on API 29 and below, and to the
        // app-specific external files directory above.
        wordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/word";
        if (Build.VERSION.SDK_INT > 29) {
            wordDir = getContext().getExternalFilesDir(null).getAbsolutePath() + "/word";
        }
        recordDir = "record";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Audio is captured as 3GPP with AMR-NB encoding; the name gets the ".mp3" extension.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        File dir = new File(wordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileName = Util.getSimultaneousInterpretationFileName();
        filePath = wordDir + File.separator + fileName + ".mp3";
        recorder.setOutputFile(filePath);
        recordFile = new File(filePath);
        // Any existing file at the path is removed before prepare. A prepare failure is only
        // logged, and the recorder object stays assigned.
        if (recordFile.exists()) {
            recordFile.delete();
        }
        try {
            recorder.prepare();
            recorder.start();
            recorder.setOnErrorListener((mediaRecorder, what, extra) -> {
            });
        } catch (IOException e) {
            log("prepare()failed" + e.getMessage());
        }
    }

    //endregion

    //region 多选模式

    /**
     * 选中的列表
     */
    private final List<TransResultBean> selectedResults = new ArrayList<>();

    /**
     * Sets multi select mode.
     *
     * @param enable the is multi select
     */
    private void setMultiSelect(boolean enable) {
        // Swaps both title icons between select-all/delete and save/clear-all; leaving the mode
        // also clears the selection.
        multiSelectMode = enable;
        mBinding.ivTitleLeftBtn.setImageResource(multiSelectMode ? R.mipmap.record_history_select_all : R.mipmap.common_save);
        mBinding.ivTitleRightBtn.setImageResource(multiSelectMode ? R.mipmap.delete : R.mipmap.common_clear_all);
        if (!multiSelectMode) {
            selectedResults.clear();
            contentAdapter.notifyDataSetChanged();
        }

    }
    //endregion

    //region 静默超时封装方法
    private void cancelSilenceTimer() {
        // The null check allows a call at any point; start has no check because the field is set
        // at construction.
        if (silenceTimer != null) {
            silenceTimer.cancel();
        }
    }

    private void startSilenceTimer() {
        silenceTimer.start();
    }

    private boolean isInPip;


    //endregion

    private boolean hasLoadedOnce = false;

    /**
     * 在应用界面旋转180
     *
     * @param rotationValue 旋转的角度
     */
    private void rotateViews(float rotationValue) {
        // Zero-duration animators set the rotation at once. Each run animates from 0 to the target
        // angle, so the result does not depend on the previous state. Only rvContent,
        // ivRotateRight and tvTip turn, while the Down views stay as they are.
        rvRotateAnimator = ObjectAnimator.ofFloat(mBinding.rvContent, "rotation", 0.0f, rotationValue);
        rvRotateAnimator.setDuration(0);
        rvRotateAnimator.start();

        ivRotateAnimator = ObjectAnimator.ofFloat(mBinding.ivRotateRight, "rotation", 0.0f, rotationValue);
        ivRotateAnimator.setDuration(0);
        ivRotateAnimator.start();

        tipRotateAnimator = ObjectAnimator.ofFloat(mBinding.tvTip, "rotation", 0.0f, rotationValue);
        tipRotateAnimator.setDuration(0);
        tipRotateAnimator.start();
    }

}
