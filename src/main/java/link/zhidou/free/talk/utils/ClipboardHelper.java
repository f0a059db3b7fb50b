package link.zhidou.free.talk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import link.zhidou.app.base.BaseApp;
import link.zhidou.free.talk.ble.DeviceConsts;

/**
 * Puts text copied by the app on the system clipboard. The clip is labelled
 * {@link DeviceConsts#CLIP_NAME}, so the home tab can tell the app's own copies from text copied
 * in other apps and does not translate them again.
 */
public class ClipboardHelper {

    /**
     * Replaces the primary clip with the text.
     *
     * @param flags 0; callers show their own toast
     */
    public static void addToClipboard(String text, int flags) {
        ClipboardManager clipboardManager = (ClipboardManager) BaseApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(DeviceConsts.CLIP_NAME, text));
        }
    }
}
