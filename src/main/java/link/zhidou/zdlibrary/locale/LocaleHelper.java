package link.zhidou.zdlibrary.locale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system page where the user picks the app's language.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * The per-app language page on Android 13 and later, the system language page before.
     */
    public static void openLocalization(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        } else {
            intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
