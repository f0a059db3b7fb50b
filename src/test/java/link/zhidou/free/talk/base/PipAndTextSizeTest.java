/*
 * Tests picture-in-picture on the main screen and the font scale broadcast. The first test signs
 * in, turns picture-in-picture on in the stored setting and leaves the screen. It then hands a
 * translation result straight to the device protocol, checks the text in the small window, and
 * sends the play and pause broadcasts while reading the media player field by reflection. The
 * other tests refuse the picture-in-picture app op and change the stored FONT_SCALE.
 */
package link.zhidou.free.talk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ui.activity.MainActivity;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.zdlibrary.player.MediaPlayerUtils;

/**
 * Leaving the app shows the device translation in picture-in-picture, whose buttons speak the
 * last translation and stop it; the text size follows the stored font scale.
 */
public class PipAndTextSizeTest extends ShellTestBase {

    @Test
    public void leavingShowsTheDeviceTranslationInPictureInPicture() {
        grantAll();
        signIn();
        MainActivity main = open(MainActivity.class);
        DeviceConsts.BelreRiaConsts.setEnableShowPip(mApp, true);
        assertTrue(BasePipActivity.isPipPermitted(mApp));

        controllerOf(main).userLeaving();
        assertTrue(main.isInPictureInPictureMode());
        // The mode change callback is called by the test after the mode check, and the screen
        // switches its layouts inside it.
        main.onPictureInPictureModeChanged(true);
        FrameLayout frame = (FrameLayout) main.findViewById(R.id.clytPip).getParent();
        assertEquals(View.VISIBLE, main.findViewById(R.id.clytPip).getVisibility());
        // In picture-in-picture the pip layout is shown and the first child of its parent frame,
        // the normal content, is hidden.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());

        TransResult result = new TransResult();
        result.orig = "thank you";
        result.result = "谢谢";
        result.langOrig = Language.en_US;
        result.langTrans = Language.zh_CN;
        // The result goes to the protocol directly, and the window text must show it at once, with
        // no looper run in between.
        MApp.getDeviceDelegate().getProtocolKB().onTranslateStatus(EngError.ERR_NONE, 20020, null, result, null, null);
        assertEquals("谢谢", ((TextView) main.findViewById(R.id.tvPipTransResult)).getText().toString());

        // Every media source reports a 60000 ms duration, so there is something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mApp.sendBroadcast(new Intent("ACTION_PIP_PLAY"));
        run(Duration.ofMillis(1500));
        // No player exists 1.5 s after the play broadcast, so playback begins only later; runUntil
        // waits for it, and pause clears the mPlayer field again within 100 ms.
        assertNull(player());
        runUntil(() -> player() != null);
        mApp.sendBroadcast(new Intent("ACTION_PIP_PAUSE"));
        run(Duration.ofMillis(100));
        assertNull(player());
    }

    @Test
    public void pictureInPictureNeedsItsPermission() {
        AppOpsManager appOps = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
        // Setting the picture-in-picture app op to MODE_ERRORED for this uid and package is enough
        // to make isPipPermitted return false.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, mApp.getApplicationInfo().uid,
                mApp.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(BasePipActivity.isPipPermitted(mApp));
    }

    @Test
    public void textSizeFollowsTheStoredFontScale() {
        MainActivity main = open(MainActivity.class);
        // commit writes at once, so the new scale is stored before the broadcast is handled.
        mApp.getSharedPreferences("zd_prefs", Context.MODE_PRIVATE).edit().putFloat("FONT_SCALE", 1.3f).commit();

        mApp.sendBroadcast(new Intent("link.zhidou.appdata.ACTION_DEVICE_TEXT_SIZE_CHANGED"));
        run(Duration.ofMillis(100));
        assertEquals(1.3f, main.getResources().getConfiguration().fontScale, 0.001f);
    }

    /**
     * Reads the private mPlayer field of MediaPlayerUtils; null means nothing is playing.
     */
    private Object player() {
        return ReflectionHelpers.getField(MediaPlayerUtils.getInstance(mApp), "mPlayer");
    }
}
