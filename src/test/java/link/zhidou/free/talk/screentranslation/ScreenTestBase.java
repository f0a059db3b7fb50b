package link.zhidou.free.talk.screentranslation;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;

import app.belreria.TabTestBase;
import link.zhidou.free.talk.utils.TestImages;

/**
 * The app behind the signature check with the translator device signed in; the system's
 * accessibility host (Robolectric's shadows) shows the screen's text nodes and takes screenshots.
 */
public abstract class ScreenTestBase extends TabTestBase {

    protected ScreenTranslationAccessibilityService mService;

    @Before
    public void resetScreenTranslation() {
        ScreenTranslationController.instance = null;
        ScreenTranslationAccessibilityService.instance = null;
    }

    protected ScreenTranslationController ctl() {
        return ScreenTranslationController.getInstance();
    }

    /**
     * The user turns the service on in the accessibility settings, and the system binds it.
     */
    protected void enableService() {
        ContentResolver cr = mApp.getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                mApp.getPackageName() + "/" + ScreenTranslationAccessibilityService.class.getName());
        mService = Robolectric.setupService(ScreenTranslationAccessibilityService.class);
        mService.onServiceConnected();
        idle();
    }

    /**
     * The active window shows these texts, each at its bounds (left, top, right, bottom).
     */
    protected void showScreen(Object... textsAndBounds) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setVisibleToUser(true);
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        for (int i = 0; i < textsAndBounds.length; i += 2) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setText((String) textsAndBounds[i]);
            node.setVisibleToUser(true);
            node.setBoundsInScreen((Rect) textsAndBounds[i + 1]);
            shadowOf(root).addChild(node);
        }
        shadowOf(mService).setRootInActiveWindow(root);
    }

    /**
     * A saved screenshot showing these text lines, top to bottom, the way the OCR stand-in reads
     * them. (Robolectric cannot wrap the screenshot's hardware buffer in a bitmap, so a screenshot
     * taken through the service comes back empty.)
     */
    protected File screenshotWith(String... lines) throws Exception {
        return TestImages.photo(new File(mApp.getExternalCacheDir(), "screen_translation_ocr.png"), 320, 470, lines);
    }

    /**
     * Taps the ball (twice when the first tap only wakes the idle ball) to open the menu.
     */
    protected void openMenu() {
        for (int i = 0; i < 2 && (ctl().menuWindow == null || !ctl().menuWindow.isAttached()); i++) {
            touch(ctl().ballWindow.ballView, MotionEvent.ACTION_DOWN, 300, 170);
            touch(ctl().ballWindow.ballView, MotionEvent.ACTION_UP, 300, 170);
            idle();
        }
    }

    protected static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
