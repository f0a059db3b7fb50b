/*
 * Checks the Me tab inside MainActivity and the About screen it opens. openMe signs in a device at
 * the given address, opens the home screen, waits 200 ms and switches to the Me tab, returning
 * that fragment's binding; main keeps the home screen for the locale check. started names the next
 * started activity by class, or by action when the intent has no component. The tests cover the
 * device card and copying its id, the entries each device shows, manual update checks online and
 * offline, and the About page's links and hidden log export.
 */
package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import app.belreria.MeFragment;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.databinding.FragmentMeBinding;
import link.zhidou.standin.TranslatorDevice;
import link.zhidou.zdlibrary.locale.SysLocale;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * The Me tab's device card and entries, and the About page it opens.
 */
public class MeAndAboutTest extends ShellTestBase {

    /**
     * Set by openMe; the locale test reads this screen's configuration after the broadcast.
     */
    private MainActivity main;

    private FragmentMeBinding openMe(String address) {
        grantAll();
        mDevice = new TranslatorDevice(mApp, address, "TT-Talk K1");
        signIn();
        main = open(MainActivity.class);
        run(Duration.ofMillis(200));
        main.binding.llytTabMe.performClick();
        return ((MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragMe)).binding;
    }

    private String started() {
        Intent next = nextStarted();
        // Settings intents carry only an action, so for them the action is what gets compared.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void deviceCardCopyAndTheVideoChannelEntries() {
        FragmentMeBinding b = openMe("AA:BB:CC:DD:EE:01");
        // The id shown is the device address with its colons removed.
        assertEquals("AABBCCDDEE01", b.tvId.getText().toString());
        assertEquals(View.VISIBLE, b.ivVip.getVisibility());
        assertEquals(mApp.getString(R.string.me_device_state_usable), b.tvState.getText().toString());
        assertEquals(mApp.getString(R.string.me_device_activate_date) + "2024.04.12", b.tvActivateDate.getText().toString());

        // Tapping the id copies it to the clipboard and confirms with a toast.
        b.tvId.performClick();
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AABBCCDDEE01", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mApp.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        b.clCallUsageRecorde.performClick();
        assertEquals(RecordCallActivity.class.getName(), started());
        b.clRechargeDetails.performClick();
        assertEquals(RechargeDetailsActivity.class.getName(), started());
        b.clRecharge.performClick();
        assertEquals(CallPackageActivity.class.getName(), started());
        b.tvLocalization.performClick();
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, started());
        b.tvVersion.performClick();
        assertEquals(AboutActivity.class.getName(), started());

        // Cleared first, so finding the text again after the broadcast shows the tab rebound its
        // strings.
        b.tvUpdate.setText("");
        // The broadcast carries SysLocale.zh and is limited to the app's own package; after 100 ms
        // the home screen's configuration uses zh.
        mApp.sendBroadcast(new Intent("link.zhidou.free.talk.ui.fragment.HomeBelreRiaFragment.ACTION_DISPLAY_LOCALE_CHANGED")
                .putExtra("SysLocale", SysLocale.zh).setPackage(mApp.getPackageName()));
        run(Duration.ofMillis(100));
        assertEquals("zh", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(mApp.getString(R.string.me_check_update), b.tvUpdate.getText().toString());
    }

    @Test
    public void forbiddenDeviceWithoutDatesHidesTheCallEntries() {
        FragmentMeBinding b = openMe("AA:BB:CC:DD:EE:03");
        assertEquals(mApp.getString(R.string.me_device_state_forbidden), b.tvState.getText().toString());
        // A forbidden device is shown as such and its recharge entry is hidden.
        assertEquals(View.GONE, b.clRecharge.getVisibility());

        mDevice.disappear();
        // Waits for the disconnect so the second openMe signs in only the new device.
        runUntil(() -> !link.zhidou.free.talk.base.MApp.getDeviceDelegate().isConnected("kb"));
        FragmentMeBinding c = openMe("AA:BB:CC:DD:EE:08");
        // For this device the activation date is replaced by a dash.
        assertEquals(mApp.getString(R.string.me_device_activate_date) + "-", c.tvActivateDate.getText().toString());
    }

    @Test
    public void manualUpdateCheckSaysLatestOrShowsTheDot() {
        FragmentMeBinding b = openMe(DEVICE_ADDRESS);
        b.clytUpdate.performClick();
        // The check runs in the background; the loading view turning GONE marks its end.
        runUntil(() -> b.vUpdateLoading.getVisibility() == View.GONE);
        assertEquals(mApp.getString(R.string.me_about_is_latest_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, b.vHasUpdate.getVisibility());

        // After version 1.2.0 is published on the backend, the next check finds an update and
        // shows the dot.
        mServer.backend().publishVersion("1.2.0", false, "faster");
        b.clytUpdate.performClick();
        runUntil(() -> b.vUpdateLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, b.vHasUpdate.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as disconnected; the check then fails at once with the network toast and
        // the loading view stays hidden.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        b.clytUpdate.performClick();
        assertEquals(mApp.getString(R.string.common_error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, b.vUpdateLoading.getVisibility());
    }

    @Test
    public void aboutShowsVersionOpensPagesAndExportsLogsAfterTenTaps() throws Exception {
        grantAll();
        AboutActivity about = open(AboutActivity.class);
        assertEquals("1.0.0", about.binding.tvVersion.getText().toString());
        // The channel text begins with "From Google Play." for the default channel.
        assertTrue(about.binding.tvChannel.getText().toString().startsWith("From Google Play."));

        about.binding.clytPrivacy.performClick();
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = open(page);
        assertEquals(mApp.getString(R.string.about_privacy), ((android.widget.TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        // The WebView loads exactly the privacy URL, which ends with language=en for the English
        // locale.
        assertEquals(AboutActivity.getPrivacyUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(AboutActivity.getPrivacyUrl().endsWith("language=en"));

        // Gives the log directory a file before the export is triggered.
        try (FileWriter w = new FileWriter(new File(LogUtils.getLogFileDir(mApp), "app.log"))) {
            w.write("log line");
        }
        // Nine taps on the logo start nothing; the tenth starts the export, which posts a chooser
        // asynchronously.
        for (int i = 0; i < 9; i++) {
            about.binding.ivLogo.performClick();
        }
        assertEquals(null, nextStarted());
        about.binding.ivLogo.performClick();
        // peek leaves the intent in the queue, so nextStarted below still returns it.
        runUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/octet-stream", send.getType());
        // The shared stream is a zip sent as application/octet-stream.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".zip"));

        // Back finishes About only; the WebView screen it opened earlier is not finished.
        about.binding.llytBack.performClick();
        assertTrue(about.isFinishing());
        assertFalse(web.isFinishing());
    }
}
