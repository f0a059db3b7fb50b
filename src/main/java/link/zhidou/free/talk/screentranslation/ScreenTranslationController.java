/*
 * Keeps the process-wide state of screen translation and routes gestures from the floating ball
 * and its overlay windows to the translation engine. Turning it on registers a settings broadcast,
 * warms up the Translator, shows the ball and starts a keep-alive service. Turning it off tears
 * all of that down, including bitmaps and any MediaProjection. Tap and swipe modes first look for
 * text in accessibility nodes and fall back to a screenshot, while full-screen mode always uses a
 * screenshot: it is scaled, saved as a PNG on the single-thread executor and passed to OCR
 * translation. Voice mode records from the microphone or, through a permission activity and a
 * bound service, from a MediaProjection, with a 60-second stop timer. Windows are built lazily
 * with the accessibility service as context, and are shown, hidden and faded through tasks posted
 * to the main-thread handler.
 */
package link.zhidou.free.talk.screentranslation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.utils.CameraHistoryUtil;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * 悬浮窗口控制器，单例
 * 负责管理悬浮窗的生命周期和用户交互
 */
public class ScreenTranslationController implements ScreenTranslationBallWindow.BallListener, IDefaultLogTool {

    public static final String TAG = "ScreenTranslationController";

    /**
     * Filled lazily by getInstance; the constructor is public, so a direct new creates a separate
     * controller that does not replace this one.
     */
    public static ScreenTranslationController instance;

    /**
     * 电池优化提示的最短间隔（一天）
     */
    public static final long BATTERY_OPT_PROMPT_INTERVAL = 86400000L;

    /**
     * 屏幕翻译是否已开启，由 {@link #setEnabled} 切换。
     */
    public boolean active = false;

    /**
     * 收到 ACTION_SCREEN_TRANSLATION_SETTINGS 广播时通知悬浮球。
     */
    public BroadcastReceiver screenReceiver;

    // 窗口相关
    public ScreenTranslationBallWindow ballWindow;
    /**
     * Each window is built on first show with getWindowContext as context, and
     * onAccessibilityServiceReady nulls them all when the service instance changes, so null means
     * not yet built rather than hidden.
     */
    public ScreenTranslationMenuWindow menuWindow;
    public ScreenTranslationResultWindow resultWindow;
    public ScreenTranslationFullScreenWindow fullScreenWindow;
    public ScreenTranslationTapSettingsWindow tapSettingsWindow;
    public ScreenTranslationToastWindow toastWindow;
    public ScreenTranslationSwipeOverlayWindow swipeOverlayWindow;

    // 语音翻译录制系统音频用的 MediaProjection
    public int resultCode;
    /**
     * resultCode and resultData hold the screen-capture grant from onMediaProjectionResult until
     * acquireAndStartProjection turns it into mediaProjection; releaseProjection resets both.
     */
    public Intent resultData;
    /**
     * Non-null only between a successful acquireAndStartProjection and either releaseProjection or
     * the system stop handled by ScreenTranslationProjectionCallback.
     */
    public MediaProjection mediaProjection;
    /**
     * Set while the permission activity is open so repeated voice taps do not launch it twice;
     * cleared when the result arrives or on release.
     */
    public boolean projectionPending;

    // 全屏翻译渲染用（CameraHistoryUtil.drawTransBitmap 绘制）
    public Bitmap screenshotBitmap; // 缩放后的截图
    /**
     * screenshotBitmap and translatedBitmap are recycled and nulled together by recycleBitmaps,
     * and drawOcrResult locks the same monitor while it reads the screenshot.
     */
    public Bitmap translatedBitmap; // 渲染后的结果

    /**
     * One worker thread, so PNG writes and result drawing run one at a time in submission order;
     * this matters because every OCR path writes the same cache file.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    // 上下文
    public final Context appContext;
    public Activity activity;
    /**
     * Last service instance seen, updated by onAccessibilityServiceReady and getWindowContext;
     * onAccessibilityServiceReady compares against it to decide whether the windows must be
     * rebuilt.
     */
    public ScreenTranslationAccessibilityService accessibilityService;
    /**
     * Window changes are posted here, so they can be requested from any thread and the posted
     * tasks run in order on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ScreenTranslationController getInstance() {
        if (instance == null) {
            instance = new ScreenTranslationController();
        }
        return instance;
    }

    /**
     * appContext is the application context taken from MApp and is used for services, preferences
     * and strings, so MApp must be available before the first instance is built.
     */
    public ScreenTranslationController() {
        this.appContext = MApp.get().getApplicationContext();
    }

    /**
     * Menu and swipe callbacks live in separate classes that call back into this controller's
     * public members.
     */
    public final ScreenTranslationMenuWindow.MenuListener menuListener = new ScreenTranslationMenuListener(this);

    public final ScreenTranslationSwipeOverlayWindow.SwipeListener swipeListener = new ScreenTranslationSwipeListener(this);

    /**
     * 语音翻译使用 MediaProjection 时绑定的服务
     */
    public ScreenTranslationVoiceProjectionService.LocalBinder voiceService;
    /**
     * Bound only from onMediaProjectionResult; once connected it builds the projection from the
     * stored grant, so the grant has to be stored before binding.
     */
    public final ServiceConnection voiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtils.d(getLogTag(), "voiceProj onServiceConnected");
            voiceService = (ScreenTranslationVoiceProjectionService.LocalBinder) binder;
            acquireAndStartProjection();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder reference is dropped; a live projection stays until
            // releaseProjection or its own stop callback.
            voiceService = null;
        }
    };

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * 启用翻译：注册设置广播、预启动引擎、显示悬浮球、启动 keep-alive 服务
     */
    public void enableTranslation() {
        // Repeated enables are ignored, so the receiver is registered and the keep-alive service
        // started once per on/off cycle.
        if (active) {
            return;
        }
        // active is set before showBallWindow because that method's posted task returns early
        // while active is false.
        active = true;
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The settings broadcast fades the ball to its idle look rather than removing it.
                hideBall();
            }
        };
        ReceiverCompat.registerReceiver(appContext, screenReceiver, "ACTION_SCREEN_TRANSLATION_SETTINGS");
        Translator.from(appContext).bootQuietly(true);
        showBallWindow();
        startKeepAliveService();
    }

    /**
     * 关闭翻译：关闭所有悬浮窗口、停止 keep-alive 服务、释放 MediaProjection
     */
    public void disableTranslation() {
        if (!active) {
            return;
        }
        // The hide calls below are posted and run later; clearing active first makes any pending
        // showBallWindow or showSwipeOverlayWindow task return without showing anything.
        active = false;
        if (screenReceiver != null) {
            ReceiverCompat.unregisterReceiver(appContext, screenReceiver);
            screenReceiver = null;
        }
        hideMenuWindow();
        hideResultWindow();
        hideFullScreenWindow();
        hideTapSettingsWindow();
        hideToastWindow();
        hideSwipeOverlay();
        hideBallWindow();
        recycleBitmaps();
        // releaseProjection also unbinds and stops the voice projection service.
        releaseProjection();
        stopKeepAliveService();
    }

    /**
     * 记录当前 Activity 引用。
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 解除注册。仅在传入的 activity 与当前注册的相同时才清空，避免误删新页面注册。
     */
    public void clearActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * 根据开关状态启用或关闭屏幕翻译。
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            enableTranslation();
        } else {
            disableTranslation();
        }
    }

    public final void startKeepAliveService() {
        try {
            Intent intent = new Intent(appContext, ScreenTranslationKeepAliveService.class);
            appContext.startService(intent);
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "startKeepAliveService failed", e);
        }
    }

    public final void stopKeepAliveService() {
        try {
            Intent intent = new Intent(appContext, ScreenTranslationKeepAliveService.class);
            appContext.stopService(intent);
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "stopKeepAliveService failed", e);
        }
    }

    /**
     * 提示用户将应用加入电池优化白名单，一天内最多提示一次。
     */
    public void requestBatteryOptimizationIfNeeded(Activity activity) {
        // A finishing or destroyed activity cannot host the dialog, so nothing is shown and no
        // prompt time is recorded.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            LogUtils.w(getLogTag(), "requestBatteryOptimizationIfNeeded PowerManager==null");
            return;
        }
        boolean ignoring = powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName());
        long lastPrompt = LanguagePrefs.getBatteryOptPromptTime(appContext);
        LogUtils.d(getLogTag(), "requestBatteryOptimizationIfNeeded ignoring=" + ignoring + " lastPrompt=" + lastPrompt
                + " now=" + System.currentTimeMillis());
        if (ignoring) {
            // 已在白名单中，清除提示记录
            if (lastPrompt != 0L) {
                // Resetting to 0 lets the dialog appear at once if the app later leaves the
                // exemption list.
                LanguagePrefs.setBatteryOptPromptTime(appContext, 0L);
            }
            return;
        }
        long now = System.currentTimeMillis();
        // A stored time of 0 means never prompted. Example: prompted at T, a check at T plus 5
        // hours gives a difference below 86400000 ms and is skipped; at T plus 25 hours the dialog
        // shows again.
        if (lastPrompt != 0L && now - lastPrompt < BATTERY_OPT_PROMPT_INTERVAL) {
            LogUtils.d(getLogTag(), "requestBatteryOptimizationIfNeeded in cooldown, skip");
            return;
        }
        // The dialog cannot be dismissed by back or an outside touch, and both buttons store the
        // current time, so either answer starts the one-day cooldown.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.screen_translation_battery_opt_title)
                .setMessage(R.string.screen_translation_battery_opt_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The time is saved before the system page is launched, so a failing
                    // startActivity still counts as a prompt.
                    LanguagePrefs.setBatteryOptPromptTime(appContext, System.currentTimeMillis());
                    try {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(getLogTag(), "requestBatteryOptimizationIfNeeded failed", e);
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> LanguagePrefs.setBatteryOptPromptTime(appContext, System.currentTimeMillis()))
                .setCancelable(false)
                .show();
    }

    /**
     * 无障碍服务就绪时调用：服务实例变化后重置所有悬浮窗口，开启状态下重新显示悬浮球。
     */
    public void onAccessibilityServiceReady() {
        // Posted so that the service lookup and window reset run on the main thread in order with
        // the other window tasks.
        mainHandler.post(() -> {
            ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
            if (service == null) {
                return;
            }
            // getWindowContext also records the service, so a window built after the service
            // connected does not cause a second reset for that same instance.
            if (service == accessibilityService) {
                LogUtils.d(getLogTag(), "onAccessibilityServiceReady same service, skip");
                return;
            }
            accessibilityService = service;

            // 服务实例变化，丢弃旧窗口对象，之后按需重建
            LogUtils.d(getLogTag(), "onAccessibilityServiceReady reset windows");
            ballWindow = null;
            menuWindow = null;
            resultWindow = null;
            fullScreenWindow = null;
            tapSettingsWindow = null;
            toastWindow = null;
            swipeOverlayWindow = null;

            // Only the ball is brought back; other windows reappear when next requested. After a
            // restart the stored switch turns the feature back on.
            if (active) {
                showBallWindow();
            } else if (LanguagePrefs.isScreenTranslationEnabled(appContext)) {
                // enableTranslation sets active and posts showBallWindow itself, which now finds
                // the service.
                enableTranslation();
            }
        });
    }

    public final void showBallWindow() {
        // Posted, and active is checked again inside, so a disable between the call and the task
        // leaves the ball hidden.
        mainHandler.post(() -> {
            if (!active) {
                return;
            }
            ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
            // Without a service no ball is created; onAccessibilityServiceReady calls this again
            // once the service connects.
            if (service == null) {
                LogUtils.w(getLogTag(), "showBallWindow service==null, defer until ready");
                return;
            }
            if (ballWindow == null) {
                // The ball takes the service directly as its context and this controller as its
                // BallListener, unlike the other windows, which go through getWindowContext.
                ballWindow = new ScreenTranslationBallWindow(service, this);
            }
            // An attached ball needs nothing more, so repeated calls add it only once.
            if (ballWindow.isAttached()) {
                return;
            }
            ballWindow.addToWindow();
        });
    }


    @Override
    public void onTap() {
        if (ballWindow != null) {
            // While voice translation runs, a tap acts as stop and runs the same routine as the
            // 60-second timeout.
            if (ballWindow.isVoiceAnimating()) {
                LogUtils.d(getLogTag(), "onBallClicked stop voice trans");
                voiceTimeoutRunnable.run();
                return;
            }
        }
        showMenuWindow();
    }

    /**
     * Handles the ball resting at a screen point: after the device, accessibility and service
     * checks, it translates the touched node's text or falls back to OCR around that point.
     */
    @Override
    public void onDwellTrigger(int touchX, int touchY) {
        LogUtils.d(getLogTag(), "onBallDragStopped xy=(" + touchX + "," + touchY + ")");
        if (!ensureDeviceConnected()) {
            return;
        }
        if (!ensureAccessibility()) {
            return;
        }
        ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
        if (service == null) {
            LogUtils.w(getLogTag(), "onBallDragStopped service==null (not connected yet)");
            return;
        }
        // Loading is set before either branch; the node and OCR paths clear it on their result and
        // on most error paths.
        ballWindow.setLoading(true);
        // 先尝试提取节点信息，如果节点信息为空，则启动截屏OCR
        ScreenTranslationAccessibilityService.ScreenNode node = service.findNodeNear(touchX, touchY);
        // A node counts only when it has non-empty text; otherwise the same touch point goes to
        // the screenshot OCR path.
        if (node != null && !TextUtils.isEmpty(node.text)) {
            startNodeTapTranslation(node, service);
        } else {
            LogUtils.w(getLogTag(), "onBallDragStopped no recognizable content, fallback to ocr. node=" + node);
            startTapOcr(service, touchX, touchY);
        }
    }

    // ============ 菜单窗口 ============

    /**
     * 显示工具面板
     */
    public void showMenuWindow() {
        mainHandler.post(() -> {
            // The ball is made invisible while the menu is open; hideMenuWindow restores full
            // opacity.
            if (ballWindow != null) {
                ballWindow.setAlpha(0);
            }
            if (menuWindow == null) {
                // Built once and reused; if the service was not yet available, getWindowContext
                // falls back to the application context.
                menuWindow = new ScreenTranslationMenuWindow(getWindowContext(), menuListener);
            }
            if (menuWindow.isAttached()) {
                return;
            }
            menuWindow.addToWindow();
        });
    }

    /**
     * 检查设备是否连接，未连接时提示
     */
    public final boolean ensureDeviceConnected() {
        // Returns false after queuing the toast, so callers simply return.
        boolean connected = MApp.getDeviceDelegate().isLoggedInSuccess("kb");
        if (!connected) {
            LogUtils.d(getLogTag(), "ensureDeviceConnected show toast device_not_connected");
            showToast(R.string.device_not_connected);
            return false;
        }
        return true;
    }

    /**
     * 检查无障碍服务是否开启，未开启时提示并打开设置页
     */
    public final boolean ensureAccessibility() {
        boolean enabled = ScreenTranslationAccessibilityService.isAccessibilityServiceEnabled(appContext);
        LogUtils.d(getLogTag(), "ensureAccessibility enabled=" + enabled);
        if (!enabled) {
            showToast(R.string.screen_translation_accessibility_needed);
            openAccessibilitySettings();
            return false;
        }
        return true;
    }

    /**
     * Always true; the menu listener checks it for voice at the point where tap and swipe check
     * accessibility.
     */
    public final boolean alwaysAllowed() {
        return true;
    }

    /**
     * 隐藏工具面板
     */
    public void dismissMenu() {
        hideMenuWindow();
    }

    /**
     * 隐藏菜单窗口
     */
    public final void hideMenuWindow() {
        // Removal is posted, and the ball is restored even when the menu was not attached.
        mainHandler.post(() -> {
            if (menuWindow != null && menuWindow.isAttached()) {
                menuWindow.removeFromWindow();
            }
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
        });
    }

    /**
     * 打开无障碍服务设置页
     */
    public void openAccessibilitySettings() {
        LogUtils.d(getLogTag(), "jumpToAccessibility open settings");
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK is required because the application context, not an activity, starts the
            // settings page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "jumpToAccessibility failed", e);
        }
    }

    /**
     * Touches the window directly instead of posting, so it runs on the caller's thread; the menu
     * listener calls it through mainHandler after a delay.
     */
    public final void startFullScreenTranslation() {
        ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
        if (service == null) {
            LogUtils.w(getLogTag(), "doFullScreenTrans service==null");
            return;
        }
        // Bitmaps from an earlier run are freed before the new capture replaces screenshotBitmap.
        recycleBitmaps();
        if (fullScreenWindow == null) {
            // The window's close callback frees both bitmaps and brings the ball back.
            fullScreenWindow = new ScreenTranslationFullScreenWindow(getWindowContext(), () -> {
                recycleBitmaps();
                if (ballWindow != null) {
                    ballWindow.setAlpha(1.0f);
                }
            });
        }
        if (!fullScreenWindow.isAttached()) {
            fullScreenWindow.addToWindow();
        }
        // The window shows a loading state with no image until drawOcrResult delivers the rendered
        // bitmap.
        fullScreenWindow.setLoading(true);
        fullScreenWindow.setResultBitmap(null);
        if (ballWindow != null) {
            ballWindow.setAlpha(0f);
        }
        // Languages are read once here and carried through the capture, save and OCR steps, so a
        // settings change mid-run cannot mix two language pairs.
        Language origLanguage = LanguagePrefs.getFullScreenOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getFullScreenTransLanguage(appContext);
        LogUtils.d(getLogTag(), "doFullScreenTrans begin orig=" + origLanguage + " trans=" + transLanguage);
        LogUtils.d(getLogTag(), "doFullScreenTrans calling captureScreenshot");
        service.captureScreenshot(bitmap -> {
            LogUtils.d(getLogTag(), "doFullScreenTrans captureScreenshot callback bmp=" + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
            if (bitmap == null) {
                LogUtils.w(getLogTag(), "doFullScreenTrans captureScreenshot null");
                onFullScreenFailed();
                return;
            }
            // Capped at 2048 px on the longer side: a 1080x2400 capture scales by 2048/2400 ≈
            // 0.853 to about 922x2048, while a capture under 2048 on both sides is kept and stored
            // itself as screenshotBitmap.
            Bitmap scaledBitmap = scaleForFullScreen(bitmap);
            this.screenshotBitmap = scaledBitmap;
            LogUtils.d(getLogTag(), "doFullScreenTrans screenshot size=" + bitmap.getWidth() + "x" + bitmap.getHeight() + " scaled=" + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());
            // Compression and the file write run on the executor, and the OCR request is posted
            // back to the main thread.
            executor.execute(() -> {
                File file = saveBitmapToCache(scaledBitmap);
                if (file == null) {
                    LogUtils.w(getLogTag(), "doFullScreenTrans saveBitmap failed");
                    mainHandler.post(this::onFullScreenFailed);
                    return;
                }
                LogUtils.d(getLogTag(), "doFullScreenTrans saved file=" + file.length() + "B");
                mainHandler.post(() -> startOcrTranslation(file, origLanguage, transLanguage));
            });
        });
    }

    public final void startOcrTranslation(File file, Language origLanguage, Language transLanguage) {
        LogUtils.d(getLogTag(), "startOcrAndTrans file=" + file.getAbsolutePath() + " len=" + file.length() + " orig=" + origLanguage + " trans=" + transLanguage);
        // The tap and swipe paths use the same OCR call; only the handling of the result differs.
        Translator.from(appContext).startOcrAndTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                origLanguage,
                transLanguage,
                file,
                false,
                true,
                (engError, step, sttResult, transResult, ttsResult, ocrResult) -> {
                    LogUtils.d(getLogTag(), "startOcrAndTrans onTranslateStatus error=" + engError + " step=" + BaseEngine.stepToString(step) + " ocr=" + ocrResult);
                    // Every error, ERR_STOP_ALL included, tears down the full-screen window and
                    // shows the no-content toast.
                    if (!EngError.ERR_NONE.equals(engError)) {
                        onFullScreenFailed();
                        return;
                    }
                    // Other steps are ignored; only the OCR translation step with a non-null
                    // OcrResult leads to drawing.
                    if (step == BaseEngine.STEP_OCR_TRANS_RESULT && ocrResult != null) {
                        // OCR 翻译完成
                        drawOcrResult(ocrResult, transLanguage);
                    }
                });
    }

    /**
     * Draws translated lines over the scaled screenshot; the OCR ran on that same scaled image
     * saved to file, so the line positions are already in its coordinates.
     */
    public final void drawOcrResult(OcrResult ocrResult, Language transLanguage) {
        Bitmap origBmp = screenshotBitmap;
        // The screenshot may already have been recycled by the close callback or by a newer run,
        // and then the run fails.
        if (origBmp == null || origBmp.isRecycled()) {
            LogUtils.w(getLogTag(), "drawOcrResult origBmp recycled");
            mainHandler.post(this::onFullScreenFailed);
            return;
        }
        List<String> transList = ocrResult.lineTransResults;
        List<List<Point>> positions = ocrResult.linePositions;
        // Missing or empty line lists count as nothing recognised.
        if (transList == null || transList.isEmpty() || positions == null || positions.isEmpty()) {
            LogUtils.w(getLogTag(), "drawOcrResult no ocr lines");
            mainHandler.post(this::onFullScreenFailed);
            return;
        }
        // Copied before going to the executor so the drawing works on a fixed snapshot of the OCR
        // lists.
        final List<String> transListCopy = new ArrayList<>(transList);
        final List<List<Point>> positionsCopy = new ArrayList<>(positions);
        executor.execute(() -> {
            final Bitmap resultBmp;
            // Held against recycleBitmaps so the screenshot is not recycled while it is drawn.
            synchronized (this) {
                // Checked again under the lock because the window may have been closed between the
                // earlier check and this task.
                if (origBmp.isRecycled()) {
                    return;
                }
                resultBmp = CameraHistoryUtil.drawTransBitmap(origBmp, transLanguage, origBmp.getWidth(), origBmp.getHeight(), transListCopy, positionsCopy, true);
            }
            LogUtils.d(getLogTag(), "drawOcrResult resultBmp=" + (resultBmp == null ? "null" : resultBmp.getWidth() + "x" + resultBmp.getHeight()) + " lineCount=" + positionsCopy.size());
            // Back on the main thread, a result for a window that has since closed is recycled
            // instead of shown.
            mainHandler.post(() -> {
                if (fullScreenWindow == null || !fullScreenWindow.isAttached()) {
                    if (resultBmp != null) {
                        resultBmp.recycle();
                    }
                    return;
                }
                if (resultBmp == null) {
                    onFullScreenFailed();
                    return;
                }
                // The previous rendered bitmap is freed before it is replaced, so the field holds
                // one result at a time.
                if (translatedBitmap != null && !translatedBitmap.isRecycled()) {
                    translatedBitmap.recycle();
                }
                translatedBitmap = resultBmp;
                fullScreenWindow.setLoading(false);
                fullScreenWindow.setResultBitmap(resultBmp);
            });
        });
    }

    /**
     * Shared failure path for capture, save, OCR and drawing: it removes the window directly,
     * frees both bitmaps, restores the ball and shows the no-content toast.
     */
    public final void onFullScreenFailed() {
        LogUtils.w(getLogTag(), "onFullScreenTransFailed");
        if (fullScreenWindow != null && fullScreenWindow.isAttached()) {
            fullScreenWindow.removeFromWindow();
        }
        recycleBitmaps();
        if (ballWindow != null) {
            ballWindow.setAlpha(1.0f);
        }
        showToast(R.string.screen_translation_no_recognizable_content);
    }

    public final Bitmap scaleForFullScreen(Bitmap source) {
        // 2048 is the full-screen cap; tap and swipe OCR use 1024.
        final int maxDim = 2048;
        return scaleDownTo(source, maxDim);
    }

    /**
     * Returns null for null and the source itself when both sides are below maxDim; otherwise
     * scales uniformly so the longer side becomes maxDim. A side exactly equal to maxDim still
     * goes through scaling with factor 1.0, and if scaling throws, the unscaled source is
     * returned.
     */
    public final Bitmap scaleDownTo(Bitmap source, int maxDim) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        if (w < maxDim && h < maxDim) {
            return source;
        }
        float scale;
        // Example with maxDim 1024: 1080x2400 takes the height branch, scale = 1024/2400 ≈ 0.4267,
        // giving about 461x1024; a square image also takes the height branch.
        if (w > h) {
            scale = maxDim * 1.0f / w;
        } else {
            scale = maxDim * 1.0f / h;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            // The filter flag makes the downscale use bilinear filtering.
            return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "scaleDownTo failed", e);
            return source;
        }
    }

    /**
     * Writes to one fixed name in the external cache, so each OCR run overwrites the previous
     * file, and the single-thread executor keeps those writes from overlapping. Returns null for a
     * missing or recycled bitmap or on an I/O error.
     */
    public final File saveBitmapToCache(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(appContext.getExternalCacheDir(), "screen_translation_ocr.png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 60 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            LogUtils.e(getLogTag(), "saveBitmapToCache failed", e);
            return null;
        }
    }

    /**
     * 调试用：截屏并保存当前节点截图
     */
    public final void captureDebugSnapshot(ScreenTranslationAccessibilityService service) {
        // Nodes are read after the capture returns, and the file work then moves to the executor.
        service.captureScreenshot(bitmap -> {
            if (bitmap == null) {
                LogUtils.w(getLogTag(), "captureScreenshot returned null, skip saving debug snapshot");
                return;
            }
            List<ScreenTranslationAccessibilityService.ScreenNode> nodes = service.getAllNodes();
            executor.execute(() -> saveNodeImagesForDebug(bitmap, nodes));
        });
    }

    /**
     * 调试用：保存整屏截图、每个节点的裁剪图以及节点清单
     */
    public final void saveNodeImagesForDebug(Bitmap bitmap, List<ScreenTranslationAccessibilityService.ScreenNode> nodes) {
        // Each run empties or creates the folder, so it holds only the latest snapshot.
        File dir = new File(appContext.getExternalCacheDir(), "screen_translation_debug");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File old : files) {
                    old.delete();
                }
            }
        } else {
            dir.mkdirs();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LogUtils.d(getLogTag(), "saveNodeImagesForDebug dir=" + dir.getAbsolutePath() + " bitmap=" + width + "x" + height
                + " nodes=" + (nodes == null ? 0 : nodes.size()));
        // The full image name carries its size, for example full_1080x2400.png.
        saveDebugBitmap(bitmap, new File(dir, "full_" + width + "x" + height + ".png"));
        File manifest = new File(dir, "manifest.txt");
        // Writes one block per node with bounds, class, view id and text; newlines in the text
        // become a literal backslash-n so each field stays on one line.
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(manifest))) {
            writer.println("screenshot size: " + width + "x" + height);
            writer.println("node count: " + (nodes == null ? 0 : nodes.size()));
            writer.println();
            if (nodes != null) {
                for (int i = 0; i < nodes.size(); i++) {
                    ScreenTranslationAccessibilityService.ScreenNode node = nodes.get(i);
                    writer.println("#" + i);
                    writer.println("  rect: " + node.bounds.left + "," + node.bounds.top + "," + node.bounds.right + ","
                            + node.bounds.bottom);
                    writer.println("  class: " + (node.className == null ? "" : node.className));
                    writer.println("  viewId: " + (node.viewId == null ? "" : node.viewId));
                    writer.println("  text: " + (node.text == null ? "" : node.text.replace("\n", "\\n")));
                    writer.println();
                }
            }
        } catch (IOException e) {
            LogUtils.e(getLogTag(), "write manifest failed", e);
        }
        if (nodes == null) {
            return;
        }
        int saved = 0;
        for (int i = 0; i < nodes.size(); i++) {
            Rect bounds = nodes.get(i).bounds;
            // Bounds are clamped to the screenshot. Example on a 1080x2400 image: bounds
            // (-10,100,1200,300) become left 0 and right 1080, a 1080x200 crop; a node wholly off
            // screen gets a non-positive width or height and is skipped.
            int left = Math.max(0, bounds.left);
            int top = Math.max(0, bounds.top);
            int right = Math.min(width, bounds.right);
            int bottom = Math.min(height, bounds.bottom);
            int cropWidth = right - left;
            int cropHeight = bottom - top;
            if (cropWidth > 0 && cropHeight > 0) {
                // The name uses the unclamped bounds, as they are listed in the manifest.
                String name = "node_" + i + "_" + bounds.left + "_" + bounds.top + "_" + bounds.right + "_" + bounds.bottom + ".png";
                saveDebugBitmap(Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight), new File(dir, name));
                saved++;
            }
        }
        LogUtils.d(getLogTag(), "saveNodeImagesForDebug done saved=" + saved);
    }

    /**
     * Writes a full-quality PNG; the stream is closed in finally even when compress or flush
     * throws an I/O error.
     */
    public final void saveDebugBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            LogUtils.e(getLogTag(), "save " + file.getName() + " failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final void hideFullScreenWindow() {
        mainHandler.post(() -> {
            if (fullScreenWindow != null && fullScreenWindow.isAttached()) {
                fullScreenWindow.removeFromWindow();
            }
        });
    }

    /**
     * Already recycled bitmaps are skipped and both fields are nulled, so repeated calls do
     * nothing more.
     */
    public final synchronized void recycleBitmaps() {
        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
            screenshotBitmap.recycle();
        }
        screenshotBitmap = null;
        if (translatedBitmap != null && !translatedBitmap.isRecycled()) {
            translatedBitmap.recycle();
        }
        translatedBitmap = null;
    }

    /**
     * Tap OCR uses a 1024 px cap and maps the touch point into the scaled image. Example: a
     * 1080x2400 capture scales by about 0.4267 to about 461x1024, so a touch at (540,1200) becomes
     * about (230,512).
     */
    public final void startTapOcr(ScreenTranslationAccessibilityService service, int touchX, int touchY) {
        service.captureScreenshot(bitmap -> {
            if (bitmap == null) {
                LogUtils.w(getLogTag(), "doTapTransWithOcr captureScreenshot null");
                if (ballWindow != null) {
                    ballWindow.setLoading(false);
                }
                showToast(R.string.screen_translation_no_recognizable_content);
                return;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            final int maxDim = 1024;
            final Bitmap scaledBitmap = scaleDownTo(bitmap, maxDim);
            // The scale is taken from the widths only; because scaling is uniform, it matches the
            // height ratio up to rounding.
            float scale = scaledBitmap.getWidth() * 1.0f / w;
            int sx = Math.round(touchX * scale);
            int sy = Math.round(touchY * scale);
            LogUtils.d(getLogTag(), "doTapTransWithOcr orig=" + w + "x" + h
                    + " scaled=" + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight()
                    + " scale=" + scale + " sxy=(" + sx + "," + sy + ")");
            executor.execute(() -> {
                File file = saveBitmapToCache(scaledBitmap);
                // Only a scaled copy is recycled after saving; the captured bitmap itself is not
                // recycled here, and this screenshot is not stored in screenshotBitmap.
                if (scaledBitmap != bitmap) {
                    try {
                        scaledBitmap.recycle();
                    } catch (Exception ignored) {
                    }
                }
                if (file == null) {
                    LogUtils.w(getLogTag(), "doTapTransWithOcr saveBitmap failed");
                    mainHandler.post(() -> {
                        if (ballWindow != null) {
                            ballWindow.setLoading(false);
                        }
                        showToast(R.string.screen_translation_no_recognizable_content);
                    });
                    return;
                }
                // The scaled coordinates are passed on so they match the OCR line positions from
                // the saved file.
                mainHandler.post(() -> startTapOcrTranslation(file, sx, sy));
            });
        });
    }

    public final void startTapOcrTranslation(File file, int touchX, int touchY) {
        Language origLanguage = LanguagePrefs.getTapOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getTapTransLanguage(appContext);
        LogUtils.d(getLogTag(), "startTapOcrAndTrans file=" + file.getAbsolutePath()
                + " xy=(" + touchX + "," + touchY + ")");
        Translator.from(appContext).startOcrAndTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                origLanguage,
                transLanguage,
                file,
                false,
                true,
                (engError, step, sttResult, transResult, ttsResult, ocrResult) -> {
                    log("startTapOcrAndTrans ocr: " + ocrResult);
                    if (!EngError.ERR_NONE.equals(engError)) {
                        LogUtils.w(getLogTag(), "startTapOcrAndTrans error=" + engError);
                        // ERR_STOP_ALL passes silently; other errors clear loading and show the
                        // engine's message.
                        if (!EngError.ERR_STOP_ALL.equals(engError)) {
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                            showToast(engError.errorMsgRes);
                        }
                        return;
                    }
                    if (step == BaseEngine.STEP_OCR_TRANS_RESULT && ocrResult != null) {
                        List<String> transLines = ocrResult.lineTransResults;
                        List<String> origLines = ocrResult.lines;
                        List<List<Point>> positions = ocrResult.linePositions;
                        // Only indices present in all three lists are examined, so lists of
                        // different lengths never index past the shorter one.
                        int count = Math.min(Math.min(origLines.size(), transLines.size()), positions.size());
                        String matchedOrig = null;
                        String matchedTrans = null;
                        int bestArea = Integer.MAX_VALUE;
                        String nearestOrig = null;
                        String nearestTrans = null;
                        int nearestDist2 = Integer.MAX_VALUE;
                        // 优先取包含点击点的最小行，否则取中心最近的行
                        for (int i = 0; i < count; i++) {
                            List<Point> poly = positions.get(i);
                            Rect r = computeRect(poly);
                            if (r == null) {
                                continue;
                            }
                            String origLine = origLines.get(i);
                            String transLine = transLines.get(i);
                            if (r.contains(touchX, touchY)) {
                                int area = r.width() * r.height();
                                // Uses <= so that among containing lines of equal area the later
                                // one wins. Example: for a touch at (100,50), line A (0,0,400,100)
                                // with area 40000 and line B (80,40,160,70) with area 2400 both
                                // contain it, so B is chosen.
                                if (area <= bestArea) {
                                    bestArea = area;
                                    matchedOrig = origLine;
                                    matchedTrans = transLine;
                                }
                            }
                            int cx = r.centerX();
                            int cy = r.centerY();
                            int dx = cx - touchX;
                            int dy = cy - touchY;
                            int d2 = dx * dx + dy * dy;
                            // Nearest by squared centre distance, with strict < so the earlier
                            // line wins ties; this is tracked for every line, containing or not,
                            // and used only when no line contains the point.
                            if (d2 < nearestDist2) {
                                nearestDist2 = d2;
                                nearestOrig = origLine;
                                nearestTrans = transLine;
                            }
                        }
                        // The original and the translation each fall back to the nearest line when
                        // no containing line set them.
                        String resultOrig = matchedOrig != null ? matchedOrig : nearestOrig;
                        if (matchedTrans == null) {
                            matchedTrans = nearestTrans;
                        }
                        LogUtils.d(getLogTag(), "startTapOcrAndTrans hitContains=" + (matchedOrig != null)
                                + " fallbackNearest=" + (matchedOrig == null && nearestOrig != null)
                                + " totalLines=" + origLines.size());
                        // Only both texts empty counts as nothing found; otherwise the trimmed
                        // texts, with null turned into empty, go to the result window.
                        if (TextUtils.isEmpty(resultOrig) && TextUtils.isEmpty(matchedTrans)) {
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                            showToast(R.string.screen_translation_no_recognizable_content);
                            return;
                        }
                        if (ballWindow != null) {
                            ballWindow.setLoading(false);
                        }
                        showResultWindow(
                                resultOrig == null ? "" : resultOrig.trim(),
                                matchedTrans == null ? "" : matchedTrans.trim(),
                                origLanguage, transLanguage);
                    }
                });
    }

    /**
     * Translates a node's text directly, without OCR, using the tap language pair.
     */
    public final void startNodeTapTranslation(ScreenTranslationAccessibilityService.ScreenNode node, final ScreenTranslationAccessibilityService service) {
        Language origLanguage = LanguagePrefs.getTapOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getTapTransLanguage(appContext);
        LogUtils.d(getLogTag(), "startTrans orig=" + origLanguage + " trans=" + transLanguage + " textLen=" + node.text.length());

        Translator.from(appContext).startTrans(MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                origLanguage, transLanguage, false, false,
                node.text, (engError, step, sttResult, transResult, ttsResult, ocrResult) -> {
                    LogUtils.d(getLogTag(), "EngError:" + engError + ", " + BaseEngine.stepToString(step)
                            + ", stt:" + sttResult
                            + ", trans:" + transResult);
                    if (engError != EngError.ERR_NONE) {
                        LogUtils.d(getLogTag(), "onTranslateStatus error: " + engError.name());
                        if (!EngError.ERR_STOP_ALL.equals(engError)) {
                            showToast(engError.errorMsgRes);
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                        }
                    } else {
                        // Only the translation result step is handled, and it shows the engine's
                        // orig and result rather than the raw node text.
                        switch (step) {
                            case BaseEngine.STEP_TRANS_RESULT:
                                if (ballWindow != null) {
                                    ballWindow.setLoading(false);
                                }
                                showResultWindow(transResult.orig, transResult.result, origLanguage, transLanguage);
                                break;
                        }
                    }
                });
    }

    /**
     * The line endpoints are screen coordinates from the swipe overlay.
     */
    public final void startSwipeTranslation(int startX, int startY, int endX, int endY) {
        LogUtils.d(getLogTag(), "doSwipeTrans line=(" + startX + "," + startY + ")->(" + endX + "," + endY + ")");
        ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
        if (service == null) {
            LogUtils.w(getLogTag(), "doSwipeTrans service==null");
            showToast(R.string.screen_translation_accessibility_needed);
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
            return;
        }
        // 先尝试划线经过的节点文本，没有命中时走截屏OCR
        List<ScreenTranslationAccessibilityService.ScreenNode> nodes = service.findNodesByLine(startX, startY, endX, endY);
        if (nodes != null && !nodes.isEmpty()) {
            startNodeTranslation(nodes);
            return;
        }
        LogUtils.w(getLogTag(), "doSwipeTrans no node hit, fallback to ocr");
        startSwipeOcr(service, startX, startY, endX, endY);
    }

    /**
     * Same capture, 1024 px scaling and save as startTapOcr, but both endpoints are mapped, and
     * each failure in this method also restores the ball's opacity because the swipe overlay had
     * hidden it.
     */
    public final void startSwipeOcr(ScreenTranslationAccessibilityService service, int startX, int startY, int endX, int endY) {
        if (ballWindow != null) {
            ballWindow.setLoading(true);
        }
        service.captureScreenshot(bitmap -> {
            if (bitmap == null) {
                LogUtils.w(getLogTag(), "doSwipeTransWithOcr captureScreenshot null");
                if (ballWindow != null) {
                    ballWindow.setLoading(false);
                }
                showToast(R.string.screen_translation_no_recognizable_content);
                if (ballWindow != null) {
                    ballWindow.setAlpha(1.0f);
                }
                return;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            final int maxDim = 1024;
            final Bitmap scaledBitmap = scaleDownTo(bitmap, maxDim);
            // Example: a scale of 0.4267 maps a line (100,800)->(900,820) to about
            // (43,341)->(384,350).
            float scale = scaledBitmap.getWidth() * 1.0f / w;
            int sx1 = Math.round(startX * scale);
            int sy1 = Math.round(startY * scale);
            int sx2 = Math.round(endX * scale);
            int sy2 = Math.round(endY * scale);
            LogUtils.d(getLogTag(), "doSwipeTransWithOcr orig=" + w + "x" + h
                    + " scaled=" + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight()
                    + " scale=" + scale + " sline=(" + sx1 + "," + sy1 + ")->(" + sx2 + "," + sy2 + ")");
            executor.execute(() -> {
                File file = saveBitmapToCache(scaledBitmap);
                if (scaledBitmap != bitmap) {
                    try {
                        scaledBitmap.recycle();
                    } catch (Exception ignored) {
                    }
                }
                if (file == null) {
                    LogUtils.w(getLogTag(), "doSwipeTransWithOcr saveBitmap failed");
                    mainHandler.post(() -> {
                        if (ballWindow != null) {
                            ballWindow.setLoading(false);
                        }
                        showToast(R.string.screen_translation_no_recognizable_content);
                        if (ballWindow != null) {
                            ballWindow.setAlpha(1.0f);
                        }
                    });
                    return;
                }
                mainHandler.post(() -> startSwipeOcrTranslation(file, sx1, sy1, sx2, sy2));
            });
        });
    }

    public final void startSwipeOcrTranslation(File file, int startX, int startY, int endX, int endY) {
        Language origLanguage = LanguagePrefs.getTapOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getTapTransLanguage(appContext);
        LogUtils.d(getLogTag(), "startSwipeOcrAndTrans file=" + file.getAbsolutePath()
                + " line=(" + startX + "," + startY + ")->(" + endX + "," + endY + ")");
        Translator.from(appContext).startOcrAndTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                origLanguage,
                transLanguage,
                file,
                false,
                true,
                (engError, step, sttResult, transResult, ttsResult, ocrResult) -> {
                    if (!EngError.ERR_NONE.equals(engError)) {
                        LogUtils.w(getLogTag(), "startSwipeOcrAndTrans error=" + engError);
                        if (!EngError.ERR_STOP_ALL.equals(engError)) {
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                            showToast(engError.errorMsgRes);
                            if (ballWindow != null) {
                                ballWindow.setAlpha(1.0f);
                            }
                        }
                        return;
                    }
                    if (step == BaseEngine.STEP_OCR_TRANS_RESULT && ocrResult != null) {
                        List<String> transLines = ocrResult.lineTransResults;
                        List<String> origLines = ocrResult.lines;
                        List<List<Point>> positions = ocrResult.linePositions;
                        StringBuilder origText = new StringBuilder();
                        StringBuilder transText = new StringBuilder();
                        int count = Math.min(Math.min(origLines.size(), transLines.size()), positions.size());
                        int matchCount = 0;
                        // 拼接与划线相交的所有行
                        for (int i = 0; i < count; i++) {
                            List<Point> poly = positions.get(i);
                            Rect r = computeRect(poly);
                            if (r == null) {
                                continue;
                            }
                            // A line is kept when the scaled segment touches its bounding
                            // rectangle, as tested by the accessibility service's helper.
                            if (!ScreenTranslationAccessibilityService.isSegmentTouchingRect(startX, startY, endX, endY, r)) {
                                continue;
                            }
                            String origLine = origLines.get(i);
                            String transLine = transLines.get(i);
                            if (TextUtils.isEmpty(origLine) && TextUtils.isEmpty(transLine)) {
                                continue;
                            }
                            // Each builder gets a space only when it already has content, so lines
                            // Bonjour/Hello and Monde/World give "Bonjour Monde" and "Hello
                            // World".
                            if (origText.length() > 0) {
                                origText.append(' ');
                            }
                            if (transText.length() > 0) {
                                transText.append(' ');
                            }
                            origText.append(origLine == null ? "" : origLine.trim());
                            transText.append(transLine == null ? "" : transLine.trim());
                            matchCount++;
                        }
                        LogUtils.d(getLogTag(), "startSwipeOcrAndTrans hit=" + matchCount + " totalLines=" + origLines.size()
                                + " origLen=" + origText.length() + " transLen=" + transText.length());
                        // Success needs translated text; matched lines that have only original
                        // text still end in the no-content toast.
                        if (transText.length() == 0) {
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                            showToast(R.string.screen_translation_no_recognizable_content);
                            if (ballWindow != null) {
                                ballWindow.setAlpha(1.0f);
                            }
                            return;
                        }
                        if (ballWindow != null) {
                            ballWindow.setLoading(false);
                        }
                        showResultWindow(origText.toString(), transText.toString(), origLanguage, transLanguage);
                    }
                });
    }

    /**
     * 计算多边形的外接矩形，点数不足 4 个、含空点或面积为零时返回 null
     */
    public static Rect computeRect(List<Point> poly) {
        // Example: (10,20),(110,20),(110,60),(10,60) gives Rect(10,20,110,60); when null is
        // returned, the OCR callers skip that line.
        if (poly == null || poly.size() < 4) {
            return null;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point p : poly) {
            if (p == null) {
                return null;
            }
            if (p.x < minX) {
                minX = p.x;
            }
            if (p.y < minY) {
                minY = p.y;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }
        }
        if (minX >= maxX || minY >= maxY) {
            return null;
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    public final void startNodeTranslation(List<ScreenTranslationAccessibilityService.ScreenNode> nodes) {
        // Example: node texts "Hello ", "" and " world" become "Hello world"; blank nodes are
        // skipped, and trimming keeps single spaces between parts.
        StringBuilder text = new StringBuilder();
        for (ScreenTranslationAccessibilityService.ScreenNode node : nodes) {
            if (TextUtils.isEmpty(node.text)) {
                continue;
            }
            String nodeText = node.text.trim();
            if (nodeText.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(nodeText);
        }
        String combined = text.toString().trim();
        // All nodes blank means there is nothing to translate; the ball is restored because the
        // swipe overlay had hidden it.
        if (combined.isEmpty()) {
            LogUtils.w(getLogTag(), "doSwipeTransWithNodes combined text empty");
            showToast(R.string.screen_translation_no_recognizable_content);
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
            return;
        }
        // Loading starts only once there is text to send.
        if (ballWindow != null) {
            ballWindow.setLoading(true);
        }
        Language origLanguage = LanguagePrefs.getTapOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getTapTransLanguage(appContext);
        LogUtils.d(getLogTag(), "doSwipeTransWithNodes startTrans orig=" + origLanguage + " trans=" + transLanguage
                + " nodes=" + nodes.size()
                + " textLen=" + combined.length());
        Translator.from(appContext).startTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                origLanguage,
                transLanguage,
                false,
                false,
                combined,
                (engError, step, sttResult, transResult, ttsResult, ocrResult) -> {
                    LogUtils.d(getLogTag(), "doSwipeTransWithNodes EngError:" + engError + ", " + BaseEngine.stepToString(step)
                            + ", trans:" + transResult);
                    if (!EngError.ERR_NONE.equals(engError)) {
                        if (!EngError.ERR_STOP_ALL.equals(engError)) {
                            showToast(engError.errorMsgRes);
                            if (ballWindow != null) {
                                ballWindow.setLoading(false);
                            }
                        }
                    } else {
                        switch (step) {
                            case BaseEngine.STEP_TRANS_RESULT:
                                if (ballWindow != null) {
                                    ballWindow.setLoading(false);
                                }
                                showResultWindow(transResult.orig, transResult.result, origLanguage, transLanguage);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 显示设置窗口
     */
    public final void showTapSettingsWindow() {
        mainHandler.post(() -> {
            if (tapSettingsWindow == null) {
                tapSettingsWindow = new ScreenTranslationTapSettingsWindow(getWindowContext(), tapSettingsListener);
            }
            if (!tapSettingsWindow.isShowing()) {
                tapSettingsWindow.show();
            }
            // The ball stays hidden while the settings panel is open; tapSettingsListener restores
            // it on close or on a language tap.
            if (ballWindow != null) {
                ballWindow.setAlpha(0f);
            }
        });
    }

    /**
     * 隐藏设置窗口
     */
    public final void hideTapSettingsWindow() {
        mainHandler.post(() -> {
            if (tapSettingsWindow != null && tapSettingsWindow.isShowing()) {
                tapSettingsWindow.hide();
            }
        });
    }

    public final void showSwipeOverlayWindow() {
        mainHandler.post(() -> {
            // A swipe overlay is shown only while translation is on.
            if (!active) {
                return;
            }
            if (swipeOverlayWindow == null) {
                swipeOverlayWindow = new ScreenTranslationSwipeOverlayWindow(getWindowContext(), swipeListener);
            }
            if (!swipeOverlayWindow.isShowing()) {
                swipeOverlayWindow.show();
            }
            // The ball is hidden during the swipe; ScreenTranslationSwipeListener restores it on
            // cancel, and the swipe failure paths restore it too.
            if (ballWindow != null) {
                ballWindow.setAlpha(0f);
            }
        });
    }

    public final void hideSwipeOverlay() {
        mainHandler.post(() -> {
            if (swipeOverlayWindow != null && swipeOverlayWindow.isShowing()) {
                swipeOverlayWindow.hide();
            }
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
        });
    }

    public final void showToast(int resId) {
        mainHandler.post(() -> {
            if (toastWindow == null) {
                toastWindow = new ScreenTranslationToastWindow(getWindowContext());
            }
            // The string is resolved from the application resources on the main thread when the
            // toast is shown.
            toastWindow.showText(appContext.getString(resId));
        });
    }

    public final void hideToastWindow() {
        mainHandler.post(() -> {
            if (toastWindow != null && toastWindow.isShowing()) {
                toastWindow.hide();
            }
        });
    }

    public final ScreenTranslationTapSettingsWindow.TapSettingsListener tapSettingsListener = new ScreenTranslationTapSettingsWindow.TapSettingsListener() {
        @Override
        public void onLanguageTap(boolean isSource) {
            // 隐藏设置窗口并打开屏幕翻译设置页
            hideTapSettingsWindow();
            // The ball is restored before the app moves to the settings page.
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
            ScreenTranslationSettingsActivity.startSelf(appContext);
        }

        @Override
        public void onBack() {
            hideTapSettingsWindow();
            // Back returns to the menu, which keeps the ball hidden.
            showMenuWindow();
        }

        @Override
        public void onClose() {
            hideTapSettingsWindow();
            if (ballWindow != null) {
                ballWindow.setAlpha(1.0f);
            }
        }
    };

    // 显示翻译结果窗口
    public final void showResultWindow(String origText, String transText, Language origLanguage, Language transLanguage) {
        mainHandler.post(() -> {
            if (resultWindow == null) {
                // The dismiss callback is supplied only when the window is first created; later
                // calls update the languages and text on the same window.
                resultWindow = new ScreenTranslationResultWindow(getWindowContext(), origLanguage, transLanguage, () -> {
                    // 结果窗口关闭时，恢复悬浮球显示
                    if (ballWindow != null) {
                        ballWindow.setAlpha(1.0f);
                    }
                });
            } else {
                resultWindow.setLanguages(origLanguage, transLanguage);
            }

            resultWindow.setTexts(origText, transText);
            if (!resultWindow.isShowing()) {
                resultWindow.show();
            }

            // 隐藏悬浮球
            if (ballWindow != null) {
                // The ball stays hidden while a result is shown; the dismiss callback or
                // hideResult brings it back.
                ballWindow.setAlpha(0f);
            }
        });
    }

    public final void hideResultWindow() {
        mainHandler.post(() -> {
            if (resultWindow != null && resultWindow.isShowing()) {
                resultWindow.hide();
            }
        });
    }

    public void hideResult() {
        hideResultWindow();
        // Unlike hideResultWindow, this restores the ball at once rather than in a posted task.
        if (ballWindow != null) {
            ballWindow.setAlpha(1.0f);
        }
    }

    public final void hideBallWindow() {
        mainHandler.post(() -> {
            if (ballWindow != null) {
                if (ballWindow.isAttached()) {
                    ballWindow.removeFromWindow();
                }
            }
        });
    }

    public final void hideBall() {
        // Fades instead of removing, so the ball stays attached; the settings broadcast uses this.
        if (ballWindow != null) {
            ballWindow.fadeToIdle();
        }
    }

    /**
     * 优先使用无障碍服务作为悬浮窗宿主上下文，服务不可用时退回 Application Context。
     */
    public final Context getWindowContext() {
        ScreenTranslationAccessibilityService service = ScreenTranslationAccessibilityService.getInstance();
        if (service != null) {
            // Caching here keeps onAccessibilityServiceReady from resetting windows that were just
            // built with this same service.
            accessibilityService = service;
            return service;
        }
        LogUtils.w(getLogTag(), "getWindowContext service==null, fallback to appContext");
        return appContext;
    }

    // ---------- 语音翻译 ----------

    public final void startVoiceTranslation() {
        if (ballWindow != null) {
            ballWindow.setVoiceAnimating(true);
            ballWindow.setAlpha(1f);
        }
        int voiceRecordSource = LanguagePrefs.getVoiceSource(appContext);
        LogUtils.d(getLogTag(), "doVoiceTrans source=" + voiceRecordSource);
        // 0：通过 MediaProjection 录制系统音频，其它：麦克风
        if (voiceRecordSource == 0) {
            // Without a projection the permission activity is launched, and its answer continues
            // the flow in onMediaProjectionResult; while that request is open, further voice taps
            // return here.
            if (mediaProjection == null) {
                if (projectionPending) {
                    LogUtils.d(getLogTag(), "doVoiceTrans projection pending, skip");
                    return;
                }
                LogUtils.d(getLogTag(), "doVoiceTrans ScreenTranslationVoiceProjectionActivity.startSelf");
                projectionPending = true;
                ScreenTranslationVoiceProjectionActivity.startSelf(appContext);
            } else {
                LogUtils.d(getLogTag(), "doVoiceTrans startVoiceTransWithMediaProjection");
                startVoiceWithProjection();
            }
        } else {
            LogUtils.d(getLogTag(), "doVoiceTrans use mic");
            Language origLanguage = LanguagePrefs.getVoiceOrigLanguage(appContext);
            Language transLanguage = LanguagePrefs.getVoiceTransLanguage(appContext);
            // Microphone path: it passes null where startVoiceWithProjection passes
            // mediaProjection.
            Translator.from(appContext).startRecordAndTrans(
                    MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                    new Language[]{origLanguage, transLanguage},
                    transLanguage,
                    null,
                    translateCallback,
                    SttEngine.Mode.HUMAN_CONTROL,
                    true,
                    null
            );
            // Any earlier timer is removed first, so only one 60000 ms (60 s) stop timer is
            // pending.
            mainHandler.removeCallbacks(voiceTimeoutRunnable);
            mainHandler.postDelayed(voiceTimeoutRunnable, 60000);
        }
    }

    public void onMediaProjectionResult(int resultCode, Intent data) {
        mainHandler.post(() -> {
            // Cleared first so that a cancel or an error allows a new permission request on the
            // next tap.
            projectionPending = false;
            if (resultCode != Activity.RESULT_OK || data == null) {
                LogUtils.w(getLogTag(), "onMediaProjectionResult canceled");
                voiceTimeoutRunnable.run();
                return;
            }
            // The grant is stored before binding because onServiceConnected reads it through
            // acquireAndStartProjection.
            this.resultCode = resultCode;
            this.resultData = data;
            // 服务还没绑定时先绑定，绑定后在 onServiceConnected 里获取 projection
            if (voiceService == null) {
                LogUtils.d(getLogTag(), "onMediaProjectionResult bindService");
                Intent intent = new Intent(appContext, ScreenTranslationVoiceProjectionService.class);
                appContext.bindService(intent, voiceServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                return;
            }
            acquireAndStartProjection();
        });
    }

    public final void acquireAndStartProjection() {
        try {
            MediaProjectionManager mpm = (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mpm == null) {
                LogUtils.w(getLogTag(), "acquireAndStart mpm==null");
                voiceTimeoutRunnable.run();
                return;
            }
            // Only one projection is held; the old one is stopped before a new one is made from
            // the stored grant.
            if (mediaProjection != null) {
                try {
                    LogUtils.w(getLogTag(), "acquireAndStart stop prev");
                    mediaProjection.stop();
                } catch (Exception ignored) {
                }
            }
            // The result may be null, and startVoiceWithProjection then runs the stop routine.
            mediaProjection = mpm.getMediaProjection(resultCode, resultData);
            if (mediaProjection != null) {
                // The stop callback runs on the main handler and clears mediaProjection.
                mediaProjection.registerCallback(new ScreenTranslationProjectionCallback(this), mainHandler);
            }
            LogUtils.d(getLogTag(), "acquireAndStart projectionReady=" + (mediaProjection != null));
            startVoiceWithProjection();
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "acquireAndStart failed", e);
            voiceTimeoutRunnable.run();
        }
    }

    /**
     * Shared stop routine for the timer, a tap on the animating ball, a cancelled permission and
     * engine errors; removing itself first cancels any pending timer when it is run directly.
     */
    public Runnable voiceTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(voiceTimeoutRunnable);
            Translator.from(appContext).stopListening();
            if (ballWindow != null) {
                ballWindow.setVoiceAnimating(false);
            }
        }
    };

    public final void startVoiceWithProjection() {
        if (mediaProjection == null) {
            LogUtils.w(getLogTag(), "startVoiceTransWithMediaProjection no projection");
            voiceTimeoutRunnable.run();
            return;
        }
        Language origLanguage = LanguagePrefs.getVoiceOrigLanguage(appContext);
        Language transLanguage = LanguagePrefs.getVoiceTransLanguage(appContext);
        LogUtils.d(getLogTag(), "startVoiceTransWithMediaProjection " + origLanguage + " -> " + transLanguage);
        Translator.from(appContext).startRecordAndTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                new Language[]{origLanguage, transLanguage},
                transLanguage,
                null,
                translateCallback,
                SttEngine.Mode.HUMAN_CONTROL,
                true,
                mediaProjection
        );
        mainHandler.removeCallbacks(voiceTimeoutRunnable);
        mainHandler.postDelayed(voiceTimeoutRunnable, 60000);
    }

    /**
     * Full voice teardown: it stops the projection, clears the grant and pending flag, unbinds
     * only when a binder is held, then stops the service. Each step swallows its exception so the
     * rest still runs.
     */
    public final void releaseProjection() {
        if (mediaProjection != null) {
            try {
                mediaProjection.stop();
            } catch (Exception ignored) {
            }
            mediaProjection = null;
        }
        resultCode = 0;
        resultData = null;
        projectionPending = false;
        if (voiceService != null) {
            try {
                appContext.unbindService(voiceServiceConnection);
            } catch (Exception ignored) {
            }
            voiceService = null;
        }
        try {
            Intent stopIntent = new Intent(appContext, ScreenTranslationVoiceProjectionService.class);
            appContext.stopService(stopIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by the microphone and projection paths; its two builders keep the text of one
     * recording session.
     */
    public final Translator.OnTranslateCallback translateCallback = new Translator.OnTranslateCallback() {

        private StringBuilder origText = new StringBuilder();
        private StringBuilder transText = new StringBuilder();

        @Override
        public void onTranslateStatus(EngError engError, int step, SttResult sttResult, TransResult transResult, TtsResult ttsResult, OcrResult ocrResult) {
            if (step != BaseEngine.STEP_STT_VOLUME) {
                log("EngError:" + engError + ", " + BaseEngine.stepToString(step) + ", stt:" + sttResult + ", trans:" + transResult);
            }
            if (engError == EngError.ERR_NONE) {
                // A new recording resets the buffers, so text from the previous session is not
                // repeated.
                if (step == BaseEngine.STEP_STT_START) {
                    origText = new StringBuilder();
                    transText = new StringBuilder();
                } else if (step == BaseEngine.STEP_TRANS_RESULT) {
                    // Only final segments are kept, appended with no separator, for example "ab"
                    // then "cd" gives "abcd".
                    if (transResult.isFinal) {
                        this.origText.append(transResult.orig);
                        this.transText.append(transResult.result);
                    }
                } else if (step == BaseEngine.STEP_ALL_DONE) {
                    // A result window opens only when both the original and the translation are
                    // non-empty, and the languages are read again at this point.
                    if (origText.length() > 0 && transText.length() > 0) {
                        showResultWindow(origText.toString(), transText.toString(),
                                LanguagePrefs.getVoiceOrigLanguage(appContext), LanguagePrefs.getVoiceTransLanguage(appContext));
                    }
                    mainHandler.removeCallbacks(voiceTimeoutRunnable);
                    if (ballWindow != null) {
                        ballWindow.setVoiceAnimating(false);
                    }
                } else if (step == 10060) {
                    mainHandler.removeCallbacks(voiceTimeoutRunnable);
                    if (ballWindow != null) {
                        ballWindow.setVoiceAnimating(false);
                    }
                }
            } else if (engError != EngError.ERR_STOP_ALL) {
                mainHandler.removeCallbacks(voiceTimeoutRunnable);
                voiceTimeoutRunnable.run();
            }
        }
    };
}
