/*
 * Each test reaches the switch either through the home tab or by binding the service directly. The
 * outcome is checked in LanguagePrefs, in the controller's ball window and in the services and
 * activities recorded by the application shadow. Before the accessibility service is listed as
 * enabled, the switch stays off and opens the guide. Turning it on starts
 * ScreenTranslationKeepAliveService and shows a battery dialog whose time is stored, while turning
 * it off stops that service. Removing the task through the keep-alive service clears the stored
 * switch. A new controller built when the service binds again comes up active while the switch is
 * stored on.
 */
package link.zhidou.free.talk.screentranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import link.zhidou.free.talk.R;

/**
 * The home tab's screen-translation switch, the guide to the accessibility settings, the
 * battery prompt, keep-alive and the switch across restarts.
 */
public class ScreenTranslationSwitchTest extends ScreenTestBase {

    /**
     * Logs a device in, opens the tab that holds the screen-translation switch and returns the
     * switch.
     */
    private CompoundButton openSwitch() {
        loginDevice("AA:BB:CC:DD:EE:FF", "TT-Talk K1");
        openTab(R.id.llytTabBelreRia);
        return mMain.findViewById(R.id.swScreenTranslation);
    }

    @Test
    public void switchOpensGuideWhileServiceIsOff() {
        CompoundButton sw = openSwitch();
        // The service is not enabled yet, so the click leaves the switch unchecked and the
        // preference false, and starts the guide instead.
        sw.performClick();
        idle();
        assertFalse(sw.isChecked());
        assertFalse(LanguagePrefs.isScreenTranslationEnabled(mApp));
        Intent guide = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ScreenTranslationAccessibilityGuideActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<ScreenTranslationAccessibilityGuideActivity> c =
                Robolectric.buildActivity(ScreenTranslationAccessibilityGuideActivity.class, guide).setup();
        // The guide's button opens the system accessibility settings and finishes the guide.
        c.get().findViewById(R.id.tvGoSettings).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void switchTurnsBallOnAndOff() {
        CompoundButton sw = openSwitch();
        // enableService writes both secure settings, so isAccessibilityServiceEnabled reads true
        // before the switch is clicked.
        enableService();
        assertTrue(ScreenTranslationAccessibilityService.isAccessibilityServiceEnabled(mApp));
        sw.performClick();
        idle();
        assertTrue(LanguagePrefs.isScreenTranslationEnabled(mApp));
        assertTrue(ctl().ballWindow.isAttachedToWindow());
        assertTrue(shadowOf(mApp).getAllStartedServices().stream().anyMatch(
                i -> ScreenTranslationKeepAliveService.class.getName().equals(i.getComponent().getClassName())));
        // The first time the switch is turned on, a battery-optimisation dialog appears. Its
        // positive button opens the request to ignore optimisations and stores a prompt time above
        // 0.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(mMain).getNextStartedActivity().getAction());
        assertTrue(LanguagePrefs.getBatteryOptPromptTime(mApp) > 0);

        sw.performClick();
        idle();
        assertFalse(LanguagePrefs.isScreenTranslationEnabled(mApp));
        assertFalse(ctl().ballWindow.isAttachedToWindow());
        // getNextStoppedService hands out stopped-service intents in order, so the loop skips any
        // others until it reaches the keep-alive service.
        Intent stopped;
        do {
            stopped = shadowOf(mApp).getNextStoppedService();
        } while (!ScreenTranslationKeepAliveService.class.getName().equals(stopped.getComponent().getClassName()));

        // Switched on again within a day: no second battery prompt.
        ShadowAlertDialog.reset();
        // The dialog record is cleared before this click, so a null latest dialog proves that this
        // click showed none.
        sw.performClick();
        idle();
        assertTrue(ctl().ballWindow.isAttachedToWindow());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void swipeAwayStopsAndRestartFollowsSwitch() {
        enableService();
        LanguagePrefs.setScreenTranslationEnabled(mApp, true);
        ctl().setEnabled(true);
        idle();
        assertTrue(ctl().ballWindow.isAttachedToWindow());

        // onTaskRemoved on a keep-alive instance turns the controller off, detaches the ball and
        // clears the stored switch.
        Robolectric.setupService(ScreenTranslationKeepAliveService.class).onTaskRemoved(new Intent());
        idle();
        assertFalse(ctl().active);
        assertFalse(ctl().ballWindow.isAttachedToWindow());
        assertFalse(LanguagePrefs.isScreenTranslationEnabled(mApp));

        // A restart with the switch on: the system binds the service again in a new process.
        LanguagePrefs.setScreenTranslationEnabled(mApp, true);
        // Clearing the static controller makes the next getInstance build a fresh one, so nothing
        // from before the restart carries over.
        ScreenTranslationController.instance = null;
        enableService();
        assertTrue(ctl().active);
        assertTrue(ctl().ballWindow.isAttachedToWindow());
    }
}
