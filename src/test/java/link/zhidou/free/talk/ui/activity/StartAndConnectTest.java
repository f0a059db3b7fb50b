package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import app.device.PrevDevicePrefs;
import link.zhidou.appdata.DataManager;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.standin.TranslatorDevice;

/**
 * The launcher leads to the connect screen while no device is signed in; there the user picks
 * the device found, which is bonded, linked and signed in, and the app goes home; a device the
 * backend refuses shows why; a device lost sends the app back to connecting.
 */
public class StartAndConnectTest extends ShellTestBase {

    @Test
    public void launcherOpensHomeWhichSendsToConnecting() {
        // The splash screen finishes itself at once, and the next started intent is the home
        // screen, which open accepts directly as an Intent.
        SplashActivity splash = open(SplashActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity main = open(nextStarted());

        // With no device signed in, home starts the connect screen as soon as it is created, yet
        // it keeps running underneath.
        Intent connect = nextStarted();
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void foundDeviceTappedIsSignedInAndTheAppGoesHome() {
        grantAll();
        ConnectActivity connect = open(ConnectActivity.class);
        mDevice.appear();
        // The search result list fills asynchronously once the device advertises, so the test
        // waits for at least one row before touching it.
        runUntil(() -> rows(connect) > 0);
        row(connect).findViewById(R.id.tvConnect).performClick();
        // The delegate must already hold the device before bonding is confirmed; this wait keeps
        // the confirmation from running ahead of the connect request.
        runUntil(() -> MApp.getDeviceDelegate().getDevice("kb") != null);
        mDevice.confirmBonding();

        runUntil(connect::isFinishing);
        assertTrue(MApp.getDeviceDelegate().isLoggedInSuccess("kb"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful sign-in records this address as the previous device, the record the
        // reconnection test below relies on.
        assertEquals(DEVICE_ADDRESS, PrevDevicePrefs.getPrevConnectedDevice(mApp).v2.getAddress());
    }

    @Test
    public void deviceTheBackendRefusesShowsWhy() {
        grantAll();
        TranslatorDevice unknown = new TranslatorDevice(mApp, "11:22:33:44:55:66", "TT-Talk K2");
        unknown.bond();
        ConnectActivity connect = open(ConnectActivity.class);
        unknown.appear();
        runUntil(() -> rows(connect) > 0);
        row(connect).findViewById(R.id.tvConnect).performClick();

        TextView state = connect.findViewById(R.id.tvConnectState);
        // The state text joins the generic login failure with the reason, so the wait targets the
        // reason and the next line checks the prefix.
        runUntil(() -> state.getText().toString().contains(mApp.getString(R.string.device_unauthorized)));
        assertTrue(state.getText().toString().startsWith(mApp.getString(R.string.common_device_login_failure)));
        assertFalse(connect.isFinishing());
        // After a refused login the connect screen stays open and the "kb" slot is not logged in.
        assertFalse(MApp.getDeviceDelegate().isLoggedInSuccess("kb"));
    }

    @Test
    public void unreachableBackendShowsANetworkFailure() throws InterruptedException {
        grantAll();
        // Points the data layer at a local port with nothing listening, so the login request fails
        // with a refused connection instead of timing out.
        System.setProperty(DataManager.PROP_BASE_URL, "http://127.0.0.1:1/");
        mDevice.bond();
        mDevice.appear();
        // The delegate is enabled and given two scheduled seconds before connect is called
        // directly, without the connect screen.
        MApp.getDeviceDelegate().setEnabled(true);
        run(Duration.ofSeconds(2));
        MApp.getDeviceDelegate().connect("kb", mDevice.getDevice());

        // the refused connection comes back in real time, well within the 7 s login timeout
        while (MApp.getDeviceDelegate().getErrorLoginResult("kb") == null) {
            // Both clocks must move: run drives scheduled work while the sleep lets the refused
            // connection arrive in real time.
            run(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        String prompt = MApp.getDeviceDelegate().getDeviceStatePrompt("kb");
        // The prompt ends with the network error text after a dash and four dots; passing the
        // prompt as the assertion message shows it on a mismatch.
        assertTrue(prompt, prompt.endsWith(" - " + mApp.getString(R.string.common_error_network) + "...."));
    }

    @Test
    public void deviceLostSendsTheAppBackToConnecting() {
        grantAll();
        signIn();
        MainActivity main = open(MainActivity.class);
        // With a device signed in, home starts nothing, so the queue of started intents is empty.
        assertNull(nextStarted());

        mDevice.disappear();
        runUntil(() -> !MApp.getDeviceDelegate().isConnected("kb"));
        // A short run after the link is lost lets home react before the started intents are
        // checked.
        run(Duration.ofMillis(100));
        assertEquals(ConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void onlyThePreviousDeviceIsReconnectedOnItsOwn() {
        grantAll();
        signIn();
        // A second device, bonded and advertising, with another address; it must stay unlinked
        // because only the previous device is reconnected without the user.
        TranslatorDevice other = new TranslatorDevice(mApp, "AA:BB:CC:DD:EE:01", "TT-Talk K1");
        other.bond();
        other.appear();

        // Dropping only the link leaves the device present, so the delegate first reports it
        // disconnected, then logs it back in on its own.
        mDevice.dropLink();
        runUntil(() -> !MApp.getDeviceDelegate().isConnected("kb"));
        runUntil(() -> MApp.getDeviceDelegate().isLoggedInSuccess("kb"));
        assertEquals(DEVICE_ADDRESS, MApp.getDeviceDelegate().getLoggedDevice("kb").getAddress());
        assertFalse(other.isLinked());
    }

    @Test
    public void forgettingTheDeviceUnpairsItAndKeepsItAway() {
        grantAll();
        signIn();

        MApp.getDeviceDelegate().disconnect("kb");
        runUntil(() -> !mDevice.isLinked());
        // A disconnect asked for by the app clears the previous-device record and removes the
        // bond.
        assertNull(PrevDevicePrefs.getPrevConnectedDevice(mApp));
        assertEquals(android.bluetooth.BluetoothDevice.BOND_NONE, mDevice.getDevice().getBondState());
        // Ten scheduled seconds give any automatic reconnection time to happen, and the device
        // must still be disconnected afterwards.
        run(Duration.ofSeconds(10));
        assertFalse(MApp.getDeviceDelegate().isConnected("kb"));
    }

    private static int rows(ConnectActivity connect) {
        // Counts adapter items, not laid-out children, so it works before the list has had a
        // layout pass.
        return ((RecyclerView) connect.findViewById(R.id.rvSearchResult)).getAdapter().getItemCount();
    }

    /**
     * The first row of the list, laid out as on screen.
     */
    private static View row(ConnectActivity connect) {
        RecyclerView rv = connect.findViewById(R.id.rvSearchResult);
        // The list is measured and laid out in a 1000 by 1000 box so its first row exists as a
        // child view; before a layout pass getChildAt(0) would be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.getChildAt(0);
    }
}
