/*
 * Checks which drawables CustomBatteryView shows for a battery level and status, in light and dark
 * colour modes. Each step sets the values, drains the main looper so any posted update is applied,
 * and compares drawable resource ids through Robolectric shadows.
 */
package link.zhidou.zdwidget.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import link.zhidou.zdwidget.R;

/**
 * The battery view picks its images by level and charging status, light or dark.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomBatteryViewTest {
    private CustomBatteryView mView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new CustomBatteryView(activity);
        // Setting the view as content attaches it to a window, as it would be in an app.
        activity.setContentView(mView);
    }

    @Test
    public void imagesFollowLevelThresholdsAndChargingWins() {
        // Status 1 (BATTERY_STATUS_UNKNOWN) is neither charging nor full, so only the level
        // decides: 10 gives low, 20 to 49 give warning, and 50 and above give the light idle
        // image. The cases 20, 49 and 50 pin the bounds.
        assertBody(10, 1, R.drawable.zdwidget_statusbar_battery_clip_energy_low);
        assertBody(20, 1, R.drawable.zdwidget_statusbar_battery_clip_energy_warning);
        assertBody(49, 1, R.drawable.zdwidget_statusbar_battery_clip_energy_warning);
        assertBody(50, 1, R.drawable.zdwidget_statusbar_battery_clip_idle_light);
        assertEquals(View.GONE, mView.findViewById(R.id.ivCharging).getVisibility());
        assertEquals("50", ((TextView) mView.findViewById(R.id.tvContent)).getText().toString());
        // The drawable level maps 0–100 % onto 0–10000, so 50 gives 5000.
        assertEquals(5000, body().getDrawable().getLevel());

        // Charging or full overrides the level: even at 10 % the charging image shows and the
        // charging icon becomes visible.
        assertBody(10, BatteryManager.BATTERY_STATUS_CHARGING, R.drawable.zdwidget_statusbar_battery_clip_chargine);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ivCharging).getVisibility());
        assertBody(100, BatteryManager.BATTERY_STATUS_FULL, R.drawable.zdwidget_statusbar_battery_clip_chargine);
        // Changing only the status back to discharging restores the level-based image for the last
        // level, 100, which is the light idle image.
        mView.setBatteryStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.zdwidget_statusbar_battery_clip_idle_light, resId(body().getDrawable()));
    }

    @Test
    public void darkColoursReplaceTheLightOnes() {
        // refreshColor(false) selects dark, so the body, its background and the vPositive view
        // must all switch to their dark drawables.
        mView.refreshColor(false);
        assertBody(80, 1, R.drawable.zdwidget_statusbar_battery_clip_idle_dark);
        assertEquals(R.drawable.zdwidget_statusbar_battery_bg_dark, resId(body().getBackground()));
        assertEquals(R.drawable.zdwidget_statusbar_battery_positive_bg_dark,
                resId(mView.findViewById(R.id.vPositive).getBackground()));
    }

    private void assertBody(int level, int status, int expectedRes) {
        mView.setBatteryLevel(level, status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("level " + level + ", status " + status, expectedRes, resId(body().getDrawable()));
    }

    private ImageView body() {
        return mView.findViewById(R.id.ivBody);
    }

    private static int resId(Drawable drawable) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so images are
        // compared by id, not by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
