/*
 * Runs a screen that records speech through the translator engine, shows the recognised text and
 * its translation as they arrive, and saves both to files. The record button mutes the ring and
 * music streams and then starts startRecordAndTrans with this fragment as the callback.
 * onTranslateStatus then drives the rest: the speech-start step starts a one-second tick on the
 * main looper, and speech and translation results grow two display buffers and two file buffers.
 * The speech-end step stops the tick and restores the idle layout. The record button's selected
 * state is the busy flag for the whole screen. Saving writes the file buffers on an IO thread,
 * then clears all four buffers and advances a stored name counter.
 */
package app.belreria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.FragmentRecordBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.RecordTransHistoryActivity;
import link.zhidou.free.talk.utils.ClipboardHelper;
import link.zhidou.free.talk.utils.RecordTransUtils;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.SupportedLanguage;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.file.FileUtils;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.popup.SimpleEditDialog;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

/**
 * 录音转换主界面
 *
 */
public class RecordFragment extends BaseHomeFragment implements View.OnClickListener,
        Translator.OnTranslateCallback {

    /**
     * Passed to the language picker from both language buttons, so onActivityResult handles either
     * side's result in the same branch.
     */
    public final int REQUEST_CODE_LANG = 0xFFF1;

    public FragmentRecordBinding binding;

    /**
     * Ring and music volumes captured by disableRing just before it mutes them; resetRing puts
     * them back.
     */
    public int mUserRingVolume;
    public int mUserMusicVolume;
    /**
     * Set when the streams are muted and cleared by resetRing, so each mute is undone at most
     * once.
     */
    public boolean mRingMuted;

    /**
     * Runs TimerCallback on the main looper; it exists only after initView has run, and startTimer
     * and stopTimer need it.
     */
    public Handler timerHandler;
    /**
     * Advanced by 1000 on each timer tick. It also stamps every saved result and sets the duration
     * passed to RecordTransUtils.getRecordFile.
     */
    public long elapsedMillis = 0;
    /**
     * Wall-clock time of the session's first start; saving uses it as the record time in the file
     * names.
     */
    public long startTimeMillis = 0;

    /**
     * Loaded by refreshLanguages from PolicyManager; recording and saving both use this pair.
     */
    public Language origLanguage, transLanguage;

    /**
     * Answers every device key event with isBusy(). It is registered only while this tab is
     * selected and removed again in release.
     */
    public final ProtocolKB.ProtocolKBCallback protocolCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public boolean onDeviceKeyDown(String type, int keyCode) {
            return isBusy();
        }

        @Override
        public boolean onDeviceKeyUp(String type, int keyCode) {
            return isBusy();
        }
    };

    @Override
    public View getContentView(LayoutInflater inflater) {
        binding = FragmentRecordBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void initView(View rootView) {
        // The handler has to be created before any engine callback can call startTimer.
        timerHandler = new Handler(Looper.getMainLooper(), new TimerCallback());

        binding.tvSave.setOnClickListener(this);
        binding.tvClear.setOnClickListener(this);
        binding.ivRecord.setOnClickListener(this);
        binding.tvLeftLg.setOnClickListener(this);
        binding.tvRightLg.setOnClickListener(this);
        binding.ivHistory.setOnClickListener(this);
        binding.ivOrigCopy.setOnClickListener(this);
        binding.ivTransCopy.setOnClickListener(this);

        // If the device view reports that it is no longer ready while this tab is shown, all
        // translator work is stopped.
        binding.vDeviceState.attach(getActivity(), "kb");
        binding.vDeviceState.setOnDeviceReadyListener(ready -> {
            if (!ready) {
                if (mIsSelected) {
                    Translator.from(BaseApp.getContext()).stopAll();
                }
            }
        });

        // The loading overlay starts hidden, is shown only while a save runs, and can be dismissed
        // with a tap.
        binding.clytLoading.setOnClickListener(v -> binding.clytLoading.setVisibility(View.GONE));
        binding.clytLoading.setVisibility(View.GONE);

        // Languages must be loaded before the record button can start a session, because
        // startRecordAndTrans reads them.
        refreshLanguages();

        updateUiState(false);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (binding.ivHistory == v) {// 点击历史记录
            RecordTransHistoryActivity.startSelf(getContext());
        } else if (binding.tvClear == v) {// 清除文本
            // Clear replaces the display buffers and the file buffers, then redraws in whatever
            // mode is current.
            origText = new StringBuilder();
            transText = new StringBuilder();

            sttResults = new StringBuilder();
            transResults = new StringBuilder();

            updateUiState(isBusy());
        } else if (binding.tvSave == v) {// 保存
            // With no recognised text there is nothing to save. Otherwise listening is stopped
            // before the name dialog opens.
            if (sttResults.length() <= 0) {
                return;
            }

            Translator.from(BaseApp.getContext()).stopListening();

            showSaveDialog();
        } else if (binding.tvLeftLg == v) {// 设置原始语言
            // The language buttons do nothing while recording. The left button passes 0 and the
            // right button passes 1 as the third argument; both offer the same list built from the
            // "A6" supports.
            if (isBusy()) return;
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANG,
                    0,
                    origLanguage,
                    transLanguage,
                    SupportedLanguage.supportsToLanguage(
                            SupportedLanguage.getSupports(
                                    "A6")
                    ),
                    SupportedLanguage.supportsToLanguage(
                            SupportedLanguage.getSupports(
                                    "A6")
                    )
            );
        } else if (binding.tvRightLg == v) {// 设置目标语言
            if (isBusy()) return;
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANG,
                    1,
                    origLanguage,
                    transLanguage,
                    SupportedLanguage.supportsToLanguage(
                            SupportedLanguage.getSupports(
                                    "A6")
                    ),
                    SupportedLanguage.supportsToLanguage(
                            SupportedLanguage.getSupports(
                                    "A6")
                    )
            );
        } else if (binding.ivRecord == v) {// 开始或结束录音
            // Starting or stopping needs an attached activity, the record permission and a
            // logged-in "kb" device. If the device is not logged in, its state prompt is shown as
            // a toast.
            if (getActivity() == null) return;
            if (!checkAndRequestPermissions(IPermission.PERMISSION_RECORD)) return;

            if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                SingleToast.show(MApp.get(), MApp.getDeviceDelegate().getDeviceStatePrompt("kb"));
                return;
            }

            // While busy this stops listening and restores the volumes; otherwise it mutes and
            // starts a new session.
            if (isBusy()) {
                // 停止录音并恢复音量
                Translator.from(BaseApp.getContext()).stopListening();
                if (isNotificationPolicyGranted()) {
                    resetRing();
                }
            } else {
                // 静音后开始录音
                if (isNotificationPolicyGranted()) {
                    disableRing();
                    Translator.from(BaseApp.getContext()).startRecordAndTrans(
                            MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                            origLanguage,
                            transLanguage,
                            "A6",
                            true,
                            null,
                            this);
                } else {
                    showDndPermissionDialog();
                    return;
                }
            }
            // isBusy still reads the button's state from before the toggle, so this flips it:
            // stopping shows the idle layout and starting shows the recording layout, without
            // waiting for the engine to confirm.
            updateUiState(!isBusy());
        } else if (binding.ivOrigCopy == v) {
            // Copying is skipped silently when there is no text.
            if (!TextUtils.isEmpty(origText)) {
                ClipboardHelper.addToClipboard(origText.toString(), Toast.LENGTH_SHORT);
                SingleToast.show(BaseApp.getContext(), R.string.copy_success);
            }
        } else if (binding.ivTransCopy == v) {
            if (!TextUtils.isEmpty(transText)) {
                ClipboardHelper.addToClipboard(transText.toString(), Toast.LENGTH_SHORT);
                SingleToast.show(BaseApp.getContext(), R.string.copy_success);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both chosen languages are stored under the preference keys and then read back through
        // refreshLanguages, so the stored pair is the only source for the fields.
        if (requestCode == REQUEST_CODE_LANG) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                PolicyManager.from(MApp.get()).setCustomLanguage(
                        PREF_ORIG_LANG_KEY,
                        (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
                PolicyManager.from(MApp.get()).setCustomLanguage(
                        PREF_TRANS_LANG_KEY,
                        (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
                refreshLanguages();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.vDeviceState.refresh();
    }

    @Override
    public void onSelectStateChanged(boolean selected) {
        // Key events reach this screen only while it is the selected tab.
        super.onSelectStateChanged(selected);
        // 注册和反注册监听器
        if (selected) {
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).registerCallback(protocolCallback);
        } else {
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolCallback);
        }
    }

    /**
     * Default suffix for generated file names. The stored counter is advanced only after a save
     * succeeds.
     */
    public final int defaultNameCount = 1;
    public final String PREF_RECORD_COUNT_KEY = "PREF_RECORD_NAME_COUNT";

    public final void showSaveDialog() {
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(sttResults)) return;

        // The default name is the title string with its spaces removed, then "_" and the counter;
        // a counter of 3 gives "<title>_3".
        int namedCounter = SPUtils.getInt(
                MApp.get(),
                PREF_RECORD_COUNT_KEY,
                defaultNameCount);
        String defaultName = MApp.get().getString(R.string.activity_main_convert_trans)
                .replaceAll(" ", "") + "_" + namedCounter;
        new SimpleEditDialog(getActivity())
                .setMaxLength(30)
                .setMessage(R.string.common_save)
                .setContentText(defaultName)
                .setHintText(R.string.common_edt_input_file_name_hint)
                .setNegativeButton(R.string.common_cancel, ((dialog, input) -> {
                    // Cancelling returns the screen to idle and keeps every buffer, so the text
                    // can still be saved later.
                    updateUiState(false);
                    dialog.dismiss();
                }))
                .setPositiveButton(R.string.common_confirm, ((dialog, input) -> {
                    // The file name is trimmed and its hyphens become underscores, so " my-note "
                    // becomes "my_note". A name that is empty after trimming shows the hint and
                    // leaves the dialog open.
                    final String recordTime = String.valueOf(startTimeMillis);
                    final String fileName = input.trim().replaceAll("-", "_");
                    if (TextUtils.isEmpty(fileName)) {
                        SingleToast.show(getContext(), R.string.common_edt_input_file_name_hint);
                        return;
                    }

                    // This file is not written here. Its directory and name are used to test
                    // whether a sibling named "test" plus the name can be created, which catches
                    // illegal names before any work starts.
                    File recFile = RecordTransUtils.getRecordFile(BaseApp.getContext(), recordTime, origLanguage, transLanguage, fileName, elapsedMillis);

                    File checkDstFile = new File(recFile.getParent(), "test" + recFile.getName());
                    if (!FileUtils.isFileCreatable(checkDstFile)) {
                        SingleToast.show(getContext(), R.string.common_edt_input_file_name_illegal_hint);
                        return;
                    } else {
                        // Any probe file left behind is deleted; if the delete fails, this is only
                        // logged.
                        if (checkDstFile.exists()) {
                            if (!checkDstFile.delete()) {
                                log("delete file failed : " + checkDstFile.getPath());
                            }
                        }
                    }

                    // The dialog closes and the overlay appears before the background write
                    // begins.
                    updateUiState(false);
                    dialog.dismiss();

                    binding.clytLoading.setVisibility(View.VISIBLE);
                    // Runs on the IO scheduler and delivers the result on the main thread. Each
                    // non-empty buffer goes to its own file, encoded with the platform default
                    // charset. Any exception thrown while writing reaches the error handler below.
                    addDisposable(Single.create((SingleEmitter<Boolean> singleEmitter) -> {
                        // 保存
                        if (sttResults.length() > 0) {
                            FileOutputStream fos = new FileOutputStream(RecordTransUtils.getRecordSttFile(BaseApp.getContext(), recordTime, origLanguage, transLanguage, fileName));
                            fos.write(sttResults.toString().getBytes());
                            fos.close();
                        }
                        if (transResults.length() > 0) {
                            FileOutputStream fos = new FileOutputStream(RecordTransUtils.getRecordTransFile(BaseApp.getContext(), recordTime, origLanguage, transLanguage, fileName));
                            fos.write(transResults.toString().getBytes());
                            fos.close();
                        }

                        singleEmitter.onSuccess(true);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                        // 成功
                        binding.clytLoading.setVisibility(View.GONE);
                        // After a successful write all buffers are emptied, and the counter read
                        // when the dialog opened is stored plus one.
                        origText = new StringBuilder();
                        transText = new StringBuilder();

                        sttResults = new StringBuilder();
                        transResults = new StringBuilder();

                        updateUiState(isBusy());

                        SPUtils.putInt(MApp.get(), PREF_RECORD_COUNT_KEY, namedCounter + 1);
                        SingleToast.show(BaseApp.getContext(), R.string.common_save_success);
                    }, e -> {
                        // 失败
                        binding.clytLoading.setVisibility(View.GONE);
                        // On failure the buffers are kept, so the user can try to save again.
                        showSaveFailDialog();
                    }));
                }))
                .show();
    }

    /**
     * Shows the engine's error message; confirming it returns the screen to idle. Nothing happens
     * if the fragment is detached.
     */
    public final void showRecordErrorDialog(EngError error) {
        if (getContext() == null) return;
        new SimpleMsgDialog(getContext()).setMessage(error.errorMsgRes)
                .setPositiveButton(R.string.common_confirm, (dialog, nothing) -> {
                    updateUiState(false);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Confirming also returns the screen to idle.
     */
    public final void showSaveFailDialog() {
        if (getContext() == null) return;
        new SimpleMsgDialog(getContext()).setMessage(R.string.common_save_fail)
                .setPositiveButton(R.string.common_confirm, (dialog, nothing) -> {
                    updateUiState(false);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Display buffers. origText holds only final recognition segments, and transText holds every
     * translation.
     */
    public StringBuilder origText = new StringBuilder();
    public StringBuilder transText = new StringBuilder();

    /**
     * The only place that sets the record button's selected state, which is what isBusy reads. The
     * recording layout hides the language, history and copy controls, shows the timer and keeps
     * the screen on. The idle layout reverses this, calls resetRing (which does nothing unless the
     * streams were muted), and shows each copy icon only when its text is non-empty.
     */
    public final void updateUiState(boolean startState) {
        updateTimeText();

        binding.ivRecord.setSelected(startState);
        binding.tvOrig.setText(origText);
        binding.tvTrans.setText(transText);
        if (startState) {
            binding.tvLeftLg.setVisibility(View.GONE);
            binding.tvRightLg.setVisibility(View.GONE);
            binding.ivHistory.setVisibility(View.GONE);
            binding.tvTime.setVisibility(View.VISIBLE);
            binding.ivOrigCopy.setVisibility(View.GONE);
            binding.ivTransCopy.setVisibility(View.GONE);
            if (getActivity() != null)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            binding.tvLeftLg.setVisibility(View.VISIBLE);
            binding.tvRightLg.setVisibility(View.VISIBLE);
            binding.ivHistory.setVisibility(View.VISIBLE);
            binding.tvTime.setVisibility(View.GONE);
            resetRing();

            if (TextUtils.isEmpty(origText)) {
                binding.ivOrigCopy.setVisibility(View.GONE);
            } else {
                binding.ivOrigCopy.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(transText)) {
                binding.ivTransCopy.setVisibility(View.GONE);
            } else {
                binding.ivTransCopy.setVisibility(View.VISIBLE);
            }
            if (getActivity() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean isBusy() {
        // The busy flag is the record button's selected state, not any state held by the engine.
        return binding.ivRecord.isSelected();
    }

    @Override
    public void release() {
        super.release();
        // Drops pending ticks so none run after release.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb"))
                .unregisterCallback(protocolCallback);
    }

    public final void startTimer() {
        // Removing any queued tick first keeps a repeated start from running two tick chains at
        // once.
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessage(1);
    }

    public final void stopTimer() {
        timerHandler.removeMessages(1);
    }

    /**
     * Whole seconds are split into minutes and seconds, and minutes are zero-padded below 100. For
     * example, 125000 ms gives "02:05" and 6000000 ms gives "100:00".
     */
    public final void updateTimeText() {
        int seconds = (int) (elapsedMillis / 1000);
        int displayMinutes = seconds / 60;
        int displaySeconds = seconds % 60;
        String timeText = String.format(Locale.getDefault(), displayMinutes < 100 ? "%02d:%02d" : "%d:%02d", displayMinutes, displaySeconds);
        binding.tvTime.setText(timeText);
    }

    /**
     * Each tick shows the current value and then adds a second, so the first tick shows "00:00"
     * and leaves elapsedMillis at 1000. It reschedules itself every 1000 ms until stopTimer
     * removes message 1.
     */
    public class TimerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            timerHandler.removeMessages(1);

            updateTimeText();

            elapsedMillis += 1000;

            timerHandler.sendEmptyMessageDelayed(1, 1000);
            return true;
        }
    }

    /**
     * Returns true in every case, so callers always take the granted branch.
     */
    public final boolean isNotificationPolicyGranted() {
        return true;
    }

    /**
     * The negative button starts recording without muting the streams; the positive button opens
     * the system settings for notification policy access.
     */
    public final void showDndPermissionDialog() {
        if (getContext() == null) return;
        new SimpleMsgDialog(getContext()).setMessage(R.string.common_desc_about_dnd_permission)
                .setNegativeButton(R.string.common_dnd_reject_and_start, ((dialog, nothing) -> {
                    Translator.from(BaseApp.getContext()).startRecordAndTrans(
                            MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                            origLanguage,
                            transLanguage,
                            "A6",
                            true,
                            null,
                            this);
                    // Flips the layout in the same way as the record button does.
                    updateUiState(!isBusy());
                    dialog.dismiss();
                }))
                .setPositiveButton(android.R.string.ok, (dialog, nothing) -> {
                    openDndSettings();
                    dialog.dismiss();
                })
                .show();
    }

    public final void openDndSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Both volumes must be read before they are set to zero; otherwise resetRing would restore
     * zeros.
     */
    public final void disableRing() {
        AudioManager audioManager = (AudioManager) MApp.get().getSystemService(Context.AUDIO_SERVICE);
        mUserRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        mUserMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        log("disableRing mUserRingVolume=" + mUserRingVolume + ", mUserMusicVolume=" + mUserMusicVolume);

        setMusicAndRingVolume(audioManager, 0, 0);
        mRingMuted = true;

        log("disableRing after disabled ring=" + audioManager.getStreamVolume(AudioManager.STREAM_RING) + ", music=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The flag is cleared at once, so repeated calls schedule only one restore. That restore runs
     * 1000 ms later, posted on the record button view.
     */
    public final void resetRing() {
        if (!mRingMuted) return;
        mRingMuted = false;
        binding.ivRecord.postDelayed(() -> {
            log("resetRing mUserRingVolume=" + mUserRingVolume + ", mUserMusicVolume=" + mUserMusicVolume);
            AudioManager audioManager = (AudioManager) MApp.get().getSystemService(Context.AUDIO_SERVICE);
            setMusicAndRingVolume(audioManager, mUserRingVolume, mUserMusicVolume);
        }, 1000);
    }

    /**
     * Each stream is set in its own try block, so a failure on one is logged and does not skip the
     * other. A flags value of 0 asks for no volume UI.
     */
    public final void setMusicAndRingVolume(AudioManager am, int ring, int music) {
        try {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
        } catch (Exception e) {
            log("setStreamVolume STREAM_MUSIC failed : " + LogUtils.getCause(e));
        }
        try {
            am.setStreamVolume(AudioManager.STREAM_RING, ring, 0);
        } catch (Exception e) {
            log("setStreamVolume STREAM_RING failed : " + LogUtils.getCause(e));
        }
    }

    @Override
    public void onLocaleChanged() {
        refreshLanguages();

        binding.tvTitle.setText(R.string.activity_main_convert_trans);
        binding.vDeviceState.refresh();
        binding.tvClear.setText(R.string.common_clear);
        binding.tvSave.setText(R.string.common_save);
    }

    /**
     * Keys under which PolicyManager stores the chosen source and target languages.
     */
    public static final String PREF_ORIG_LANG_KEY = "PREF_CONVERT_ORIG_LANG";
    public static final String PREF_TRANS_LANG_KEY = "PREF_CONVERT_TRANS_LANG";

    /**
     * 刷新语言按钮的显示
     */
    public void refreshLanguages() {
        origLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_ORIG_LANG_KEY);
        // origLanguage is passed as the second argument when the target language is read.
        transLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_TRANS_LANG_KEY, origLanguage);

        binding.tvLeftLg.setText(origLanguage.resIdDesc);
        binding.tvRightLg.setText(transLanguage.resIdDesc);
    }

    public StringBuilder sttResults = new StringBuilder();
    public StringBuilder transResults = new StringBuilder();

    @Override
    public void onTranslateStatus(EngError error, int step, SttResult sttResult, TransResult transResult, TtsResult ttsResult, OcrResult ocrResult) {
        // Recording errors show a dialog, stop the timer and also show a toast. ERR_STOP_ALL ends
        // the session's UI only when busy and some final text exists. Any other error is ignored
        // here.
        if (error != EngError.ERR_NONE) {
            if (EngError.ERR_RECORD_OPEN.equals(error) || EngError.ERR_RECORD_CACHE_FILE.equals(error) || EngError.ERR_RECORD_OTHER.equals(error)) {
                showRecordErrorDialog(error);
                stopTimer();
                SingleToast.show(BaseApp.getContext(), error.errorMsgRes);
            } else if (EngError.ERR_STOP_ALL.equals(error)) {
                if (isBusy() && !TextUtils.isEmpty(origText)) {
                    stopTimer();
                    updateUiState(false);
                }
            }
        } else {
            if (step == BaseEngine.STEP_STT_START) {
                // 开始计时
                if (sttResults.length() == 0) {
                    elapsedMillis = 0;
                    startTimeMillis = System.currentTimeMillis();
                }
                startTimer();
            } else if (step == BaseEngine.STEP_STT_RESULT) {
                // 显示识别结果
                sttResults.append(RecordTransUtils.formatResult(elapsedMillis, sttResult.result, sttResult.isFinal));
                String addText = RecordTransUtils.getSimpleDisplayText(elapsedMillis, sttResult.result, sttResult.isFinal);
                String allText;
                if (sttResult.isFinal) {
                    origText.append(addText);
                    allText = origText.toString();
                } else {
                    allText = origText + addText;
                }
                binding.tvOrig.setText(allText);
                binding.tvOrig.post(() -> {
                    binding.svOrig.fullScroll(View.FOCUS_DOWN);
                });
                binding.ivOrigCopy.setVisibility(View.VISIBLE);
            } else if (step == BaseEngine.STEP_STT_END) {
                // 停止计时
                stopTimer();
                updateUiState(false);
            } else if (step == BaseEngine.STEP_TRANS_RESULT) {
                // 翻译完成
                transResults.append(RecordTransUtils.formatResult(elapsedMillis, transResult.result, true));
                String addText = RecordTransUtils.getSimpleDisplayText(elapsedMillis, transResult.result, true);
                transText.append(addText);
                String allText = transText.toString();
                // 录音中的时候，才实时显示翻译出来的文本
                if (binding.ivRecord.isSelected())
                    binding.tvTrans.setText(allText);
                binding.tvTrans.post(() -> {
                    binding.svTrans.fullScroll(View.FOCUS_DOWN);
                });
                binding.ivTransCopy.setVisibility(View.VISIBLE);
            }
        }
    }
}
