package link.zhidou.free.talk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceCtrlService;
import link.zhidou.standin.TranslatorDevice;
import stubs.backend.BackendServer;

/**
 * Starts the app behind the signature check (TestApp) with the backend stand-in and a
 * translator device stand-in in range, and plays the system: it creates the device service when
 * the app binds it and opens the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    /** Known to the backend stand-in. */
    protected static final String DEVICE_ADDRESS = "AA:BB:CC:DD:EE:FF";
    protected MApp mApp;
    protected BackendServer mServer;
    protected TranslatorDevice mDevice;
    protected DeviceCtrlService mService;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        mApp = (MApp) RuntimeEnvironment.getApplication();
        mServer = BackendServer.start();
        TranslatorDevice.switchAdapterOn(mApp);
        mDevice = new TranslatorDevice(mApp, DEVICE_ADDRESS, "TT-Talk K1");
        mService = Robolectric.setupService(DeviceCtrlService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, DeviceCtrlService.class),
                mService.onBind(new Intent(mApp, DeviceCtrlService.class)));
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : mControllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        mServer.stop();
    }

    protected void grant(String... permissions) {
        shadowOf(mApp).grantPermissions(permissions);
    }

    protected void grantAll() {
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Opens a screen as the system would for the intent.
     */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A open(Intent intent) {
        try {
            Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
            mControllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The controller of a screen opened with open().
     */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> ActivityController<A> controllerOf(A activity) {
        for (ActivityController<?> controller : mControllers) {
            if (controller.get() == activity) {
                return (ActivityController<A>) controller;
            }
        }
        throw new AssertionError("not opened: " + activity);
    }

    protected <A extends Activity> A open(Class<A> cls) {
        return open(new Intent(mApp, cls));
    }

    /**
     * The next screen the app started, or null.
     */
    protected Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Signs in the device paired before, as the connect screen does with a tap.
     */
    protected void signIn() {
        mDevice.bond();
        mDevice.appear();
        MApp.getDeviceDelegate().setEnabled(true);
        run(Duration.ofSeconds(2));
        MApp.getDeviceDelegate().connect("kb", mDevice.getDevice());
        runUntil(() -> MApp.getDeviceDelegate().isLoggedInSuccess("kb"));
    }

    /**
     * Runs every looper, paced by a Pacer, until the condition holds (at most 60 s of app time and
     * of real time).
     */
    protected void runUntil(BooleanSupplier condition) {
        Pacer.runUntil(condition, Duration.ofSeconds(60));
    }

    /**
     * Runs every looper for the given app time, 100 ms at a time.
     */
    protected void run(Duration duration) {
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        do {
            Pacer.runLoopers(Math.min(100, Math.max(0, end - SystemClock.uptimeMillis())));
        } while (SystemClock.uptimeMillis() < end);
    }
}
