/*
 * Tests the runtime permission handling of the connect and main screens. Each test grants or
 * denies permissions on the shadow application, opens a screen, confirms the rationale dialog
 * through its tvConfirm view and reads the last request from the shadow activity. It then passes
 * the result back to onRequestPermissionsResult itself, and checks either the list of found
 * devices or the exact set of permissions requested.
 */
package link.zhidou.free.talk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import link.zhidou.app.base.IPermission;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.ui.activity.ConnectActivity;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.standin.TranslatorDevice;

/**
 * Runtime permissions of the base screen: the rationale comes first, a grant of the Bluetooth
 * permissions switches the device link on, a denial switches it off, and a key press on the
 * device asks for the microphone.
 */
public class PermissionFlowTest extends ShellTestBase {

    @Test
    public void rationaleThenGrantSwitchesTheDeviceLinkOn() {
        // With both Bluetooth permissions denied, opening the connect screen shows the rationale
        // first, and its message holds both the Bluetooth and the notification explanation.
        shadowOf(mApp).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        mDevice.appear();
        ConnectActivity connect = open(ConnectActivity.class);

        Dialog rationale = ShadowDialog.getLatestDialog();
        String message = ((TextView) rationale.findViewById(R.id.tvMsg)).getText().toString();
        assertTrue(message.contains(mApp.getString(R.string.permission_blt_desc_content)));
        assertTrue(message.contains(mApp.getString(R.string.permission_notify_desc_content)));
        rationale.findViewById(R.id.tvConfirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(connect).getLastRequestedPermission();
        assertArrayEquals(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION, request.requestedPermissions);

        // The grant is applied to the application before the result callback, so later permission
        // checks see the permissions as held; a list that fills afterwards shows the device search
        // is running.
        grant(request.requestedPermissions);
        connect.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted(request.requestedPermissions.length));
        RecyclerView list = connect.findViewById(R.id.rvSearchResult);
        runUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void denialSwitchesTheDeviceLinkOff() {
        grantAll();
        mDevice.appear();
        ConnectActivity connect = open(ConnectActivity.class);
        RecyclerView list = connect.findViewById(R.id.rvSearchResult);
        // Waiting for exactly one entry fixes the count that the final assertion compares against.
        runUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(mApp).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

        connect.checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(connect).getLastRequestedPermission();
        int[] results = granted(request.requestedPermissions.length);
        // Every entry starts as granted, and only the last requested permission is turned to
        // denied, which is enough for the screen to switch the device link off.
        results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        connect.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // no more searching: a device switched on now is not found
        new TranslatorDevice(mApp, "AA:BB:CC:DD:EE:01", "TT-Talk K1").appear();
        // Twenty seconds of app time would give a running search time to report the second device;
        // a count still at 1 shows no search ran.
        run(java.time.Duration.ofSeconds(20));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deviceKeyAsksForTheMicrophone() {
        // Only notifications are granted, so the recording permission is still missing when the
        // key is pressed.
        grant(Manifest.permission.POST_NOTIFICATIONS);
        signIn();
        MainActivity main = open(MainActivity.class);

        // A key press on the signed-in device opens the record rationale within 100 ms of app
        // time, and confirming it requests exactly PERMISSION_RECORD.
        mDevice.keyDown();
        run(java.time.Duration.ofMillis(100));
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.permission_record_title),
                ((TextView) rationale.findViewById(R.id.tvTitle)).getText().toString());
        rationale.findViewById(R.id.tvConfirm).performClick();
        assertArrayEquals(IPermission.PERMISSION_RECORD, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * A new int array is zero-filled and PackageManager.PERMISSION_GRANTED is 0, so every entry
     * reads as granted; granted(3) gives {0, 0, 0}.
     */
    private static int[] granted(int count) {
        return new int[count];
    }
}
