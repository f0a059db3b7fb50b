/*
 * Runs the app's start as a user would. It grants permissions, gives the phone a camera and a
 * speech recognition service, bonds the device named by the start.device property, then opens the
 * splash screen and, in order, each screen the app starts from it, read through nextStarted. On
 * the connect screen it waits for the search list to fill, taps the first entry's connect button
 * and waits for that screen to finish. Back on the main screen it clicks every visible tab, checks
 * that the tab is selected and its fragment shown, and prints each screen's texts through show and
 * texts.
 */
package link.zhidou.free.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.free.talk.databinding.ActivityMainBinding;
import link.zhidou.free.talk.ui.activity.ConnectActivity;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.free.talk.ui.activity.SplashActivity;
import link.zhidou.standin.TranslatorDevice;

/**
 * The app's start (README): the launcher as a user opens it, with the backend and device
 * stand-ins. The user is sent to the connect screen, taps the device found, comes home, and opens
 * every tab the device's channel offers; what each screen shows is printed. The device is chosen
 * with -Dstart.device=ADDRESS (one the backend stand-in knows; AA:BB:CC:DD:EE:01 has every tab of
 * the video channel).
 */
public class AppStart extends ShellTestBase {

    @Test
    public void launcherToEveryTab() {
        grantAll();
        // a phone with a back camera and Google's speech service
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        android.content.pm.ResolveInfo speech = new android.content.pm.ResolveInfo();
        speech.serviceInfo = new android.content.pm.ServiceInfo();
        speech.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        org.robolectric.Shadows.shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), speech);
        // This replaces the device made in the base class setup, so only the chosen address is
        // bonded and later found.
        mDevice = new TranslatorDevice(mApp, System.getProperty("start.device", "AA:BB:CC:DD:EE:01"), "TT-Talk K1");
        mDevice.bond();
        open(SplashActivity.class);
        // The first intent the splash screen starts is opened as the main screen, and the main
        // screen then starts the connect screen, which the assertion checks; the two nextStarted
        // calls must come in this order.
        MainActivity main = open(nextStarted());
        Intent next = nextStarted();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        ConnectActivity connect = open(next);
        // The device is made visible only once the connect screen is open, so that screen's search
        // is the one that finds it.
        mDevice.appear();
        RecyclerView list = connect.findViewById(R.id.rvSearchResult);
        runUntil(() -> list.getAdapter().getItemCount() > 0);
        show("Connect", connect.getWindow().getDecorView());
        // The list is measured and laid out at 1000 by 1000 so that it creates its child views;
        // without this, getChildAt(0) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.tvConnect).performClick();
        runUntil(connect::isFinishing);

        ActivityMainBinding b = main.binding;
        // Half a second of app time lets the main screen handle the new login before tab
        // visibility is read.
        run(java.time.Duration.ofMillis(500));
        // tabs and frags are parallel arrays: the tab at index i shows the fragment container at
        // the same index.
        View[] tabs = {b.llytTabBelreRia, b.llytTabLyTrans, b.llytTabVoiceTrans, b.llytTabConvertTrans,
                b.llytTabCameraTrans, b.llytTabFreeTrans, b.llytTabVideoCall, b.llytTabMe};
        View[] frags = {b.fragBelreRia, b.fragLyTrans, b.fragVoiceTrans, b.fragConvertTrans,
                b.fragCameraTrans, b.fragFreeTrans, b.fragVideoCall, b.fragMe};
        int shownTabs = 0;
        for (int i = 0; i < tabs.length; i++) {
            // Tabs hidden for the device's channel are skipped, so shownTabs counts only the
            // offered tabs, and at least two must be offered.
            if (tabs[i].getVisibility() != View.VISIBLE) {
                continue;
            }
            tabs[i].performClick();
            run(java.time.Duration.ofMillis(300));
            assertTrue(tabs[i].isSelected());
            assertEquals(View.VISIBLE, frags[i].getVisibility());
            show("Tab " + texts(tabs[i]), frags[i]);
            shownTabs++;
        }
        assertTrue(shownTabs >= 2);
    }

    private static void show(String title, View root) {
        System.out.println("== " + title + " ==\n   " + String.join(" | ", texts(root)));
    }

    /**
     * Collects the non-empty texts of a view tree depth first, with line breaks turned into
     * spaces; a view that is not VISIBLE adds nothing, and neither do its children. Example: a
     * visible layout holding a hidden TextView "A" and a visible TextView "B" gives ["B"].
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
