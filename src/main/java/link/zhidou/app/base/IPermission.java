package link.zhidou.app.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that asks for runtime permissions: when some are missing it first shows the rationale
 * of each missing group, then asks the system, and reports the result through the callbacks.
 */
public interface IPermission {
    int REQUEST_CODE_PERMISSIONS = 0x3A;

    String[] PERMISSION_BLUETOOTH_CONTROL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    String[] PERMISSION_NOTIFICATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
    String[] PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS}
            : PERMISSION_BLUETOOTH_CONTROL;
    String[] PERMISSION_RECORD = new String[]{Manifest.permission.RECORD_AUDIO};
    String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA};
    String[] PERMISSION_GALLERY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    Activity getActivity();

    /**
     * True if every given permission is granted (also for none).
     */
    default boolean hasPermissions(String... permissions) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if all are granted already; otherwise shows the rationale (if any), asks for them and
     * returns false. The result arrives in afterPermissionGranted / onPermissionDenied /
     * onRationaleRefused.
     */
    boolean checkAndRequestPermissions(String... permissions);

    /**
     * Every requested permission was granted.
     */
    default void afterPermissionGranted(String... permissions) {
    }

    /**
     * Some requested permission was denied; foreverDeniedList holds those the system will not ask
     * for again.
     */
    default void onPermissionDenied(List<String> foreverDeniedList, String... requestedPermissions) {
    }

    /**
     * The user cancelled the rationale dialog.
     */
    default void onRationaleRefused(String... permissions) {
    }

    default Dialog createRationaleDialog(Activity activity, String title, String message,
                                         DialogInterface.OnClickListener okOnClickListener,
                                         DialogInterface.OnClickListener cancelOnClickListener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, okOnClickListener)
                .setNegativeButton(android.R.string.cancel, cancelOnClickListener).create();
    }

    /**
     * Texts explaining why the given permissions are needed; null or empty for none.
     */
    default RationaleMsg[] getRationaleMsg(String... permissions) {
        return null;
    }

    /**
     * Shows the rationale of the given texts, then asks for the permissions through request; a
     * cancelled rationale goes to onRationaleRefused.
     */
    static void showRationaleThenRequest(IPermission owner, String[] permissions, Runnable request) {
        RationaleMsg[] msgs = owner.getRationaleMsg(permissions);
        if (msgs == null || msgs.length == 0) {
            request.run();
            return;
        }
        StringBuilder message = new StringBuilder();
        for (RationaleMsg msg : msgs) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(msg.descTitle).append('\n').append(msg.descContent);
        }
        String title = msgs.length == 1 ? msgs[0].title : null;
        Dialog dialog = owner.createRationaleDialog(owner.getActivity(), title, message.toString(),
                (d, which) -> {
                    d.dismiss();
                    request.run();
                },
                (d, which) -> {
                    d.dismiss();
                    owner.onRationaleRefused(permissions);
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Hands a system permission result to the owner's callbacks.
     */
    static void dispatchResult(IPermission owner, String[] requested, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        List<String> foreverDenied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (owner.getActivity() != null && !owner.getActivity().shouldShowRequestPermissionRationale(permissions[i])) {
                    foreverDenied.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty() && owner.hasPermissions(requested)) {
            owner.afterPermissionGranted(requested);
        } else {
            owner.onPermissionDenied(foreverDenied, requested);
        }
    }

    /**
     * Texts of one permission group for the rationale dialog.
     */
    class RationaleMsg {
        public final String title;
        public final String descTitle;
        public final String descContent;

        public RationaleMsg(String title, String descTitle, String descContent) {
            this.title = title;
            this.descTitle = descTitle;
            this.descContent = descContent;
        }
    }
}
