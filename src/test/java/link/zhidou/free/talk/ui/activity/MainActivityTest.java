/*
 * Runs MainActivity as started from the launcher and checks which bottom tabs it shows and selects
 * for each signed-in device, how clicks behave while a tab is busy, the camera shortcut, the back
 * key and a start-up update check. launch opens SplashActivity and then whatever it starts;
 * signInAs replaces mDevice with a device at the given address, signs in and waits 200 ms for the
 * tabs to follow. The case table ties each device address to the tabs expected for it, and every
 * case disconnects the previous device first.
 */
package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ActivityMainBinding;
import link.zhidou.standin.TranslatorDevice;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.record.VoiceRecorder;

/**
 * The home screen from the launcher: the tab set follows the channel and type of the device
 * signed in, tabs switch unless the current one is busy, the camera shortcut, back twice to
 * leave, and calls from the fragments.
 */
public class MainActivityTest extends ShellTestBase {

    private MainActivity launch() {
        grantAll();
        open(SplashActivity.class);
        // The splash screen starts the home screen; opening that started intent returns it.
        return open(nextStarted());
    }

    private void signInAs(String address) {
        mDevice = new TranslatorDevice(mApp, address, "TT-Talk K1");
        signIn();
        // Tabs follow the sign-in asynchronously; the 200 ms run lets them update before
        // assertions.
        run(Duration.ofMillis(200));
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabSetFollowsTheChannelOfEachDeviceSignedIn() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ResolveInfo speech = new ResolveInfo();
        speech.serviceInfo = new ServiceInfo();
        speech.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        // Registers one camera and a speech RecognitionService resolvable in the package manager
        // before the home screen starts.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), speech);
        MainActivity main = launch();
        ActivityMainBinding b = main.binding;
        // before any sign-in: Blt, voice and Me only
        assertTrue(b.llytTabBelreRia.isSelected() && shown(b.llytTabVoiceTrans) && shown(b.llytTabMe));
        assertFalse(shown(b.llytTabLyTrans) || shown(b.llytTabConvertTrans) || shown(b.llytTabCameraTrans)
                || shown(b.llytTabFreeTrans) || shown(b.llytTabVideoCall));

        // device type 5: only the Ly tab, selected
        signInAs("AA:BB:CC:DD:EE:05");
        assertTrue(shown(b.llytTabLyTrans) && b.llytTabLyTrans.isSelected());
        assertFalse(shown(b.llytTabBelreRia) || shown(b.llytTabVoiceTrans) || shown(b.llytTabVideoCall));
        assertEquals(View.GONE, b.clytLoading.getVisibility());

        // Each "1" or "0" says whether that tab or the camera shortcut must be shown for the
        // device at that address.
        String[][] cases = {
                // address, convert, camera, video call + free talk, camera shortcut
                {"AA:BB:CC:DD:EE:FF", "0", "0", "0", "0"},
                {"AA:BB:CC:DD:EE:02", "0", "1", "0", "0"},
                {"AA:BB:CC:DD:EE:08", "0", "1", "0", "0"},
                {"AA:BB:CC:DD:EE:03", "1", "0", "0", "0"},
                {"AA:BB:CC:DD:EE:06", "1", "1", "0", "0"},
                {"AA:BB:CC:DD:EE:07", "1", "1", "0", "0"},
                {"AA:BB:CC:DD:EE:01", "0", "0", "1", "1"},
        };
        for (String[] c : cases) {
            mDevice.disappear();
            // Waiting until kb reports disconnected ensures the next sign-in rebuilds the tabs for
            // one device only.
            runUntil(() -> !MApp.getDeviceDelegate().isConnected("kb"));
            signInAs(c[0]);
            String at = c[0];
            assertTrue(at, shown(b.llytTabBelreRia) && shown(b.llytTabVoiceTrans) && !shown(b.llytTabLyTrans));
            assertEquals(at, "1".equals(c[1]), shown(b.llytTabConvertTrans));
            assertEquals(at, "1".equals(c[2]), shown(b.llytTabCameraTrans));
            // Video call and free talk are checked as a pair under one column.
            assertEquals(at, "1".equals(c[3]), shown(b.llytTabVideoCall) && shown(b.llytTabFreeTrans));
            assertEquals(at, "1".equals(c[4]), shown(b.ivCameraTrans));
        }
        // the Ly tab went away with the type-5 device, so the translation tab is current again
        assertTrue(b.llytTabBelreRia.isSelected() && shown(b.fragBelreRia));
    }

    @Test
    public void tabsSwitchUnlessBusyAndTheCameraShortcutHidesTheBar() {
        MainActivity main = launch();
        signInAs("AA:BB:CC:DD:EE:01");
        ActivityMainBinding b = main.binding;

        b.llytTabVoiceTrans.performClick();
        assertTrue(b.llytTabVoiceTrans.isSelected() && shown(b.fragVoiceTrans));
        assertFalse(b.llytTabBelreRia.isSelected() || shown(b.fragBelreRia) || shown(b.ivCameraTrans));

        b.llytTabBelreRia.performClick();
        assertTrue(shown(b.ivCameraTrans));
        b.ivCameraTrans.performClick();
        assertFalse(shown(b.llytTabs));
        assertTrue(b.llytTabCameraTrans.isSelected() && shown(b.fragCameraTrans));
        main.showTabs();
        assertTrue(shown(b.llytTabs) && b.llytTabBelreRia.isSelected());

        // a busy tab (free talk while recording) keeps the selection and the camera button hidden
        b.llytTabFreeTrans.performClick();
        // Starting a recorder makes free talk busy, so the click on the translation tab is refused
        // and the selection stays; the recorder is stopped right after the click.
        VoiceRecorder recorder = new VoiceRecorder(new File(mApp.getCacheDir(), "busy.pcm"), null);
        assertEquals(EngError.ERR_NONE, recorder.start());
        b.llytTabBelreRia.performClick();
        recorder.stop();
        assertTrue(b.llytTabFreeTrans.isSelected());
        assertFalse(shown(b.ivCameraTrans));

        // Fragments ask for navigation through onFragmentCall; CALL_TO_ME selects Me and
        // CALL_TO_HOME the translation tab.
        main.onFragmentCall(MainActivity.CALL_TO_ME, null);
        assertTrue(b.llytTabMe.isSelected() && shown(b.fragMe));
        main.onFragmentCall(MainActivity.CALL_TO_HOME, null);
        assertTrue(b.llytTabBelreRia.isSelected());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        grantAll();
        signIn();
        MainActivity main = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(mApp.getString(R.string.home_back_press_again_to_desktop), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isTaskRoot() && main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The second press starts no activity; it moves the task back or enters
        // picture-in-picture.
        assertNull(nextStarted());
        assertTrue(shadowOf(main).isTaskMovedToBack() || main.isInPictureInPictureMode());
    }

    @Test
    public void storeChannelDoudouChecksForAnUpdateAtStart() throws Exception {
        // With the channel set to doudou and version 2.0.0 published with notes "new voices",
        // starting the home screen shows an alert carrying those notes.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData.putString("TRANSLATOR_CHANNEL", "doudou");
        mServer.backend().publishVersion("2.0.0", false, "new voices");
        grantAll();
        signIn();
        open(MainActivity.class);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("new voices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
