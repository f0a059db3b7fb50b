/*
 * Robolectric tests that put the app through the inherited grantAll and signIn steps and then read
 * the results off Robolectric shadows. Those shadows are the base class's mService and its last
 * foreground notification, the main activity's battery view, and the views recorded by the shadow
 * window manager. Each overlay check changes a switch in DeviceConsts.BelreRiaConsts and then
 * calls the inherited run for 100 ms before it reads the window list. The screen-crop test
 * installs a MediaProjectionManager shadow and maps DeviceMediaProjectionService's component to
 * that service's own binder, so that a bindService call for it receives a real instance.
 */
package link.zhidou.free.talk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.List;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.free.talk.ui.activity.SplashActivity;

/**
 * The device service keeps itself in the foreground with a notification that opens the app; the
 * device's battery level reaches the home screen; the floating translation window and the
 * screen-crop window appear over other apps when switched on.
 */
public class DeviceServiceTest extends ShellTestBase {

    @Test
    public void deviceServiceRunsInTheForegroundOnceAllowed() {
        // The assertion requires that nothing has been posted with startForeground before the
        // permissions are granted and the user signs in.
        assertNull(shadowOf(mService).getLastForegroundNotification());

        grantAll();
        signIn();
        Notification notification = shadowOf(mService).getLastForegroundNotification();
        // The id and the channel, which is named after the package, must match the ones the
        // service posts. The check then goes on to where a tap on the notification leads.
        assertEquals(11186, shadowOf(mService).getLastForegroundNotificationId());
        assertEquals(mApp.getPackageName(), notification.getChannelId());
        // getSavedIntent returns the intent that the PendingIntent was built from, so its
        // component is the activity that a tap would open.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void batteryLevelOfTheDeviceReachesTheHomeScreen() {
        grantAll();
        signIn();
        MainActivity main = open(MainActivity.class);
        View battery = main.findViewById(R.id.vCustomBattery);

        // After the level changes, the test first waits for the battery view to become visible and
        // then gives it 100 ms more to fill in its text.
        mDevice.setBatteryLevel(85);
        runUntil(() -> battery.getVisibility() == View.VISIBLE);
        run(java.time.Duration.ofMillis(100));
        TextView inside = battery.findViewById(R.id.tvContent);
        TextView outside = battery.findViewById(R.id.tvContentOutside);
        // The level may show in either of the two text views, so the test accepts "85" inside or
        // "85%" outside. The failure message prints both texts.
        assertTrue(inside.getText() + "/" + outside.getText(),
                "85".contentEquals(inside.getText()) || "85%".contentEquals(outside.getText()));
    }

    @Test
    public void floatingTranslationWindowFollowsItsSwitch() {
        // The draw-over-apps permission is granted through ShadowSettings before the switch is
        // turned on.
        ShadowSettings.setCanDrawOverlays(true);
        grantAll();
        signIn();

        DeviceConsts.BelreRiaConsts.setEnableShowFloat(mApp, true);
        run(java.time.Duration.ofMillis(100));
        List<View> views = windows();
        // Exactly one view is attached, and it is the translation float window.
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof DeviceTransFloatWindow);

        DeviceConsts.BelreRiaConsts.setEnableShowFloat(mApp, false);
        run(java.time.Duration.ofMillis(100));
        // Turning the switch off detaches the float window again, which leaves no views in the
        // window manager.
        assertTrue(windows().isEmpty());
    }

    @Test
    @Config(shadows = DeviceServiceTest.GrantingProjectionManager.class)
    public void screenCropWindowNeedsTheCaptureGrant() {
        ShadowSettings.setCanDrawOverlays(true);
        grantAll();
        signIn();
        // setupService creates the service and calls its onCreate; the next line answers binds to
        // its component with its onBind result.
        DeviceMediaProjectionService projection = Robolectric.setupService(DeviceMediaProjectionService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, DeviceMediaProjectionService.class),
                projection.onBind(new Intent(mApp, DeviceMediaProjectionService.class)));

        // When the capture grant is refused with null data, the stored setting must read back
        // false and no window may appear.
        DeviceConsts.BelreRiaConsts.setEnableShowCrop(mApp, true, Activity.RESULT_CANCELED, null);
        run(java.time.Duration.ofMillis(100));
        assertFalse(DeviceConsts.BelreRiaConsts.isEnableShowCrop(mApp));
        assertTrue(windows().isEmpty());

        // When the grant is accepted, the setting stays on and the crop window is the first
        // attached view. The projection service must then be in the foreground on its own channel.
        DeviceConsts.BelreRiaConsts.setEnableShowCrop(mApp, true, Activity.RESULT_OK, new Intent());
        run(java.time.Duration.ofMillis(100));
        assertTrue(DeviceConsts.BelreRiaConsts.isEnableShowCrop(mApp));
        assertTrue(windows().get(0) instanceof DeviceTransScreenFloatWindow);
        assertEquals(11187, shadowOf(projection).getLastForegroundNotificationId());
        assertEquals("MediaProjectionService", shadowOf(projection).getLastForegroundNotification().getChannelId());
    }

    /**
     * The system side of screen capture: a granted request yields a projection.
     */
    @Implements(MediaProjectionManager.class)
    public static class GrantingProjectionManager {
        /**
         * The shadow ignores resultCode and data. A dynamic proxy for IMediaProjection answers
         * boolean methods with false, int methods with 0 and every other method with null.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                            method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
            // The projection is built directly from the application context and the proxy.
            return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        }
    }

    /**
     * Returns the views currently added through the application's WindowManager, as recorded by
     * ShadowWindowManagerImpl.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
