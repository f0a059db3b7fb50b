/*
 * Checks that the two stand-alone Ly screens started from MainActivity each put their tab fragment
 * in fragContainer and keep its selection flag in step with their lifecycle. selected reads the
 * fragment's private mIsSelected flag by reflection. On the call screen the flag drops on pause
 * and returns on resume; on the cross-app screen it stays set across pause and resume and is
 * cleared once the screen is destroyed.
 */
package link.zhidou.free.talk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.belreria.CallHomeFragment;
import app.belreria.HomeBelreRiaFragment;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;

/**
 * The stand-alone Ly screens host the call tab and the cross-app translation tab.
 */
public class LyScreensTest extends ShellTestBase {

    private static boolean selected(Object fragment) {
        // Reads the private field by name; renaming mIsSelected in either fragment breaks this at
        // run time, not at compile time.
        return ReflectionHelpers.<Boolean>getField(fragment, "mIsSelected");
    }

    @Test
    public void callAndCrossAppScreensHostTheirFragments() {
        grantAll();
        signIn();
        MainActivity main = open(MainActivity.class);
        LyCallTransActivity.startSelf(main, false);
        // startSelf only asks the host to start the screen; the captured intent is then used to
        // build the screen itself.
        Intent call = nextStarted();
        ActivityController<LyCallTransActivity> c = Robolectric.buildActivity(LyCallTransActivity.class, call).setup();
        CallHomeFragment callTab = (CallHomeFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        assertTrue(selected(callTab));
        c.pause();
        assertFalse(selected(callTab));
        c.resume();
        assertTrue(selected(callTab));
        c.pause().stop().destroy();

        LyCrossAppTransActivity.startSelf(main);
        Intent cross = nextStarted();
        assertEquals(LyCrossAppTransActivity.class.getName(), cross.getComponent().getClassName());
        ActivityController<LyCrossAppTransActivity> x = Robolectric.buildActivity(LyCrossAppTransActivity.class, cross).setup();
        HomeBelreRiaFragment home = (HomeBelreRiaFragment) x.get().getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        assertTrue(selected(home));
        x.pause().resume();
        assertTrue(selected(home));
        x.pause().stop().destroy();
        assertFalse(selected(home));
    }
}
