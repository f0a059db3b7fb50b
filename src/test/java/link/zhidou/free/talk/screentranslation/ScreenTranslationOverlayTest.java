/*
 * Each test starts from ballShown. By then a device is logged in, the accessibility service is
 * bound through enableService, the controller is switched on and its ball window is kept in mBall.
 * Input is given as touch events sent straight to the ball or overlay views, and as clicks on
 * views found by id in the controller's windows. The main looper is advanced with the inherited
 * idle and runUntil, or with idleFor, so that timed fades and translations finish. The
 * controller's window fields are then read to see which window is attached, and the ball's alpha
 * shows whether it is hidden, fully shown or faded.
 */
package link.zhidou.free.talk.screentranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import link.zhidou.free.talk.R;
import link.zhidou.translate.engine.Language;

/**
 * The floating ball and the windows it opens: menu, tap (dwell) translation with its language
 * panel and screenshot fallback, swipe and full-screen translation, the result window and the
 * overlay toast, all hosted by the accessibility service.
 */
public class ScreenTranslationOverlayTest extends ScreenTestBase {

    /**
     * The ball window created during setup. newServiceHostsTheWindowsAgain compares it with the
     * window that a second service creates.
     */
    private ScreenTranslationBallWindow mBall;
    /**
     * Collects each data source that a MediaPlayer receives. A non-empty list is the sign that
     * speech playback began.
     */
    private final List<DataSource> mSpoken = new ArrayList<>();

    @Before
    public void ballShown() {
        loginDevice("AA:BB:CC:DD:EE:FF", "TT-Talk K1");
        enableService();
        ctl().setEnabled(true);
        idle();
        mBall = ctl().ballWindow;
        // Every data source reports a 1000 ms length with no preparation delay, and its source is
        // recorded first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mSpoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due in that
     * span, such as the ball's fade timers.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drags the ball to (x, y) and keeps holding it; returns the ball's centre.
     */
    private int[] dwellAt(int x, int y) {
        // The press starts at (300, 170), the same point openMenu taps. The move is left without
        // an UP so the ball stays held for the dwell. The centre is ballX or ballY plus half of
        // ballSize, truncated to an int; for example, ballX 70 and ballSize 60 give 100.
        touch(mBall.ballView, MotionEvent.ACTION_DOWN, 300, 170);
        touch(mBall.ballView, MotionEvent.ACTION_MOVE, x, y);
        return new int[]{(int) (mBall.ballX + mBall.ballSize / 2f), (int) (mBall.ballY + mBall.ballSize / 2f)};
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 20 seconds for the result window to show and then requires that it is attached.
     */
    private ScreenTranslationResultWindow awaitResult() {
        runUntil(() -> ctl().resultWindow != null && ctl().resultWindow.isShowing(), Duration.ofSeconds(20));
        assertTrue(ctl().resultWindow.isAttachedToWindow());
        return ctl().resultWindow;
    }

    @Test
    public void ballTapOpensMenuAndStaysHiddenUnderIt() {
        // The ball must be hosted by the accessibility service itself, because its context is the
        // service.
        assertTrue(mBall.isAttachedToWindow());
        assertSame(mService, mBall.getContext());
        openMenu();
        assertTrue(ctl().menuWindow.isAttachedToWindow());
        // While the menu is open the ball stays fully transparent, even after 4 seconds, instead
        // of taking its idle fade.
        assertEquals(0f, mBall.getAlpha(), 0f);
        idleFor(4000);
        assertEquals(0f, mBall.getAlpha(), 0f);

        click(ctl().menuWindow, R.id.ivClose);
        idle();
        assertFalse(ctl().menuWindow.isAttachedToWindow());
        // Closing the menu brings the ball back to alpha 1. After 4 seconds without use it fades
        // to IDLE_ALPHA.
        assertEquals(1f, mBall.getAlpha(), 0f);
        idleFor(4000);
        assertEquals(ScreenTranslationBallWindow.IDLE_ALPHA, mBall.getAlpha(), 0f);

        openMenu();
        click(ctl().menuWindow, R.id.ivSettings);
        idle();
        // The settings item starts ScreenTranslationSettingsActivity.
        assertEquals(ScreenTranslationSettingsActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dwellTranslatesNodeInTapPanelLanguages() {
        // With zh_CN to en_US stored, the exchange button swaps the stored source to en_US and
        // shows Chinese as the target label.
        LanguagePrefs.setTapOrigLanguage(mApp, Language.zh_CN);
        LanguagePrefs.setTapTransLanguage(mApp, Language.en_US);
        openMenu();
        click(ctl().menuWindow, R.id.tvTapTrans);
        idle();
        ScreenTranslationTapSettingsWindow panel = ctl().tapSettingsWindow;
        assertTrue(panel.isAttachedToWindow());
        assertEquals(mApp.getString(Language.zh_CN.resIdDesc), text(panel, R.id.tvOrigLang));
        click(panel, R.id.ivExchange);
        assertEquals(Language.en_US, LanguagePrefs.getTapOrigLanguage(mApp));
        assertEquals(mApp.getString(Language.zh_CN.resIdDesc), text(panel, R.id.tvTransLang));
        click(panel, R.id.ivClose);
        idle();
        assertFalse(panel.isAttachedToWindow());
        // Closing the language panel brings the ball back to full opacity.
        assertEquals(1f, mBall.getAlpha(), 0f);

        // The "thank you" node is centred on the ball's centre. For a centre of (130, 280) its
        // bounds are (80, 265, 180, 295), while "goodbye" lies away in the corner. Only the node
        // under the ball is expected in the result.
        int[] c = dwellAt(100, 250);
        showScreen("thank you", new Rect(c[0] - 50, c[1] - 15, c[0] + 50, c[1] + 15),
                "goodbye", new Rect(0, 0, 100, 30));
        // One second of holding still is what lets the dwell translation start.
        idleFor(1000);
        ScreenTranslationResultWindow result = awaitResult();
        // The ball is released only after the result shows, and it stays hidden while the result
        // window is open.
        touch(mBall.ballView, MotionEvent.ACTION_UP, 100, 250);
        assertEquals("thank you", text(result, R.id.tvOrig));
        assertEquals("谢谢", text(result, R.id.tvTrans));
        assertEquals(0f, mBall.getAlpha(), 0f);
        idleFor(4000);
        assertEquals(0f, mBall.getAlpha(), 0f);

        // The copy button puts the source text on the clipboard. The speak button has to reach a
        // MediaPlayer within 10 seconds.
        click(result, R.id.ivCopyOrig);
        ClipboardManager cm = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thank you", cm.getPrimaryClip().getItemAt(0).getText().toString());
        click(result, R.id.ivSpeakTrans);
        runUntil(() -> !mSpoken.isEmpty(), Duration.ofSeconds(10));
        click(result, R.id.ivClose);
        idle();
        assertFalse(result.isAttachedToWindow());
        // Closing the result window brings the ball back to alpha 1.
        assertEquals(1f, mBall.getAlpha(), 0f);
    }

    private void awaitToast() {
        // The toast has to show the no-recognizable-content text within 20 seconds.
        runUntil(() -> ctl().toastWindow != null && ctl().toastWindow.isShowing(), Duration.ofSeconds(20));
        assertTrue(ctl().toastWindow.isAttachedToWindow());
        assertEquals(mApp.getString(R.string.screen_translation_no_recognizable_content),
                ctl().toastWindow.textView.getText().toString());
    }

    @Test
    public void noTextUnderBallFallsBackToScreenshot() throws Exception {
        LanguagePrefs.setTapOrigLanguage(mApp, Language.en_US);
        LanguagePrefs.setTapTransLanguage(mApp, Language.zh_CN);
        // With no arguments the root node has no children, so nothing under the ball can be read.
        showScreen();
        int[] c = dwellAt(100, 250);
        idleFor(1000);
        awaitToast();
        // The ball's loading flag is off once the toast shows, and the toast detaches by 2.1
        // seconds.
        assertFalse(mBall.loading);
        idleFor(2100);
        assertFalse(ctl().toastWindow.isAttachedToWindow());

        // Three lines in thirds of the height: the ball is over the middle one.
        File shot = screenshotWith("goodbye", "good night", "thank you");
        // The OCR path is called directly with the prepared image and the ball's centre. The image
        // is 470 high, so each line gets about 157 pixels, and a centre with y between 157 and 313
        // falls on the middle line.
        ctl().startTapOcrTranslation(shot, c[0], c[1]);
        ScreenTranslationResultWindow result = awaitResult();
        assertEquals("good night", text(result, R.id.tvOrig));
        assertEquals("晚安", text(result, R.id.tvTrans));
    }

    @Test
    public void swipeTranslatesNodesAlongTheLine() {
        LanguagePrefs.setTapOrigLanguage(mApp, Language.en_US);
        LanguagePrefs.setTapTransLanguage(mApp, Language.zh_CN);
        // "good" and "morning" share the row from y 100 to 130, with "good" to the left, while
        // "water" sits lower. A swipe along y = 115 from x 10 to x 200 crosses only the first two.
        // The result joins them left to right, even though "morning" is listed first.
        showScreen("morning", new Rect(90, 100, 180, 130), "good", new Rect(20, 100, 80, 130),
                "water", new Rect(20, 300, 100, 330));
        openMenu();
        click(ctl().menuWindow, R.id.tvSwipeTrans);
        idleFor(100);
        // The swipe overlay covers the screen while the ball is hidden. It detaches once the
        // result arrives.
        ScreenTranslationSwipeOverlayWindow overlay = ctl().swipeOverlayWindow;
        assertTrue(overlay.isAttachedToWindow());
        assertEquals(0f, mBall.getAlpha(), 0f);
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 115);
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 115);
        touch(overlay, MotionEvent.ACTION_UP, 200, 115);
        ScreenTranslationResultWindow result = awaitResult();
        assertFalse(overlay.isAttachedToWindow());
        assertEquals("good morning", text(result, R.id.tvOrig));
        assertEquals("早上好", text(result, R.id.tvTrans));
    }

    @Test
    public void fullScreenTranslatesScreenshot() throws Exception {
        LanguagePrefs.setFullScreenOrigLanguage(mApp, Language.en_US);
        LanguagePrefs.setFullScreenTransLanguage(mApp, Language.zh_CN);
        openMenu();
        click(ctl().menuWindow, R.id.tvFullScreenTrans);
        // The capture here gives nothing to read, so the flow ends in the toast with the
        // full-screen window detached.
        idleFor(150);
        ScreenTranslationFullScreenWindow window = ctl().fullScreenWindow;
        awaitToast();
        assertFalse(window.isAttachedToWindow());

        // The window is attached again, and screenshotBitmap gets a blank 320 by 470 bitmap before
        // the OCR runs on the prepared image. That gives the translated image something to be
        // drawn from.
        window.addToWindow();
        ctl().screenshotBitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        ctl().startOcrTranslation(screenshotWith("hello world"), Language.en_US, Language.zh_CN);
        runUntil(() -> window.imageView.getDrawable() != null, Duration.ofSeconds(20));
        // The image view must show the controller's translatedBitmap instance itself.
        assertSame(ctl().translatedBitmap, ((BitmapDrawable) window.imageView.getDrawable()).getBitmap());
        // A tap on the image closes the window, clears translatedBitmap and brings the ball back
        // to alpha 1.
        window.imageView.performClick();
        idle();
        assertFalse(window.isAttachedToWindow());
        assertNull(ctl().translatedBitmap);
        assertEquals(1f, mBall.getAlpha(), 0f);
    }

    @Test
    public void newServiceHostsTheWindowsAgain() {
        // When a second service connects, it gets a new ball window with itself as the context.
        // Destroying that service clears the static instance.
        ScreenTranslationAccessibilityService second = Robolectric.setupService(ScreenTranslationAccessibilityService.class);
        second.onServiceConnected();
        idle();
        assertNotSame(mBall, ctl().ballWindow);
        assertSame(second, ctl().ballWindow.getContext());
        assertTrue(ctl().ballWindow.isAttachedToWindow());
        second.onDestroy();
        assertNull(ScreenTranslationAccessibilityService.getInstance());
    }
}
