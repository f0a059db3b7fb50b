package app.belreria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.device.PrevDevicePrefs;
import link.zhidou.free.talk.Pacer;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceCtrlService;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.standin.TranslatorDevice;
import link.zhidou.translate.engine.Translator;
import stubs.backend.BackendServer;

/**
 * Starts the app (TestApp, behind the signature check) with the backend stand-in and the local
 * engines, signs the translator device stand-in in as a device paired before, opens the main
 * screen, hears what the app says and feeds its microphone.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class TabTestBase {

    protected MApp mApp;
    protected BackendServer mServer;
    protected TranslatorDevice mDevice;
    protected ActivityController<MainActivity> mMainController;
    protected MainActivity mMain;
    /** PCM of each sound file the app played. */
    protected final List<short[]> mPlayed = new CopyOnWriteArrayList<>();
    private short[] mMic = new short[0];
    private int mMicPos;
    private int mSpeechEnd;

    @Before
    public void startApp() throws Exception {
        HomeBelreRiaFragment.clipboardFirstOpen = true;
        mApp = (MApp) RuntimeEnvironment.getApplication();
        mServer = BackendServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(this::played);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (TabTestBase.this) {
                    int n = Math.min(size, mMic.length - mMicPos);
                    if (n <= 0) {
                        return 0;
                    }
                    System.arraycopy(mMic, mMicPos, data, offset, n);
                    mMicPos += n;
                    return n;
                }
            }
        });
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopApp() {
        Translator.from(mApp).stopAll();
        if (mMainController != null) {
            mMainController.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * Sets the store channel the build was made for (manifest meta-data TRANSLATOR_CHANNEL).
     */
    protected void setTranslatorChannel(String channel) {
        PackageInfo info = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("TRANSLATOR_CHANNEL", channel);
    }

    /**
     * Gives the device a new channel at the backend.
     */
    protected void setBackendChannel(String sn, String channel) {
        Map<String, com.google.gson.JsonObject> devices = ReflectionHelpers.getField(mServer.backend(), "mDevices");
        devices.get(sn).addProperty("channel", channel);
    }

    /**
     * The device paired before comes in range and the app signs it in.
     */
    protected void loginDevice(String address, String name) {
        TranslatorDevice.switchAdapterOn(mApp);
        mDevice = new TranslatorDevice(mApp, address, name);
        mDevice.bond();
        mDevice.appear();
        PrevDevicePrefs.savePrevConnectedDevice(mApp, "kb", mDevice.getDevice());
        DeviceCtrlService service = Robolectric.setupService(DeviceCtrlService.class);
        Intent bind = new Intent(mApp, DeviceCtrlService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        MApp.getDeviceDelegate().start("kb", true);
        runUntil(() -> MApp.getDeviceDelegate().isLoggedInSuccess("kb"), Duration.ofSeconds(60));
    }

    /**
     * Opens the main screen and taps the tab.
     */
    protected MainActivity openTab(int tabId) {
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainController.get();
        idle();
        mMain.findViewById(tabId).performClick();
        idle();
        return mMain;
    }

    protected <F> F fragment(int containerId) {
        return (F) mMain.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every looper, paced by a Pacer, until the condition holds or both the app time and the
     * same span of real time are up.
     */
    protected void runUntil(BooleanSupplier condition, Duration max) {
        Pacer.runUntil(condition, max);
    }

    /**
     * Queues the text for the microphone as the local speech engine hears it, with silence after.
     */
    protected synchronized void speakIntoMic(String text) throws Exception {
        Method encode = Class.forName("link.zhidou.translate.engine.engines.local.ToneCodec").getDeclaredMethod("encode", String.class);
        encode.setAccessible(true);
        short[] pcm = (short[]) encode.invoke(null, text);
        mMic = Arrays.copyOf(pcm, pcm.length + 16000);
        mMicPos = 0;
        mSpeechEnd = pcm.length;
    }

    /**
     * Whether the app has heard the speech queued for the microphone.
     */
    protected synchronized boolean heard() {
        return mMicPos >= mSpeechEnd;
    }

    protected static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private ShadowMediaPlayer.MediaInfo played(DataSource source) {
        for (File dir : new File[]{mApp.getCacheDir(), mApp.getFilesDir(), mApp.getExternalCacheDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (DataSource.toDataSource(file.getPath()).equals(source)) {
                    try {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        short[] pcm = new short[(bytes.length - 44) / 2];
                        ByteBuffer.wrap(bytes, 44, pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                        mPlayed.add(pcm);
                        return new ShadowMediaPlayer.MediaInfo(pcm.length / 16, 0);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return new ShadowMediaPlayer.MediaInfo(100, 0);
    }
}
