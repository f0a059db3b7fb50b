/*
 * Tests the tab shown for type-5 devices. Before login the connection panel is hidden; after login
 * the tab appears with the device name and the connected tip. Battery frames update the level
 * text, and each of the three entries starts its activity. The binding is read by reflection from
 * the fragment's mBinding field. next() skips activities started along the way to reach the ones
 * under test.
 */
package app.belreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.databinding.FragmentLyTransDeviceBinding;
import link.zhidou.free.talk.ui.activity.LyCallTransActivity;
import link.zhidou.free.talk.ui.activity.LyCrossAppTransActivity;

/**
 * The Ly tab, shown for devices of type 5: connection panel and the three translation entries.
 */
public class LyTransDeviceFragmentTest extends TabTestBase {

    @Test
    public void typeFiveDeviceShowsItsPanelAndOpensTheThreeTranslations() {
        openTab(R.id.llytTabBelreRia);
        LyTransDeviceFragment ly = fragment(R.id.fragLyTrans);
        // The binding is private, so it is read by reflection from mBinding.
        FragmentLyTransDeviceBinding b = ReflectionHelpers.getField(ly, "mBinding");
        assertFalse(shown(b.clytConnected));

        loginDevice("AA:BB:CC:DD:EE:05", "TT-Talk K5");
        idle();
        assertTrue(shown(mMain.findViewById(R.id.llytTabLyTrans)));
        assertTrue(shown(b.clytConnected));
        assertEquals("TT-Talk K5", b.tvConnectedName.getText().toString());
        assertEquals(mApp.getString(R.string.common_connected), b.tvConnectedTip.getText().toString());

        // the battery frames of the device show in the tab
        mMain.findViewById(R.id.llytTabLyTrans).performClick();
        // The level text lives inside the battery view as tvContent.
        TextView level = b.vCustomBattery.findViewById(R.id.tvContent);
        mDevice.setBatteryLevel(37);
        // Two levels in turn show that the text follows each battery frame, not only the first.
        runUntil(() -> shown(b.vCustomBattery) && "37".equals(level.getText().toString()), Duration.ofSeconds(5));
        mDevice.setBatteryLevel(80);
        runUntil(() -> "80".equals(level.getText().toString()), Duration.ofSeconds(5));

        b.vCrossApp.performClick();
        assertEquals(LyCrossAppTransActivity.class.getName(), next().getComponent().getClassName());
        b.vVideoCall.performClick();
        Intent video = next();
        assertEquals(LyCallTransActivity.class.getName(), video.getComponent().getClassName());
        // The video entry sets EXTRA_IS_VIDEO to true.
        assertTrue(video.getBooleanExtra(LyCallTransActivity.EXTRA_IS_VIDEO, false));
        b.vVoiceCall.performClick();
        // The default of true means that a false here can only come from the voice entry's extra.
        assertFalse(next().getBooleanExtra(LyCallTransActivity.EXTRA_IS_VIDEO, true));
    }

    /**
     * Drains the started-activity queue until it reaches an intent whose class starts with the Ly
     * activity prefix, an intent without a component, or null. Intents skipped on the way are lost
     * to later reads.
     */
    private Intent next() {
        Intent intent;
        // the main screen may also have started other screens on the way (e.g. on login)
        do {
            intent = shadowOf(mMain).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && !intent.getComponent().getClassName().startsWith("link.zhidou.free.talk.ui.activity.Ly"));
        return intent;
    }
}
