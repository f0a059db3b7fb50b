/*
 * Wraps each subclass screen in a layout that also holds a picture-in-picture panel, and switches
 * between the two views when PiP mode changes. Translation events from the "kb" device protocol
 * drive that panel: a callback registered after device login shows the latest translated text and
 * swaps the PiP button between play and pause while speech plays. The PiP button broadcasts an
 * action that mPipReceiver handles between onStart and onStop, either replaying the stored result
 * through text-to-speech or stopping all playback. A second receiver, registered once in
 * setContentView and removed in release, reapplies the stored font scale.
 */
package link.zhidou.free.talk.base;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.app.base.BaseApp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.ViewPipBinding;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.Protocol;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.pref.SPUtils;

public abstract class BasePipActivity<T extends ViewBinding> extends BaseActivity<T> {
    private final String ACTION_PIP_PLAY = "ACTION_PIP_PLAY";
    private final String ACTION_PIP_PAUSE = "ACTION_PIP_PAUSE";
    private ViewPipBinding mPipBinding;
    private TransResultBean mCurTransResultBean;
    protected TextSizeChangeReceiver textSizeChangeReceiver;

    public static boolean isPipPermitted(Context context) {
        // Requires API 26; below API 29 the older checkOpNoThrow is used, from 29 on
        // unsafeCheckOpNoThrow, both for the app's own uid and package.
        AppOpsManager appOpsMgr = (AppOpsManager) MApp.get().getSystemService(Context.APP_OPS_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return AppOpsManager.MODE_ALLOWED == appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, MApp.get().getApplicationInfo().uid, MApp.get().getPackageName());
        } else {
            return AppOpsManager.MODE_ALLOWED == appOpsMgr.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, MApp.get().getApplicationInfo().uid, MApp.get().getPackageName());
        }
    }

    /**
     * 适配全屏字体
     */
    public void changeFontSize(String changeFont) {
        Configuration configuration = getResources().getConfiguration();
        // An empty or null argument resets to scale 1.0; any other text loads the saved FONT_SCALE
        // preference, defaulting to 1.0.
        configuration.fontScale = TextUtils.isEmpty(changeFont) ? 1.0f : (float) SPUtils.get(this, "FONT_SCALE", 1.0f);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density drives sp text sizes, so a scale of 1.2 on a density of 2.0 gives 2.4.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        this.getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Builds PiP params with one button whose icon and broadcast action are chosen by the flag:
     * true gives the pause icon and ACTION_PIP_PAUSE, false the play icon and ACTION_PIP_PLAY.
     */
    public PictureInPictureParams getPipParams(boolean paused) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        String action = paused ? ACTION_PIP_PAUSE : ACTION_PIP_PLAY;
        // Distinct request codes keep the two PendingIntents separate, so one does not stand in
        // for the other.
        int requestCode = paused ? 1 : 2;
        int resId = paused ? R.drawable.activity_main_pip_pause : R.drawable.activity_main_pip_play;
        List<RemoteAction> actions = new ArrayList<>();
        actions.add(new RemoteAction(Icon.createWithResource(MApp.get(), resId), "", "", PendingIntent.getBroadcast(MApp.get(), requestCode, new Intent(action), PendingIntent.FLAG_IMMUTABLE)));
        // The PiP window is always twice as wide as it is tall.
        return new PictureInPictureParams.Builder().setAspectRatio(new Rational(2, 1)).setActions(actions).build();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // On API 24 and below, every resource lookup rewrites the configuration with the saved
        // FONT_SCALE, so text follows the preference without changeFontSize being called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = (float) SPUtils.get(BaseApp.getContext(), "FONT_SCALE", 1f);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Shrinks into PiP when the device setting allows it, otherwise sends the whole task to the
     * background.
     */
    public void leaveApp() {
        if (DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get())) {
            showPip();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDeviceConnected(String type, BluetoothDevice device) {
        // Posting to the root view moves the panel update onto the UI thread; the stored result is
        // dropped so a later play tap has nothing stale to speak.
        mPipBinding.getRoot().post(() -> {
            mPipBinding.llytPipDisconnected.setVisibility(View.GONE);
            mPipBinding.tvPipTransResult.setVisibility(View.VISIBLE);
            mPipBinding.ivPipMic.setVisibility(View.GONE);
            mPipBinding.tvPipTransResult.setText(R.string.common_none);
            mCurTransResultBean = null;
        });
    }

    @CallSuper
    @Override
    public void onDeviceDisConnected(String type, BluetoothDevice device) {
        // Reuses the not-found path to show the disconnected panel and drop the protocol callback
        // before the base class handles the event.
        onDeviceNotFound(type, null);
        super.onDeviceDisConnected(type, device);
    }

    @Override
    public void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult loginResult) {
        // The translation callback is attached only once login has completed and only when the
        // "kb" protocol is a ProtocolKB; onDeviceNotFound and release detach it.
        Protocol protocol = MApp.getDeviceDelegate().getProtocol("kb");
        if (protocol instanceof ProtocolKB) {
            ((ProtocolKB) protocol).registerCallback(protocolKBCallback);
        }
    }

    @Override
    public void onDeviceNotFound(String type, ErrBody errBody) {
        mPipBinding.getRoot().post(() -> {
            mPipBinding.llytPipDisconnected.setVisibility(View.VISIBLE);
            mPipBinding.tvPipTransResult.setVisibility(View.GONE);
            mPipBinding.ivPipMic.setVisibility(View.GONE);
            Protocol protocol = MApp.getDeviceDelegate().getProtocol("kb");
            if (protocol instanceof ProtocolKB) {
                ((ProtocolKB) protocol).unregisterCallback(protocolKBCallback);
            }
        });
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Only one of the PiP panel and the screen content is visible at a time; child 0 is the
        // subclass view placed there by setContentView.
        mPipBinding.clytPip.setVisibility(isInPictureInPictureMode ? View.VISIBLE : View.GONE);
        mPipBinding.getRoot().getChildAt(0).setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The PiP button receiver lives only while the activity is started, so button taps while
        // stopped are not received here.
        ReceiverCompat.registerReceiver(this, mPipReceiver, ACTION_PIP_PAUSE, ACTION_PIP_PLAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        ReceiverCompat.unregisterReceiver(this, mPipReceiver);
    }

    public void onTextSizeChange() {
        changeFontSize("FONT_SCALE");
    }

    /**
     * The records were cleared (ACTION_CLEAR_RECORDS); screens that show records override this.
     */
    public void onClearRecord() {
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (DeviceConsts.BelreRiaConsts.isEnableShowPip(MApp.get())) {
            showPip();
        }
    }

    @Override
    public void release() {
        super.release();
        // Matches the one-time registration made in setContentView.
        ReceiverCompat.unregisterReceiver(this, textSizeChangeReceiver);
        Protocol protocol = MApp.getDeviceDelegate().getProtocol("kb");
        if (protocol instanceof ProtocolKB) {
            ((ProtocolKB) protocol).unregisterCallback(protocolKBCallback);
        }
    }

    @Override
    public void setContentView(View view) {
        // The subclass view is inserted at index 0 of the PiP layout root, which becomes the real
        // content view; later code relies on index 0 being the subclass content.
        mPipBinding = ViewPipBinding.inflate(getLayoutInflater());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPipBinding.getRoot().addView(view, 0, params);
        super.setContentView(mPipBinding.getRoot());
        // Starts in normal mode: PiP panel hidden, subclass content shown.
        mPipBinding.clytPip.setVisibility(View.GONE);
        mPipBinding.getRoot().getChildAt(0).setVisibility(View.VISIBLE);
        // The null check makes the text-size receiver register once even if setContentView runs
        // again.
        if (textSizeChangeReceiver == null) {
            textSizeChangeReceiver = new TextSizeChangeReceiver();
            ReceiverCompat.registerReceiver(this, textSizeChangeReceiver, "link.zhidou.appdata.ACTION_DEVICE_TEXT_SIZE_CHANGED");
        }
    }

    public void showPip() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Enters PiP with the play button, since nothing is speaking at that moment.
        enterPictureInPictureMode(getPipParams(false));
    }

    /**
     * 不常变的实例和引用
     */
    private final ProtocolKB.ProtocolKBCallback protocolKBCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public void onTranslateStatus(EngError eng_err, int step,
                                      SttResult sttResult, TransResult transResult, TtsResult ttsResult, OcrResult ocrResult, Object... args) {
            // On any error: a stop-all error or TTS failure restores the play button if in PiP;
            // any other error clears the shown text and the stored result. The callback returns
            // without running the step switch.
            if (!EngError.ERR_NONE.equals(eng_err)) {
                if (EngError.ERR_STOP_ALL.equals(eng_err) || step == BaseEngine.STEP_TTS_ERROR) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (isInPictureInPictureMode()) {
                            setPictureInPictureParams(getPipParams(false));
                        }
                    }
                } else {
                    mPipBinding.tvPipTransResult.setText(R.string.common_none);
                    mCurTransResultBean = null;
                }
                return;
            }

            switch (step) {
                case BaseEngine.STEP_TTS_START:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (isInPictureInPictureMode()) {
                            // While speech plays the PiP button offers pause.
                            setPictureInPictureParams(getPipParams(true));
                        }
                    }
                    break;
                case BaseEngine.STEP_TTS_END:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (isInPictureInPictureMode()) {
                            setPictureInPictureParams(getPipParams(false));
                        }
                    }
                    break;
                case BaseEngine.STEP_TRANS_RESULT:
                    // The bean is built before the empty check; an empty translation then discards
                    // it and shows the placeholder text instead.
                    mCurTransResultBean = new TransResultBean(System.currentTimeMillis(),
                            transResult.langOrig,
                            transResult.langTrans,
                            transResult.orig, transResult.result,
                            true);

                    if (TextUtils.isEmpty(transResult.result)) {
                        mPipBinding.tvPipTransResult.setText(R.string.common_none);
                        mCurTransResultBean = null;
                        return;
                    }

                    mPipBinding.tvPipTransResult.setText(transResult.result);
                    break;
            }
        }

        @Override
        public void onDeviceBatteryChanged(String type, int percentage) {
            ProtocolKB.ProtocolKBCallback.super.onDeviceBatteryChanged(type, percentage);
        }

        @Override
        public boolean onDeviceKeyDown(String type, int keyCode) {
            // Pressing the device key shows the mic icon and clears the previous result, so
            // nothing old is replayed while a new phrase is recorded.
            mPipBinding.llytPipDisconnected.setVisibility(View.GONE);
            mPipBinding.tvPipTransResult.setVisibility(View.VISIBLE);
            mPipBinding.ivPipMic.setVisibility(View.VISIBLE);
            mPipBinding.tvPipTransResult.setText(R.string.common_none);
            mCurTransResultBean = null;
            return false;
        }

        @Override
        public boolean onDeviceKeyUp(String type, int keyCode) {
            // Releasing the key hides the mic but keeps the result area visible for the coming
            // translation.
            mPipBinding.llytPipDisconnected.setVisibility(View.GONE);
            mPipBinding.tvPipTransResult.setVisibility(View.VISIBLE);
            mPipBinding.ivPipMic.setVisibility(View.GONE);
            return false;
        }
    };

    private final Runnable mPipTtsRunnable = new Runnable() {
        @Override
        public void run() {
            // Speaks the stored translation only if one exists and the "kb" device is logged in;
            // TTS progress is fed back into the same callback so the PiP button toggles between
            // play and pause.
            if (null != mCurTransResultBean && MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                CredentialProvider credentialProvider = MApp.getDeviceDelegate().getProtocolKB().credentialProvider();

                Translator.from(MApp.get())
                        .startTts(credentialProvider, mCurTransResultBean.transLanguage(),
                                false, mCurTransResultBean.transText, protocolKBCallback::onTranslateStatus);
            }
        }
    };

    public class TextSizeChangeReceiver extends BroadcastReceiver {
        private TextSizeChangeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Text-size broadcasts reapply the saved font scale; clear-records broadcasts go to
            // onClearRecord for subclasses.
            if (intent.getAction().equals("link.zhidou.appdata.ACTION_DEVICE_TEXT_SIZE_CHANGED")) {
                onTextSizeChange();
            } else if ("link.zhidou.appdata.ACTION_CLEAR_RECORDS".equals(intent.getAction())) {
                onClearRecord();
            }
        }
    }

    private final BroadcastReceiver mPipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Play does nothing without a stored result; otherwise any pending replay is cancelled
            // and a new one scheduled 2000 ms later, so repeated taps restart the delay instead of
            // queuing several replays.
            if ("ACTION_PIP_PLAY".equals(action) && mCurTransResultBean != null) {
                mPipBinding.getRoot().removeCallbacks(mPipTtsRunnable);
                mPipBinding.getRoot().postDelayed(mPipTtsRunnable, 2000L);
            } else if ("ACTION_PIP_PAUSE".equals(action)) {
                // Pause stops all translator playback at once.
                Translator.from(MApp.get()).stopAll();
            }
        }
    };
}
