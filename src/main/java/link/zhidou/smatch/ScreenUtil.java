package link.zhidou.smatch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Fits the app's layouts to the screen's shape.
 */
public class ScreenUtil {

    /**
     * Reads the screen's width-to-height ratio (short side over long side), keeps it within
     * [min, max] and, when the screen is wider than max, shrinks the density of the activity and
     * of the application by max / ratio, so the layouts keep the proportions of a max-ratio
     * screen. Returns the ratio used; previous when the screen size is not known.
     */
    public static float scaleToRatio(Activity activity, Context app, float max, float min, float previous) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int shortSide = Math.min(system.widthPixels, system.heightPixels);
        int longSide = Math.max(system.widthPixels, system.heightPixels);
        if (shortSide <= 0 || longSide <= 0) {
            return previous;
        }
        float ratio = (float) shortSide / longSide;
        float used = Math.max(min, Math.min(max, ratio));
        float density = system.density * used / ratio;
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(), app.getResources().getDisplayMetrics()}) {
            float fontScale = metrics.scaledDensity / metrics.density;
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
            metrics.scaledDensity = density * fontScale;
        }
        return used;
    }

    /**
     * Pixels of a length in dp, at the density scaleToRatio set for the context.
     */
    public static int swDp2Px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height of the system status bar in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : (int) (24 * res.getDisplayMetrics().density + 0.5f);
    }
}
