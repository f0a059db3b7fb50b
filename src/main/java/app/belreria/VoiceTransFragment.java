/*
 * Shows a voice translation screen: a chat-style list of earlier translation pairs loaded from
 * storage, plus controls to record speech, pick or swap the two languages, save the history to a
 * shared text file and delete rows. Speech comes from the two on-screen hold-to-talk buttons or,
 * on the auto-language channel, from a paired device's key events through kbCallback. Both paths
 * hand translateCallback to the Translator, which appends each finished translation through
 * addTransResult. The list `results` is the only data HistoryAdapter reads, and `selectedItems`
 * holds the rows chosen while selectMode is on.
 */
package app.belreria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.FragmentTransBinding;
import link.zhidou.free.talk.databinding.ItemCallTransLeftResultBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.ClipboardHelper;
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
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.file.FileUtils;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.popup.ItemOptPopup;
import link.zhidou.zdwidget.popup.SimpleEditDialog;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

/**
 * One onClick serves the title buttons, both language labels, the swap icon and the mic toggle,
 * all wired in initView.
 */
public class VoiceTransFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Set in getContentView and null before it, which is why canRecordVoice and the key callbacks
     * check it.
     */
    public FragmentTransBinding binding;

    /**
     * The inner adapter reads `results`, `selectedItems` and `selectMode` straight from this
     * fragment, so every change to them must be followed by a notify call.
     */
    public HistoryAdapter adapter;

    /**
     * Storage tag: load, clear and deleteTimeBefore filter by it, and every new bean carries it.
     * It must be set in initView before initData runs.
     */
    public String sourceType;

    /**
     * Passed to LanguageSelectActivity and matched again in onActivityResult, so both places must
     * use the same value.
     */
    public final int langRequestCode = 4081;

    /**
     * Current language pair, re-read from PolicyManager by refreshLanguages. The left label shows
     * origLanguage and the right label shows transLanguage.
     */
    public Language origLanguage;
    public Language transLanguage;
    /**
     * Keys under which PolicyManager keeps the chosen pair. The swap icon, the language picker
     * result and a channel change write them, and refreshLanguages reads them.
     */
    public final String origLangPrefKey = "PREF_VOICE_ORIG_LANG";
    public final String transLangPrefKey = "PREF_VOICE_TRANS_LANG";

    /**
     * Changed through setSelectMode, which also swaps the title icons. deleteSelected and
     * onLongClick also set it directly.
     */
    public boolean selectMode = false;
    /**
     * Adapter positions equal indices in this list. New rows are appended at the end, and the view
     * scrolls there.
     */
    public final List<TransResultBean> results = new ArrayList<>();
    /**
     * Rows picked for deletion. contains and remove rely on TransResultBean equality.
     */
    public final List<TransResultBean> selectedItems = new ArrayList<>();

    /**
     * Registered in initListener for the display-locale broadcast. It applies the new locale to
     * the fragment's resources, re-sets the texts that are not refreshed elsewhere, and reloads
     * the language labels. Any exception, such as a missing extra or a null binding, is caught and
     * only printed.
     */
    public final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SysLocale sysLocale = (SysLocale) intent.getSerializableExtra("SysLocale");
                SysLocale.setResourceToLocale(getContext(), sysLocale);

                binding.tvTitle.setText(R.string.activity_main_voice_trans);
                binding.tvSttNotSupport.setText(R.string.translate_language_stt_unsupport);

                refreshLanguages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Ensures the jump to the last row in onSelectStateChanged happens only the first time the
     * page becomes visible.
     */
    public boolean initialScrollDone = false;

    /**
     * Device key down starts a recording and key up stops it. Each handler consumes the event, by
     * returning true, only when canRecordVoice allows it. Otherwise it returns false and, on the
     * auto-language channel, hides the mic indicator.
     */
    public final ProtocolKB.ProtocolKBCallback kbCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public boolean onDeviceKeyDown(String type, int keyCode) {
            if (canRecordVoice()) {
                binding.vMic.setBackgroundResource(R.mipmap.fragment_voice_trans_mic_left_p);
                binding.vMic.setVisibility(View.VISIBLE);
                // Unlike the touch path, this overload gets both languages in one array rather
                // than a fixed source and target. The session is ended by stopListening in
                // onDeviceKeyUp.
                Translator.from(MApp.get()).startVoiceTranslate(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                        new Language[]{origLanguage, transLanguage}, null, false, true,
                        true, null, translateCallback, SttEngine.Mode.HUMAN_CONTROL, null);
                return true;
            } else {
                if (binding != null && isAutoLangChannel()) {
                    binding.vMic.setVisibility(View.GONE);
                }
            }
            return false;
        }

        @Override
        public boolean onDeviceKeyUp(String type, int keyCode) {
            if (canRecordVoice()) {
                binding.vMic.setVisibility(View.GONE);
                Translator.from(MApp.get()).stopListening();
                return true;
            } else {
                if (binding != null && isAutoLangChannel()) {
                    binding.vMic.setVisibility(View.GONE);
                }
            }
            return false;
        }
    };
    /**
     * True only between onStart and onStop. canRecordVoice requires it, so key presses cannot
     * start recording while the fragment is stopped.
     */
    public boolean started = false;

    /**
     * Shared by the device-key and touch paths. A toast for a non-silent error does not return, so
     * the step check below still runs for the same call.
     */
    public final Translator.OnTranslateCallback translateCallback = new Translator.OnTranslateCallback() {

        @Override
        public void onTranslateStatus(EngError error, int step, SttResult stt, TransResult trans, TtsResult ttsResult, OcrResult ocrResult) {
            if (!EngError.ERR_NONE.equals(error)) {
                // Stop-all errors and step 30040 end here silently, with no toast and no result
                // added.
                if (EngError.ERR_STOP_ALL.equals(error) || step == BaseEngine.STEP_TTS_ERROR) {
                    return;
                }
                SingleToast.show(MApp.get(), error.errorMsgRes);
            }
            // Only step 20020 adds a row. The flag is true when the recognised source language
            // is the current left-hand language.
            if (step == BaseEngine.STEP_TRANS_RESULT) {
                // Example: with en_US on the left and zh_CN on the right, a right-button session
                // sends zh_CN as the source. trans.langOrig is then zh_CN, and the last argument
                // is false.
                addTransResult(trans.langOrig, trans.langTrans, trans.orig, trans.result, trans.langOrig.equals(origLanguage));
            }
        }
    };

    /**
     * Counter appended to the default save name. It reads 1 when unset and is increased only after
     * a save succeeds.
     */
    public final String fileNameCountPrefKey = "PREF_VOICE_TRANS_FILE_NAME_COUNT";

    public VoiceTransFragment() {
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        // Inflated without a parent; the root becomes the fragment's content view.
        binding = FragmentTransBinding.inflate(inflater);

        return binding.getRoot();
    }

    /**
     * Undoes the key-callback registration from onSelectStateChanged and the receiver registration
     * from initListener.
     */
    @Override
    public void release() {
        super.release();
        ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(kbCallback);
        ReceiverCompat.unregisterReceiver(getContext(), localeReceiver);
    }

    @Override
    public void initView(View contentView) {
        boolean autoLang = isAutoLangChannel();

        // Must be assigned before initData, because loading and every saved bean use this tag.
        sourceType = "VIDEO_TRANS";

        // On the auto-language channel the device keys drive recording: the mic toggle is shown,
        // its selected state is false, and both hold buttons are hidden. On other channels it is
        // the reverse. onTokenChannelChanged repeats this same mapping.
        binding.ivRecordMicCtrl.setSelected(!autoLang);
        binding.ivRecordMicCtrl.setVisibility(autoLang ? View.VISIBLE : View.GONE);
        binding.vRecordL.setVisibility(autoLang ? View.GONE : View.VISIBLE);
        binding.vRecordR.setVisibility(autoLang ? View.GONE : View.VISIBLE);
        binding.vRecordL.setOnTouchListener(micTouchListener);
        binding.vRecordR.setOnTouchListener(micTouchListener);

        adapter = new HistoryAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvContent.setAdapter(adapter);

        // Binds the device-state view to the same "kb" protocol that the key callbacks and the
        // login checks use.
        binding.vDeviceState.attach(getActivity(), "kb");

        binding.ivTitleLeftBtn.setOnClickListener(this);
        binding.ivTitleRightBtn.setOnClickListener(this);
        binding.tvLeftLg.setOnClickListener(this);
        binding.tvRightLg.setOnClickListener(this);
        binding.ivExchange.setOnClickListener(this);
        binding.ivRecordMicCtrl.setOnClickListener(this);

        // Also shows the missing-speech toast, but only if the page is already selected.
        refreshLanguages();
    }

    @Override
    public void initListener() {
        super.initListener();

        // The action string must match the one the broadcaster sends, or localeReceiver never
        // fires.
        ReceiverCompat.registerReceiver(getContext(), localeReceiver,
                "link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED");
    }

    @Override
    public void initData() {
        // The overlay is hidden in both the success and the error branch, so a failed load does
        // not leave it up.
        binding.clytLoading.setVisibility(View.VISIBLE);
        addDisposable(TransResultBean.load(sourceType)
                .flatMap(list -> {
                    results.clear();

                    log("initData data size " + list.size());

                    // Keeps only the last 1000 loaded rows and deletes older ones from storage.
                    // Example: 1,250 rows → subList(250, 1250) keeps 1000. Rows created before the
                    // first kept row's createTime are then deleted.
                    if (list.size() > 1000) {
                        results.addAll(list.subList(list.size() - 1000,
                                list.size()));
                        adapter.notifyItemRangeInserted(0, results.size());
                        scrollToBottom();
                        return TransResultBean.deleteTimeBefore(results.get(0).createTime, sourceType);
                    }
                    results.addAll(list);
                    adapter.notifyItemRangeInserted(0, results.size());
                    scrollToBottom();

                    // No trim needed, so zero deleted rows is reported to the logger below.
                    return Single.just(0);
                })
                .subscribe(i -> {
                    log("initData deleted " + i);

                    binding.clytLoading.setVisibility(View.GONE);
                }, throwable -> {
                    log("initData load failed : \n" + LogUtils.getCause(throwable));

                    binding.clytLoading.setVisibility(View.GONE);
                }));
    }

    /**
     * In select mode the left icon is select-all and the right is delete; otherwise they are save
     * and clear-all. Leaving select mode empties the selection and redraws every row so the
     * checkboxes hide. Entering it does not redraw, so callers notify the adapter themselves.
     */
    private void setSelectMode(boolean select) {
        selectMode = select;
        binding.ivTitleLeftBtn.setImageResource(selectMode ? R.mipmap.record_history_select_all : R.mipmap.common_save);
        binding.ivTitleRightBtn.setImageResource(selectMode ? R.mipmap.delete : R.mipmap.common_clear_all);
        if (!selectMode) {
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes each selected bean from storage on an IO thread, then updates the list on the main
     * thread. On failure, `results` keeps every row but the selection is still dropped.
     */
    public final void deleteSelected() {
        selectMode = false;
        binding.clytLoading.setVisibility(View.VISIBLE);
        addDisposable(Single.create(emitter -> {
                    for (TransResultBean item : selectedItems) {
                        item.delete();
                    }
                    emitter.onSuccess(Boolean.TRUE);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Must run before setSelectMode(false), which clears selectedItems and then
                    // calls notifyDataSetChanged to redraw the shortened list.
                    results.removeAll(selectedItems);
                    binding.clytLoading.setVisibility(View.GONE);
                    setSelectMode(false);
                }, throwable -> {
                    binding.clytLoading.setVisibility(View.GONE);
                    setSelectMode(false);
                }));
    }

    /**
     * Loads both languages and sets the labels. transLanguage is looked up with origLanguage as a
     * second argument. When the page is selected, it shows one toast if either language lacks
     * speech output.
     */
    public void refreshLanguages() {
        origLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(origLangPrefKey);
        transLanguage = PolicyManager.from(MApp.get()).getCustomLanguage(transLangPrefKey, origLanguage);
        binding.tvLeftLg.setText(origLanguage.resIdDesc);
        binding.tvRightLg.setText(transLanguage.resIdDesc);

        if (mIsSelected) {
            String orig = "";
            String trans = "";
            // Example: neither side has speech output → "Orig. Trans. <msg>"; only the right lacks
            // it → "Trans. <msg>"; only the left lacks it → "Orig. <msg>"; both have it → empty
            // tip and no toast.
            if (!PolicyManager.isTtsSupported(transLanguage)) {
                trans = MApp.get().getResources().getString(transLanguage.resIdDesc) + ". " + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
            }

            if (!PolicyManager.isTtsSupported(origLanguage)) {
                if (!PolicyManager.isTtsSupported(transLanguage)) {
                    orig = MApp.get().getResources().getString(origLanguage.resIdDesc) + ". " + trans;
                } else {
                    orig = MApp.get().getResources().getString(origLanguage.resIdDesc) + ". " + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
                }
            }

            // the original-language tip already contains the translation-language tip
            String tip = TextUtils.isEmpty(orig) ? trans : orig;
            if (!TextUtils.isEmpty(tip)) {
                SingleToast.show(MApp.get(), tip);
            }
        }
    }

    /**
     * equals is called on the constant, so a null channel yields false.
     */
    public final boolean isAutoLangChannel() {
        String channel = DeviceConsts.getChannel();
        return DeviceConsts.CHANNEL_AUTO_LANG_RECO.equals(channel);
    }

    /**
     * Device-key recording needs every condition: page selected, fragment started, not in
     * picture-in-picture mode, view bound, and the auto-language channel.
     */
    public final boolean canRecordVoice() {
        return mIsSelected && started && !inPipMode && binding != null && isAutoLangChannel();
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.vDeviceState.refresh();
    }

    /**
     * Does the same work as localeReceiver and also refreshes the device-state view.
     */
    @Override
    public void onLocaleChanged() {
        refreshLanguages();

        binding.tvTitle.setText(R.string.activity_main_voice_trans);
        binding.vDeviceState.refresh();
        binding.tvSttNotSupport.setText(R.string.translate_language_stt_unsupport);
    }

    /**
     * Timestamps the row with the current time, saves it on the calling thread, appends it, then
     * notifies and smooth-scrolls to the new last index.
     */
    private void addTransResult(Language langFrom, Language langTo, String orig, String result, boolean oppo) {
        final TransResultBean bean = new TransResultBean(System.currentTimeMillis(), langFrom, langTo, orig, result, oppo, sourceType);
        log("addTransResult " + bean);

        bean.save();

        results.add(bean);

        adapter.notifyItemInserted(results.size() - 1);
        binding.rvContent.smoothScrollToPosition(results.size() - 1);
    }


    /**
     * Does nothing when detached or when the list is empty. On confirm, all stored rows for
     * sourceType are cleared first, and the list is emptied only after that succeeds. The dialog
     * closes at once without waiting.
     */
    private void showClearConfirm() {
        if (getActivity() == null || results.size() <= 0) {
            return;
        }

        new SimpleMsgDialog(getActivity())
                .setMessage(R.string.common_clear_hint)
                .setNegativeButton(R.string.common_cancel, (dialog, btn) -> dialog.dismiss())
                .setPositiveButton(R.string.common_confirm, (dialog, btn) -> {
                    addDisposable(TransResultBean.clear(sourceType).subscribe(i -> {
                        int size = results.size();
                        results.clear();
                        adapter.notifyItemRangeRemoved(0, size);
                    }, throwable -> {
                        throwable.printStackTrace();
                        log("clear error : " + LogUtils.getCause(throwable));
                    }));
                    dialog.dismiss();
                }).show();
    }

    /**
     * Shows nothing when the list is empty, when detached, or when the save directory can neither
     * be found nor created. Example default name: a title of "Voice Trans" with counter 3 gives
     * "VoiceTrans_3". Names are capped at 30 characters.
     */
    private void showSaveDialog() {
        if (results.size() <= 0 || getActivity() == null) {
            return;
        }

        File saveRootDir = VoiceTransUtils.getRootDir(MApp.get());
        if (saveRootDir.exists() || saveRootDir.mkdirs()) {
            int fileNameCount = SPUtils.getInt(MApp.get(), fileNameCountPrefKey, 1);
            String defaultName = (MApp.get().getString(R.string.activity_main_voice_trans)).replaceAll(" ", "") + "_" + fileNameCount;
            new SimpleEditDialog(getActivity())
                    .setMaxLength(30)
                    .setMessage(R.string.common_save)
                    .setContentText(defaultName)
                    .setHintText(R.string.common_edt_input_file_name_hint)
                    .setNegativeButton(R.string.common_cancel, (dialog, btn) -> dialog.dismiss())
                    .setPositiveButton(R.string.common_confirm, (dialog, content) -> handleSave(content, dialog))
                    .show();
        }
    }

    /**
     * Example: " my-notes " becomes "my_notes". An empty name or a path that cannot be created
     * shows a hint and returns before dismiss, so the dialog stays open for another try.
     */
    private void handleSave(String fileName, SimpleEditDialog dialog) {
        fileName = fileName.trim();
        fileName = fileName.replaceAll("-", "_");

        if (TextUtils.isEmpty(fileName)) {
            SingleToast.show(getContext(), R.string.common_edt_input_file_name_hint);
            return;
        }

        final File file = VoiceTransUtils.getVoiceTransFile(MApp.get(), System.currentTimeMillis(), fileName);

        log("handleSave target file : " + file.getPath());

        if (!FileUtils.isFileCreatable(file)) {
            log("handleSave create file failed");
            SingleToast.show(getContext(), R.string.common_edt_input_file_name_illegal_hint);
            return;
        }

        dialog.dismiss();
        binding.clytLoading.setVisibility(View.VISIBLE);
        // Writes the formatted text of every row on an IO thread, using getBytes, which encodes
        // with the platform default charset.
        addDisposable(Single.<File>create(emitter -> {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(VoiceTransUtils.formatResults(MApp.get(), results).getBytes());
                    out.close();
                    emitter.onSuccess(file);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(savedFile -> {
                    log("handleSave save success");
                    binding.clytLoading.setVisibility(View.GONE);

                    // The counter is re-read here, so the next default name continues from the
                    // stored value even if it changed while the file was written.
                    int fileNameCount = SPUtils.getInt(MApp.get(), fileNameCountPrefKey, 1);
                    SPUtils.putInt(MApp.get(), fileNameCountPrefKey, fileNameCount + 1);
                    SingleToast.show(BaseApp.getContext(), R.string.common_save_success);

                    shareFile(savedFile);

                }, throwable -> {
                    log("handleSave save file failed : " + LogUtils.getCause(throwable));
                    binding.clytLoading.setVisibility(View.GONE);
                    SingleToast.showLong(BaseApp.getContext(), R.string.common_save_fail);
                }));
    }

    /**
     * From API 24 a FileProvider content URI is used; the authority must match a provider declared
     * for this package. Older versions use a plain file URI. If opening the chooser throws, it
     * retries once with mailto data set on the same intent.
     */
    private void shareFile(File file) {
        String authority = MApp.get().getPackageName() + ".fileprovider";
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(MApp.get(), authority, file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        try {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "VoiceTrans_" + binding.tvTitle.getText()));
        } catch (Exception e) {
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "VoiceTrans_" + binding.tvTitle.getText()));
        }
    }

    /**
     * Jumps without animation to the adapter's last position.
     */
    private void scrollToBottom() {
        RecyclerView.LayoutManager layoutManager = binding.rvContent.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        // Each title button does two jobs: the right one deletes the selection or asks to clear
        // all, and the left one selects every row or opens the save dialog.
        if (binding.ivTitleRightBtn == v) {
            if (selectMode) {
                deleteSelected();
            } else {
                showClearConfirm();
            }
        } else if (binding.ivTitleLeftBtn == v) {
            if (selectMode) {
                selectedItems.clear();
                selectedItems.addAll(results);
                adapter.notifyItemRangeChanged(0, results.size());
            } else {
                showSaveDialog();
            }
        } else if (binding.tvLeftLg == v || binding.tvRightLg == v) {
            // The picker is told which side was tapped: 0 for left, 1 for right.
            boolean left = binding.tvLeftLg == v;

            List<Language> input = new ArrayList<>();

            DeviceConsts.getChannel();
            // The all-languages UG channel merges the four fixed languages with the supported list
            // through a HashSet, so duplicates drop out but the order is unspecified. The plain UG
            // channel offers only the four fixed languages, and other channels offer the supported
            // list without ug_CN.
            if (DeviceConsts.isForUGAll()) {
                HashSet<Language> set = new HashSet<>();
                set.add(Language.zh_CN);
                set.add(Language.ug_CN); // 维吾尔语
                set.add(Language.kk_KZ);
                set.add(Language.en_US); // 英语
                set.addAll(PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
                input.addAll(set);
            } else if (DeviceConsts.isForUG()) {
                input.add(Language.zh_CN);
                input.add(Language.ug_CN);
                input.add(Language.kk_KZ);
                input.add(Language.en_US);
            } else {
                input.addAll(PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages());
                input.remove(Language.ug_CN);
            }
            LanguageSelectActivity.startForResult(this, langRequestCode, left ? 0 : 1, origLanguage, transLanguage, input, input);
        } else if (binding.ivExchange == v) {
            // Both fields are read before either key is written, so the two stored languages trade
            // places. refreshLanguages then reads them back.
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, transLanguage);
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, origLanguage);
            refreshLanguages();
        } else if (binding.ivRecordMicCtrl == v) {
            // The toggle's selected state means the hold buttons are shown; tapping flips both at
            // once.
            binding.ivRecordMicCtrl.setSelected(!binding.ivRecordMicCtrl.isSelected());
            binding.vRecordL.setVisibility(!binding.ivRecordMicCtrl.isSelected() ? View.GONE : View.VISIBLE);
            binding.vRecordR.setVisibility(!binding.ivRecordMicCtrl.isSelected() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both picked languages are stored even if only one side changed.
        if (langRequestCode == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            refreshLanguages();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key in select mode is consumed on key down, so that it reaches onKeyUp here
        // instead of closing the page.
        if (selectMode && KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (selectMode && KeyEvent.KEYCODE_BACK == keyCode) {
            // Releasing back leaves select mode instead of navigating away.
            setSelectMode(false);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false without touching the view when the device is not logged in, the fragment is
     * detached, or the recording permission check fails. In every other case it returns true so
     * the view keeps receiving the gesture through to UP or CANCEL.
     */
    public final View.OnTouchListener micTouchListener = (v, event) -> {

        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb") || getActivity() == null) {
            return false;
        }

        if (!checkAndRequestPermissions(IPermission.PERMISSION_RECORD)) {
            return false;
        }

        boolean left = binding.vRecordL == v;

        // Only DOWN, UP and CANCEL are handled. The left button translates original to
        // translation, the right button the reverse.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                binding.vMic.setBackgroundResource(left ? R.mipmap.fragment_voice_trans_mic_left_recognition : R.mipmap.fragment_voice_trans_mic_right_recognition);
                binding.vMic.setVisibility(View.VISIBLE);
                v.setPressed(true);
                // The left button passes origLanguage → transLanguage and the right button passes
                // transLanguage → origLanguage, using the overload with a fixed source and target.
                Translator.from(MApp.get()).startVoiceTranslate(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(), left ? origLanguage : transLanguage, left ? transLanguage : origLanguage, false,
                        true, true, null, translateCallback, SttEngine.Mode.HUMAN_CONTROL);
                break;
            }
            case MotionEvent.ACTION_UP: {
                binding.vMic.setVisibility(View.GONE);
                v.setPressed(false);
                // Reports the touch as a click, as a touch listener on a clickable view is
                // expected to do, before the session is stopped.
                v.performClick();
                Translator.from(MApp.get()).stopListening();
                break;
            }
            // A cancelled gesture also ends the session, so a drag off the button does not leave
            // recording running.
            case MotionEvent.ACTION_CANCEL: {
                binding.vMic.setVisibility(View.GONE);
                v.setPressed(false);
                Translator.from(MApp.get()).stopListening();
                break;
            }
        }
        return true;
    };

    @Override
    public void onTokenChannelChanged() {
        // After setting the same visibility as initView, a UG channel forces the pair zh_CN →
        // ug_CN. Other channels reset both keys in PolicyManager before the labels are reloaded.
        DeviceConsts.getChannel();

        boolean autoLang = isAutoLangChannel();

        binding.ivRecordMicCtrl.setSelected(!autoLang);
        binding.ivRecordMicCtrl.setVisibility(autoLang ? View.VISIBLE : View.GONE);
        binding.vRecordL.setVisibility(autoLang ? View.GONE : View.VISIBLE);
        binding.vRecordR.setVisibility(autoLang ? View.GONE : View.VISIBLE);

        if (DeviceConsts.isForUG()) {
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, Language.zh_CN);
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, Language.ug_CN);
        } else {
            PolicyManager.from(MApp.get()).resetCustomLanguage(origLangPrefKey);
            PolicyManager.from(MApp.get()).resetCustomLanguage(transLangPrefKey);
        }

        refreshLanguages();
    }

    /**
     * Set from the picture-in-picture callback; canRecordVoice blocks device-key recording while
     * it is true.
     */
    public boolean inPipMode;

    @Override
    public void onPictureInPictureModeChanged(boolean state) {
        super.onPictureInPictureModeChanged(state);
        log("onPictureInPictureModeChanged: " + state);

        this.inPipMode = state;
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        log("onStop");
    }

    /**
     * When the page becomes visible, any leftover select mode is dropped, the key callback is
     * registered, and the first jump to the bottom is done. When it is hidden, the callback is
     * removed so key presses on other pages do not record here.
     */
    @Override
    public void onSelectStateChanged(boolean visible) {
        super.onSelectStateChanged(visible);
        if (visible) {
            if (selectMode) {
                setSelectMode(false);
            }
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).registerCallback(kbCallback);
            if (!initialScrollDone) {
                scrollToBottom();
                initialScrollDone = true;
            }
        } else {
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(kbCallback);
        }
    }

    /**
     * Two layouts, chosen by each row's isLeft2Right flag, are both bound with the left-result
     * binding class, so the right layout must contain the same view ids.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemViewHolder> {

        /**
         * Formats year/month/day with 24-hour time to the second, using the default locale at the
         * moment the adapter is created.
         */
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_call_trans_left_result, parent, false);
                return new ItemViewHolder(view);
            }
            View view = inflater.inflate(R.layout.item_call_trans_right_result, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bindItem(results.get(position));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int position) {
            TransResultBean item = results.get(position);
            return item.isLeft2Right ? 0 : 1;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public final ItemCallTransLeftResultBinding itemBinding;

            public TransResultBean transItem;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                itemBinding = ItemCallTransLeftResultBinding.bind(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            /**
             * The checkbox is visible only in select mode, and its checked state comes from
             * selectedItems, so a notify call after a selection change redraws it.
             */
            public void bindItem(TransResultBean item) {
                transItem = item;
                itemBinding.tvOrigin.setText(item.origText);
                itemBinding.tvTranslate.setText(transItem.transText);
                itemBinding.tvDate.setText(dateFormat.format(new Date(transItem.createTime)));

                if (selectMode) {
                    itemBinding.vCheck.setVisibility(View.VISIBLE);
                    itemBinding.vCheck.setSelected(selectedItems.contains(transItem));
                } else {
                    itemBinding.vCheck.setVisibility(View.GONE);
                }
            }

            /**
             * Removing the last selected row leaves select mode, which clears the selection and
             * redraws every row.
             */
            public final void toggleSelection() {
                if (selectedItems.contains(transItem)) {
                    selectedItems.remove(transItem);
                    itemBinding.vCheck.setSelected(false);
                    if (selectedItems.size() <= 0) {
                        setSelectMode(false);
                    }
                } else {
                    selectedItems.add(transItem);
                    itemBinding.vCheck.setSelected(true);
                }
            }

            /**
             * In select mode a tap toggles the row. Otherwise, if the device is logged in, it
             * speaks the translated text in its target language.
             */
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    toggleSelection();
                } else {
                    if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                        Translator.from(MApp.get()).startTts(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(), transItem.transLanguage(), false, transItem.transText, null);
                    }
                }
            }

            /**
             * Consumed without a popup in select mode. Otherwise it offers: copy, which joins
             * original and translation with a newline; edit, which enters select mode with this
             * row picked and redraws all rows; and clear, which after confirmation selects every
             * row and deletes them through deleteSelected.
             */
            @Override
            public boolean onLongClick(View v) {
                if (selectMode) {
                    return true;
                }

                new ItemOptPopup(getContext())
                        .setOpt1(R.string.copy, view -> {
                            ClipboardHelper.addToClipboard(String.format(Locale.getDefault(), "%s\n%s", transItem.origText, transItem.transText), 0);
                            SingleToast.show(BaseApp.getContext(), R.string.copy_success);
                        })
                        .setOpt2(R.string.edit, view -> {
                            selectMode = true;
                            setSelectMode(true);
                            toggleSelection();
                            adapter.notifyItemRangeChanged(0, results.size());
                        })
                        .setOpt3(R.string.clear, view -> new AlertDialog.Builder(getContext())
                                .setMessage(R.string.clear_confirm)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    selectedItems.clear();
                                    selectedItems.addAll(results);
                                    deleteSelected();
                                })
                                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                                .show())
                        .show(itemBinding.ivAvatar, binding.rvContent);
                return true;
            }
        }
    }

}
