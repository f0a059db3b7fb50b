/*
 * Tests the home tab of the device channel. open() sets the translator channel, optionally signs
 * in the device, opens the tab and keeps the fragment and its binding for the test. Switches are
 * checked both through the settings stored in BelreRiaConsts and through the views they enable or
 * hide. Permission flows are completed by answering dialogs and by handing results back to the
 * main activity with receiveResult. Translation, speech and device key events are asynchronous, so
 * runUntil waits for them with time limits. Two static helpers search list adapters and view trees
 * for the pickers.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts.BelreRiaConsts;
import link.zhidou.free.talk.databinding.FragmentHomeBinding;
import link.zhidou.free.talk.screentranslation.ScreenTranslationAccessibilityGuideActivity;
import link.zhidou.free.talk.screentranslation.ScreenTranslationSettingsActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.ui.activity.TeachingVideosActivity;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.zdlibrary.locale.SysLocale;

/**
 * The home tab with the "kb" device.
 */
public class HomeBelreRiaFragmentTest extends TabTestBase {
    /**
     * The same address is used by open() and by the clipboard test, so the device signed in is
     * always the one whose channel the tab follows.
     */
    private static final String DEVICE = "AA:BB:CC:DD:EE:01";
    private HomeBelreRiaFragment mHome;
    private FragmentHomeBinding mB;

    /**
     * login false leaves the device signed out, for behaviour checked before any connection.
     */
    private void open(boolean login) {
        // The channel is set before the tab is opened, so the tab is built for it.
        setTranslatorChannel("huawei");
        if (login) {
            loginDevice(DEVICE, "TT-Talk K1");
        }
        openTab(R.id.llytTabBelreRia);
        mHome = fragment(R.id.fragBelreRia);
        mB = mHome.binding;
    }

    /**
     * Clicks and then idles the main looper, so that posted work, dialogs and setting writes have
     * run before the next assertion.
     */
    private void tap(View v) {
        v.performClick();
        idle();
    }

    /**
     * Consumes the next plain startActivity of the main activity only; unlike the RecTestBase
     * helper, it does not fall back to the application's queue.
     */
    private Intent nextStarted() {
        return shadowOf(mMain).getNextStartedActivity();
    }

    /**
     * For activities started for a result. The intent is kept so that a result can be returned to
     * it through receiveResult.
     */
    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(mMain).getNextStartedActivityForResult();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void showsDeviceNameAndBattery() {
        open(true);
        assertTrue(shown(mB.clytConnected));
        assertEquals("TT-Talk K1", mB.tvConnectedName.getText().toString());

        // Setting the level to 55 should make the battery view appear within five seconds.
        mDevice.setBatteryLevel(55);
        runUntil(() -> shown(mB.vCustomBattery), Duration.ofSeconds(5));
    }

    @Test
    public void translationSwitchesStoreTheirSettings() {
        open(true);
        // Showing only the translation is stored at once, with no dialog.
        tap(mB.swShowTransOnly);
        assertTrue(BelreRiaConsts.isEnableShowTransOnly(mApp));

        // Turning translation off also clears show-translation-only, hides that switch and
        // disables the translate button.
        tap(mB.swTrans);
        assertFalse(BelreRiaConsts.isEnableTrans(mApp));
        assertFalse(BelreRiaConsts.isEnableShowTransOnly(mApp));
        assertFalse(shown(mB.swShowTransOnly));
        assertFalse(mB.ivEdtInnerTrans.isEnabled());

        // Turning speech on enables the horn button.
        tap(mB.swTts);
        assertTrue(BelreRiaConsts.isEnableTts(mApp));
        assertTrue(mB.ivEdtInnerHorn.isEnabled());
    }

    @Test
    public void floatPipAndCropSwitchesAskForWhatTheyNeed() {
        open(true);
        // The float switch first asks for the overlay permission, so the setting stays off until
        // the dialog and the settings round trip are done.
        tap(mB.swShowFloat);
        assertFalse(BelreRiaConsts.isEnableShowFloat(mApp));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult overlay = nextForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The permission is granted before the result arrives, and the result is CANCELED. The
        // setting still turns on, so the fragment goes by the overlay permission, not by the
        // result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(mMain).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(BelreRiaConsts.isEnableShowFloat(mApp));

        // picture-in-picture not permitted: Cancel leaves the floating window on
        AppOpsManager appOps = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
        // Picture-in-picture is refused for this app, so turning its switch on raises a dialog.
        // Its negative button leaves that switch off and the floating window on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, mApp.getApplicationInfo().uid, mApp.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(mB.swShowPip);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(mB.swShowPip.isChecked());
        assertTrue(BelreRiaConsts.isEnableShowFloat(mApp) && mB.swShowFloat.isChecked());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, mApp.getApplicationInfo().uid, mApp.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // With picture-in-picture allowed, turning it on turns the floating window off. The two
        // settings are never both on in this flow.
        tap(mB.swShowPip);
        assertTrue(BelreRiaConsts.isEnableShowPip(mApp));
        assertFalse(BelreRiaConsts.isEnableShowFloat(mApp));
        assertFalse(mB.swShowFloat.isChecked());

        // screen capture needs the user's consent; declined, the switch goes off again (no
        // projection can be granted on this host)
        tap(mB.swShowCrop);
        // Turning on screen capture starts the consent screen for a result.
        ShadowActivity.IntentForResult capture = nextForResult();
        assertNotNull(capture);
        shadowOf(mMain).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(mB.swShowCrop.isChecked());
        assertFalse(BelreRiaConsts.isEnableShowCrop(mApp));
    }

    @Test
    public void crossAppSwitchRunsInTheForegroundOnceConfirmed() {
        open(true);
        // The permission is granted first; the cross-app switch is then expected to be shown.
        shadowOf(mApp).grantPermissions(link.zhidou.app.base.IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION);
        assertTrue(shown(mB.swCrossApp));
        // The tap alone leaves the foreground flag on MApp false; only the dialog's confirm sets
        // it. Turning the switch off again clears the flag with no dialog.
        tap(mB.swCrossApp);
        assertFalse(MApp.huaweiForeground);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertTrue(MApp.huaweiForeground);

        tap(mB.swCrossApp);
        assertFalse(MApp.huaweiForeground);
    }

    @Test
    public void choosesAndSwapsLanguages() {
        open(true);
        // The left language starts as US English.
        assertEquals(mApp.getString(Language.en_US.resIdDesc), mB.tvLeftLg.getText().toString());
        tap(mB.tvRightLg);
        ShadowActivity.IntentForResult pick = nextForResult();
        assertEquals(LanguageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The real picker is built from the intent the fragment started and is clicked. Its own
        // result code and intent are forwarded, so the fragment reads a result the picker
        // produced.
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class, pick.intent).setup().get();
        ListView list = select.findViewById(R.id.lvLanguages);
        // indexOf returns -1 when the name is not in the list, and the click would then fail.
        int kk = indexOf(list, mApp.getString(Language.kk_KZ.resIdDesc));
        list.performItemClick(null, kk, kk);
        assertTrue(select.isFinishing());
        shadowOf(mMain).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertEquals(mApp.getString(Language.kk_KZ.resIdDesc), mB.tvRightLg.getText().toString());
        // no speech in that language
        assertFalse(mB.swTts.isEnabled());

        // Exchange swaps the stored source and target, so Kazakh becomes the source and US English
        // the target.
        tap(mB.ivExchange);
        assertEquals(Language.kk_KZ, PolicyManager.from(mApp).getCustomLanguage(BelreRiaConsts.PREF_BLT_ORIG_LANG));
        assertEquals(Language.en_US, PolicyManager.from(mApp).getCustomLanguage(BelreRiaConsts.PREF_BLT_TRANS_LANG, Language.kk_KZ));
        assertEquals(mApp.getString(Language.kk_KZ.resIdDesc), mB.tvLeftLg.getText().toString());
    }

    @Test
    public void translatesSpeaksCopiesAndClearsTheBox() {
        open(true);
        // With an empty box, translate produces no result.
        tap(mB.ivEdtInnerTrans);
        assertNull(mHome.transResult);

        mB.edtSource.setText("hello world");
        tap(mB.ivEdtInnerTrans);
        runUntil(() -> mHome.transResult != null, Duration.ofSeconds(10));
        // The box is rewritten as translation, then the original in parentheses, then a space:
        // "你好世界 (hello world) ".
        assertEquals("你好世界 (hello world) ", mB.edtSource.getText().toString());

        // Speech is switched on before the horn is pressed; playback is seen through mPlayed
        // filling up.
        tap(mB.swTts);
        tap(mB.ivEdtInnerHorn);
        runUntil(() -> mPlayed.size() > 0, Duration.ofSeconds(10));

        // Copy puts the box's full text on the clipboard and confirms with a toast.
        tap(mB.ivEdtInnerCopy);
        ClipData clip = clipboard().getPrimaryClip();
        assertEquals("你好世界 (hello world) ", clip.getItemAt(0).getText().toString());
        assertEquals(mApp.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // Delete empties the box and invalidates the kept result instead of clearing the field.
        tap(mB.ivEdtInnerDel);
        assertEquals("", mB.edtSource.getText().toString());
        assertFalse(mHome.transResult.isValid());
    }

    @Test
    public void dropsTheOldClipOnOpenAndTranslatesANewOneWhenTheDeviceConnects() {
        // A clip that was on the clipboard before the tab opened is not translated; the clipboard
        // text is replaced by an empty string.
        clipboard().setPrimaryClip(ClipData.newPlainText("other app", "good night"));
        open(false);
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // A clip set after opening is translated once the device connects, and the clipboard is
        // emptied again.
        clipboard().setPrimaryClip(ClipData.newPlainText("other app", "good morning"));
        loginDevice(DEVICE, "TT-Talk K1");
        runUntil(() -> mB.edtSource.getText().toString().contains("早上好"), Duration.ofSeconds(10));
        assertEquals("早上好 (good morning) ", mB.edtSource.getText().toString());
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceKeyResultIsKeptForTheHorn() throws Exception {
        open(true);
        mB.edtSource.setText("old text");
        // the first press starts the translator
        mDevice.keyDown();
        mDevice.keyUp();
        // Waits until the Translator reports ready, so that the next key press records.
        runUntil(() -> link.zhidou.translate.engine.Translator.from(mApp).isReady(), Duration.ofSeconds(10));

        // Holding the key clears the box and shows the mic indicator; heard() reports when the
        // scripted speech has been taken from the microphone.
        speakIntoMic("thank you");
        mDevice.keyDown();
        idle();
        assertEquals("", mB.edtSource.getText().toString());
        assertTrue(shown(mB.vEdtInnerMic));
        runUntil(this::heard, Duration.ofSeconds(10));
        // Releasing the key hides the indicator, and the result arrives later.
        mDevice.keyUp();
        idle();
        assertFalse(shown(mB.vEdtInnerMic));
        runUntil(() -> mHome.transResult != null, Duration.ofSeconds(10));
        assertEquals("thank you", mHome.transResult.origText);
        assertEquals("谢谢", mHome.transResult.transText);
        assertEquals(Language.zh_CN, mHome.transResult.transLanguage());

        // with translation off the device's text is kept as said, in its own language
        tap(mB.swTrans);
        speakIntoMic("good night");
        mDevice.keyDown();
        runUntil(this::heard, Duration.ofSeconds(10));
        mDevice.keyUp();
        runUntil(() -> "good night".equals(mHome.transResult.origText), Duration.ofSeconds(10));
        // Lets about three seconds of uptime pass, so that a late translation would already have
        // replaced the kept text before the checks run.
        long until = android.os.SystemClock.uptimeMillis() + 3000;
        runUntil(() -> android.os.SystemClock.uptimeMillis() > until, Duration.ofSeconds(5));
        assertEquals("good night", mHome.transResult.transText);
        assertEquals(Language.en_US, mHome.transResult.transLanguage());
    }

    @Test
    public void switchesTheDisplayLocaleAndPicksAnother() {
        open(true);
        assertTrue(shown(mB.tvAppLocal));
        // Tapping the app locale switches the resources to Chinese, and the teaching-videos label
        // shows that the strings were reloaded.
        tap(mB.tvAppLocal);
        assertEquals(SysLocale.zh, SysLocale.getResourceLocale(mMain));
        assertTrue(mB.tvAppLocal.isSelected());
        assertEquals("教学视频", mB.tvTeachingVideos.getText().toString());
        // The default-locale button returns the resources to English.
        tap(mB.tvDefaultLocal);
        assertEquals(SysLocale.en, SysLocale.getResourceLocale(mMain));

        tap(mB.ivAppLocalMore);
        // The locale picker's ListView has no id here, so it is found by searching the dialog's
        // decor view.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int ja = indexOf(list, SysLocale.ja.displayName);
        list.performItemClick(null, ja, ja);
        idle();
        // The choice is stored as the switch display locale, shown on the button and applied to
        // the resources.
        assertEquals(SysLocale.ja, BelreRiaConsts.getSwitchDisplayLocale(mApp));
        assertEquals(SysLocale.ja.displayName, mB.tvAppLocal.getText().toString());
        assertEquals(SysLocale.ja, SysLocale.getResourceLocale(mMain));
    }

    @Test
    public void opensTeachingVideosAndScreenTranslationScreens() {
        open(true);
        tap(mB.tvTeachingVideos);
        assertEquals(TeachingVideosActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The screen-translation switch opens the accessibility guide and stays unchecked.
        tap(mB.swScreenTranslation);
        assertEquals(ScreenTranslationAccessibilityGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(mB.swScreenTranslation.isChecked());

        tap(mB.ivScreenTranslationSettings);
        assertEquals(ScreenTranslationSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void followsAChannelChangeToUg() {
        open(true);
        // Speech is turned off first, so that the channel change can be seen turning it back on.
        BelreRiaConsts.setEnableTts(mApp, false);
        // The backend channel is set for the device's id without colons. Dropping the link lets
        // the app reconnect and pick up the new channel, which can take up to sixty seconds.
        setBackendChannel("AABBCCDDEE01", "ZDKJ");
        mDevice.dropLink();
        runUntil(() -> "ZDKJ".equals(link.zhidou.free.talk.ble.DeviceConsts.getChannel()), Duration.ofSeconds(60));
        idle();
        assertTrue(BelreRiaConsts.isEnableTts(mApp));
        assertTrue(BelreRiaConsts.isEnableShowTransOnly(mApp));
        assertEquals(mApp.getString(Language.ug_CN.resIdDesc), mB.tvLeftLg.getText().toString());
        assertEquals(mApp.getString(Language.zh_CN.resIdDesc), mB.tvRightLg.getText().toString());
        assertEquals(SysLocale.ug.displayName, mB.tvAppLocal.getText().toString());
    }

    /**
     * Linear scan that compares text with each adapter item, so it only matches adapters whose
     * items equal the string. It returns the first match or -1.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search that checks the root before its children in order and returns the first
     * view of the type, or null if there is none.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
