/*
 * Runs a camera translation screen: it shows a live back-camera preview and lets the user take a
 * photo or pick one from the gallery. The image is then cropped, sent to the translator for OCR
 * and translation, and the result is saved as history. The screen moves between a permission tip,
 * the camera, the crop view and the OCR scan view by toggling their visibility. Source and target
 * languages are stored in PolicyManager under two preference keys and are re-read into origLang
 * and transLang by refreshLanguages. The preview follows tab selection, resume and pause through
 * setPreviewActive, and most failures return to the camera through startCameraIfPermitted.
 */
package app.belreria;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.FragmentCameraBinding;
import link.zhidou.free.talk.ui.activity.CameraHistoryActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.free.talk.utils.CameraHistoryUtil;
import link.zhidou.free.talk.utils.CameraUtil;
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
import link.zhidou.zdlibrary.bitmap.BitmapUtil;
import link.zhidou.zdlibrary.log.LogUtils;

public class CameraFragment extends BaseHomeFragment implements View.OnClickListener, Translator.OnTranslateCallback {
    /**
     * Passed to checkAndRequestPermissions both when the camera is about to start and when the
     * user taps the agree button on the permission tip.
     */
    public final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    public FragmentCameraBinding binding;

    public Language origLang, transLang;
    /**
     * Request codes that onActivityResult matches to tell a language selection apart from a
     * gallery pick.
     */
    public final int REQUEST_LANGUAGE_SELECT = 4033;
    public final int REQUEST_GALLERY_PICK = 4034;
    /**
     * Keys under which PolicyManager keeps the chosen source and target languages;
     * refreshLanguages and onTokenChannelChanged read and write them.
     */
    public final String origLangPrefKey = "PREF_CAMERA_ORIG_LANG";
    public final String transLangPrefKey = "PREF_CAMERA_TRANS_LANG";
    /**
     * currentBitmap is the image the screen owns and is recycled whenever it is replaced or the
     * fragment is released; pendingBitmap holds a gallery pick until the next startCamera shows it
     * in the crop view instead of starting the preview.
     */
    public Bitmap currentBitmap, pendingBitmap = null;
    /**
     * Put into image views before their bitmap is recycled, so that no view is left drawing a
     * recycled bitmap.
     */
    public final ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);

    @Override
    public View getContentView(LayoutInflater inflater) {
        // Every other method uses binding without a null check, so this must run before them.
        binding = FragmentCameraBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // The back arrow is shown only when the logged "kb" device has a cached login whose
        // channel is CHANNEL_LYXF_VIDEO_TRANS; the serial comes from the device MAC address. With
        // no device, an empty serial or no cached login, the arrow keeps its layout visibility.
        String sn = null;
        BluetoothDevice device = MApp.getDeviceDelegate().getLoggedDevice("kb");
        if (device != null) {
            sn = Util.mac2Sn(device.getAddress());
        }
        if (!TextUtils.isEmpty(sn)) {
            DeviceLoginResp deviceLoginResp = DataManager.from(getActivity()).deviceLoginFromCache("kb", sn);
            if (deviceLoginResp != null) {
                String channel = deviceLoginResp.getChannel();
                if (DeviceConsts.CHANNEL_LYXF_VIDEO_TRANS.equals(channel)) {
                    binding.ivBack.setVisibility(View.VISIBLE);
                } else {
                    binding.ivBack.setVisibility(View.GONE);

                }
            }
        }
    }

    @Override
    public void initView(View view) {
        // Panels start hidden; startCamera or showPermissionTip later chooses which one to show.
        binding.ivGallery.setVisibility(View.GONE);
        binding.clytPermissionTip.setVisibility(View.GONE);
        binding.clytCamera.setVisibility(View.GONE);
        binding.clytOcrScan.setVisibility(View.GONE);
        binding.ivGallery.setOnClickListener(this);
        binding.tvLeftLg.setOnClickListener(this);
        binding.tvRightLg.setOnClickListener(this);
        binding.vDeviceState.attach(getActivity(), "kb");
        binding.ivCameraTakePhoto.setOnClickListener(this);
        binding.ivCameraFlash.setOnClickListener(this);
        binding.ivCameraHistory.setOnClickListener(this);
        binding.ivOcrScanCancel.setOnClickListener(this);
        binding.ivCropCancel.setOnClickListener(this);
        binding.ivCropConfirm.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
        refreshLanguages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores both returned languages under the preference keys, then refreshLanguages reads
        // them back so the labels and origLang/transLang match what was saved.
        if (requestCode == REQUEST_LANGUAGE_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            refreshLanguages();
        } else if (requestCode == REQUEST_GALLERY_PICK && resultCode == Activity.RESULT_OK && data != null && getActivity() != null) {
            // The picked image is decoded through BitmapUtil; a null result shows an error and
            // leaves pendingBitmap as it was.
            Uri uri = data.getData();
            final Bitmap rotatedBitmap = BitmapUtil.fromGalleryUri(getContext(), 2048, uri);
            if (rotatedBitmap == null) {
                SingleToast.show(getContext(), R.string.common_error);
                return;
            }
            pendingBitmap = rotatedBitmap;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment has no context.
        if (getContext() == null) return;
        if (binding.tvLeftLg == v || binding.tvRightLg == v) {
            // Builds the choices for the language picker. Under isForUGAll, a set merges four
            // fixed languages with the OCR languages, so duplicates collapse; the source list is
            // that same set without ug_CN and kk_KZ, so those two can only be targets. Under
            // isForUG, zh_CN is the only source and four targets are offered. Otherwise both lists
            // are the OCR languages without ug_CN.
            ArrayList<Language> from = new ArrayList<>(), to = new ArrayList<>();
            if (DeviceConsts.isForUGAll()) {
                Set<Language> langs = new HashSet<>();
                langs.add(Language.zh_CN);
                langs.add(Language.ug_CN);
                langs.add(Language.kk_KZ);
                langs.add(Language.en_US);
                langs.addAll(PolicyManager.from(MApp.get()).getSupportedOcrTransLanguages());
                to.addAll(langs);
                from.addAll(langs);
                from.remove(Language.ug_CN);
                from.remove(Language.kk_KZ);
            } else if (DeviceConsts.isForUG()) {
                from.add(Language.zh_CN);
                to.add(Language.zh_CN);
                to.add(Language.ug_CN);
                to.add(Language.kk_KZ);
                to.add(Language.en_US);
            } else {
                from.addAll(PolicyManager.from(MApp.get()).getSupportedOcrTransLanguages());
                from.remove(Language.ug_CN);
                to.addAll(from);
            }
            // Passes 0 when the left (source) label was tapped and 1 for the right (target) label.
            LanguageSelectActivity.startForResult(this, REQUEST_LANGUAGE_SELECT, (binding.tvLeftLg == v ? 0 : 1), origLang, transLang, from, to);
        } else if (binding.ivGallery == v && MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            final Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getAlbum, REQUEST_GALLERY_PICK);
        } else if (binding.ivCameraTakePhoto == v && MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            Bitmap b = CameraUtil.getInstance().takeBackPicture();
            // A null picture means capture failed: after the toast the camera is restarted, which
            // includes the permission check.
            if (b == null) {
                // 拍照失败
                SingleToast.show(getContext(), R.string.activity_main_camera_take_picture_failed);
                startCameraIfPermitted();
            } else {
                showCapturedBitmap(b);
            }

        } else if (binding.ivCropConfirm == v) {
            // Cropping runs asynchronously, and the crop view stays up until a callback arrives.
            binding.ivCrop.cropAsync(new CropCallback() {
                @Override
                public void onSuccess(Bitmap cropped) {
                    // The crop view is cleared before the old currentBitmap may be recycled below,
                    // because that bitmap was what the crop view displayed.
                    binding.ivCrop.setImageDrawable(emptyDrawable);
                    binding.ivOcrScanOrig.setImageBitmap(cropped);
                    binding.ivGallery.setVisibility(View.GONE);
                    binding.clytCrop.setVisibility(View.GONE);
                    binding.clytOcrScan.setVisibility(View.VISIBLE);
                    binding.clytCamera.setVisibility(View.GONE);
                    // The identity check keeps the bitmap that is about to be stored from being
                    // recycled.
                    if (currentBitmap != cropped && currentBitmap != null && !currentBitmap.isRecycled()) {
                        currentBitmap.recycle();
                    }
                    currentBitmap = cropped;
                    // 保存到本地
                    try {
                        // The crop is written as a JPEG at quality 100 to the camera temp file,
                        // and that same file is what startOcrAndTrans reads; if writing fails,
                        // translation is skipped and the camera reopens.
                        File f = CameraHistoryUtil.getCameraTmpFile();
                        FileOutputStream fos = new FileOutputStream(f);
                        cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (Exception e) {
                        // 保存失败，重新开启摄像头，不走翻译流程
                        SingleToast.show(getContext(), R.string.common_error);
                        startCameraIfPermitted();
                        return;
                    }
                    // Progress and results come back through onTranslateStatus on this fragment.
                    Translator.from(getContext()).startOcrAndTrans(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(), origLang, transLang, CameraHistoryUtil.getCameraTmpFile(), false, true, CameraFragment.this);
                }

                @Override
                public void onError(Throwable e) {
                    SingleToast.show(getContext(), R.string.common_error);
                    startCameraIfPermitted();
                }
            });
        } else if (binding.ivOcrScanCancel == v || binding.ivCropCancel == v) {
            startCameraIfPermitted();
        } else if (binding.ivCameraFlash == v) {
            // The selected state of the flash button holds the on/off value, so toggling it first
            // and then reading it back keeps the button and the torch in step.
            binding.ivCameraFlash.setSelected(!binding.ivCameraFlash.isSelected());
            CameraUtil.getInstance().startBackFlash(binding.ivCameraFlash.isSelected());
        } else if (binding.ivCameraHistory == v) {
            CameraHistoryActivity.startSelf(getContext());
        } else if (binding.ivBack == v) {
            ((MainActivity) getActivity()).showTabs();
        }
    }

    @Override
    public void onLocaleChanged() {
        // Re-applies labels and texts so they follow the new locale.
        refreshLanguages();
        binding.tvTitle.setText(R.string.activity_main_camera_trans);
        binding.vDeviceState.refresh();
        binding.tvPermissionTip.setText(R.string.activity_main_camera_trans_permission_needed);
        binding.tvPermissionAgree.setText(R.string.splash_agree);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("onPause");
        // Leaving the screen stops any running translation together with the preview.
        setPreviewActive(false);
    }

    @Override
    public void onPermissionDenied(List<String> denied, String... permissions) {
        super.onPermissionDenied(denied, permissions);
        // A refused camera permission shows the tip panel, whose agree button asks for the
        // permission again.
        showPermissionTip();
    }

    @Override
    public void onRationaleRefused(String... permissions) {
        super.onRationaleRefused(permissions);
        showPermissionTip();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        binding.vDeviceState.refresh();
        // mIsSelected comes from the base fragment; the preview restarts on resume only while this
        // tab is the selected one.
        setPreviewActive(mIsSelected);
    }

    @Override
    public void onSelectStateChanged(boolean isSelected) {
        super.onSelectStateChanged(isSelected);
        setPreviewActive(isSelected);
    }

    @Override
    public void onTokenChannelChanged() {
        super.onTokenChannelChanged();
        DeviceConsts.getChannel();
        // Under isForUG the pair is forced to zh_CN → ug_CN; otherwise both keys are reset, and
        // refreshLanguages then picks up the resulting values.
        if (DeviceConsts.isForUG()) {
            PolicyManager.from(MApp.get()).setCustomLanguage(origLangPrefKey, Language.zh_CN);
            PolicyManager.from(MApp.get()).setCustomLanguage(transLangPrefKey, Language.ug_CN);
        } else {
            PolicyManager.from(MApp.get()).resetCustomLanguage(origLangPrefKey);
            PolicyManager.from(MApp.get()).resetCustomLanguage(transLangPrefKey);
        }
        refreshLanguages();
    }

    @Override
    public void onTranslateStatus(EngError error, int step, SttResult sttResult, TransResult transResult, TtsResult ttsResult, OcrResult ocrResult) {
        log("onTranslateStatus " + error + ", step: " + BaseEngine.stepToString(step) + ", " + ocrResult);
        // ERR_STOP_ALL is dropped with neither a toast nor a camera restart; any other error shows
        // its message and returns to the camera.
        if (error != EngError.ERR_NONE) {
            if (error == EngError.ERR_STOP_ALL) {
                return;
            }
            SingleToast.show(getContext(), error.errorMsgRes);
            startCameraIfPermitted();
            return;
        }
        // OCR and translation finished
        if (step == BaseEngine.STEP_OCR_TRANS_RESULT) {
            saveOcrHistory(ocrResult);
        }
    }

    @Override
    public void release() {
        super.release();
        // Image views are cleared before currentBitmap is recycled, so they never hold a recycled
        // bitmap.
        CameraUtil.getInstance().stopBackPreview();
        if (binding != null) {
            binding.ivCrop.setImageDrawable(emptyDrawable);
            binding.ivOcrScanOrig.setImageDrawable(emptyDrawable);
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
    }

    public final void startCamera() {
        // A pending gallery image takes priority: it goes straight to the crop view and is
        // cleared, so it is shown only once, and the preview is not started.
        if (pendingBitmap != null) {
            showCapturedBitmap(pendingBitmap);
            pendingBitmap = null;
            return;
        }
        // Stops any translation still in flight so that its results cannot arrive over a fresh
        // camera screen.
        Translator.from(MApp.get()).stopAll();
        binding.ivGallery.setVisibility(View.VISIBLE);
        binding.clytPermissionTip.setVisibility(View.GONE);
        binding.clytCamera.setVisibility(View.VISIBLE);
        binding.clytOcrScan.setVisibility(View.GONE);
        binding.clytCrop.setVisibility(View.GONE);
        // Posting defers the start until svCamera has been laid out, so the width and height
        // passed to startBackPreview are its measured size. The flash is reset to off and hidden
        // when the back camera reports no flash.
        binding.svCamera.post(() -> {
            CameraUtil.getInstance().startBackPreview(getActivity(), binding.svCamera.getWidth(), binding.svCamera.getHeight(), false, binding.svCamera, null);
            binding.ivCameraFlash.setSelected(false);
            binding.ivCameraFlash.setVisibility(!CameraUtil.getInstance().isBackCameraHasFlash() ? View.GONE : View.VISIBLE);
        });
    }

    public final void onEmptyHook() {

    }

    public void refreshLanguages() {
        // transLang is read with origLang passed along as a second argument, so origLang must be
        // loaded first.
        origLang = PolicyManager.from(MApp.get()).getCustomLanguage(origLangPrefKey);
        transLang = PolicyManager.from(MApp.get()).getCustomLanguage(transLangPrefKey, origLang);
        binding.tvLeftLg.setText(origLang.resIdDesc);
        binding.tvRightLg.setText(transLang.resIdDesc);
        // The missing-TTS toast only appears while this tab is selected. A language that lacks TTS
        // is named, followed by the not-supported message; if both lack it, the source name comes
        // first.
        if (mIsSelected) {
            if (PolicyManager.isTtsSupported(transLang) && PolicyManager.isTtsSupported(origLang)) {
                return;
            }
            String tip = "";
            // Worked shapes of the tip: if only the target lacks TTS, it is "<target>. <message>";
            // if only the source lacks it, "<source>. <message>"; if both lack it, "<source>.
            // <target>. <message>", with the message once.
            if (!PolicyManager.isTtsSupported(transLang)) {
                tip = MApp.get().getResources().getString(transLang.resIdDesc) + ". " + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
            }
            if (!PolicyManager.isTtsSupported(origLang)) {
                if (!PolicyManager.isTtsSupported(transLang)) {
                    tip = MApp.get().getResources().getString(origLang.resIdDesc) + ". " + tip;
                } else {
                    tip = MApp.get().getResources().getString(origLang.resIdDesc) + ". " + MApp.get().getResources().getString(EngError.ERR_TTS_NOT_SUPPORT.errorMsgRes);
                }
            }
            if (TextUtils.isEmpty(tip)) {
                return;
            }
            SingleToast.show(MApp.get(), tip);
        }
    }

    public final void setPreviewActive(boolean active) {
        // Deactivating stops translation and preview together; activating goes through the
        // permission check instead of opening the camera directly.
        if (!active) {
            Translator.from(MApp.get()).stopAll();
            CameraUtil.getInstance().stopBackPreview();
        } else {
            startCameraIfPermitted();
        }
    }

    public final void saveOcrHistory(OcrResult ocrResult) {
        // Saving runs asynchronously and is tracked through addDisposable; the result is handled
        // on the main thread. A successful save while the tab is still selected and attached opens
        // the history screen; a false result, a detached fragment or a deselected tab returns to
        // the camera, as does an error.
        addDisposable(CameraHistoryUtil.saveHistory(System.currentTimeMillis(), ocrResult.origFile, ocrResult.langOrig, ocrResult.langTrans, ocrResult.result, ocrResult.lines, ocrResult.linePositions, ocrResult.transResult, ocrResult.lineTransResults).observeOn(AndroidSchedulers.mainThread()).subscribe(saved -> {
            log("saveOcrResult ret=" + saved);
            if (saved && getContext() != null && mIsSelected) {
                CameraHistoryActivity.startSelf(getContext());
            } else {
                startCameraIfPermitted();
            }
        }, throwable -> {
            log("save result failed : " + LogUtils.getCause(throwable));
            startCameraIfPermitted();
        }));
    }

    public final void showCapturedBitmap(Bitmap b) {
        // Takes ownership of b: it is shown for cropping, replaces currentBitmap (the previous one
        // is recycled) and the preview is stopped.
        binding.ivCrop.setImageBitmap(b);
        binding.ivOcrScanOrig.setImageDrawable(emptyDrawable);
        binding.ivGallery.setVisibility(View.VISIBLE);
        binding.clytCrop.setVisibility(View.VISIBLE);
        binding.clytOcrScan.setVisibility(View.GONE);
        binding.clytCamera.setVisibility(View.GONE);

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = b;
        CameraUtil.getInstance().stopBackPreview();
    }

    public final void showPermissionTip() {
        // Hides every other panel so that only the tip and its agree button remain.
        binding.ivGallery.setVisibility(View.GONE);
        binding.clytPermissionTip.setVisibility(View.VISIBLE);
        binding.clytCamera.setVisibility(View.GONE);
        binding.clytOcrScan.setVisibility(View.GONE);
        binding.clytCrop.setVisibility(View.GONE);
        binding.tvPermissionAgree.setOnClickListener(v -> {
            checkAndRequestPermissions(cameraPermissions);
        });
    }

    public final void startCameraIfPermitted() {
        // When the check returns false the camera is not started; the denial callbacks above then
        // show the tip.
        if (!checkAndRequestPermissions(cameraPermissions)) {
            return;
        }
        startCamera();
    }
}
