/*
 * Turns each menu action into controller calls. Every action first closes the menu. The
 * translation actions then require a logged-in device, and tap, swipe and full-screen also require
 * the accessibility service, before they open their window or start work.
 */
package link.zhidou.free.talk.screentranslation;

import link.zhidou.zdlibrary.log.LogUtils;

public class ScreenTranslationMenuListener implements ScreenTranslationMenuWindow.MenuListener {

    private final ScreenTranslationController controller;
    public ScreenTranslationMenuListener(final ScreenTranslationController controller) {
        this.controller = controller;
    }

    @Override
    public void onOutsideTouch() {
        controller.hideMenuWindow();
    }

    @Override
    public void onTapTrans() {
        controller.hideMenuWindow();
        if (!controller.ensureDeviceConnected()) {
            return;
        }
        if (!controller.ensureAccessibility()) {
            return;
        }
        controller.showTapSettingsWindow();
    }

    @Override
    public void onVoiceTrans() {
        controller.hideMenuWindow();
        if (!controller.ensureDeviceConnected()) {
            return;
        }
        // alwaysAllowed returns true, so voice never stops at this check.
        if (!controller.alwaysAllowed()) {
            return;
        }
        controller.startVoiceTranslation();
    }

    @Override
    public void onSettings() {
        controller.hideMenuWindow();
        ScreenTranslationSettingsActivity.startSelf(controller.appContext);
    }

    @Override
    public void onSwipeTrans() {
        LogUtils.d(controller.getLogTag(), "onSwipeTrans clicked");
        controller.hideMenuWindow();
        if (!controller.ensureDeviceConnected()) {
            return;
        }
        if (!controller.ensureAccessibility()) {
            return;
        }
        // The delay lets the menu removal posted by hideMenuWindow run first; the full-screen
        // action below waits 150 ms, so its screenshot is requested after the menu is detached.
        controller.mainHandler.postDelayed(controller::showSwipeOverlayWindow, 80);
    }

    @Override
    public void onFullScreenTrans() {
        LogUtils.d(controller.getLogTag(), "onFullScreenTrans clicked");
        controller.hideMenuWindow();
        if (!controller.ensureDeviceConnected()) {
            return;
        }
        if (!controller.ensureAccessibility()) {
            return;
        }
        controller.mainHandler.postDelayed(controller::startFullScreenTranslation, 150);
    }

    @Override
    public void onClose() {
        controller.hideMenuWindow();
    }
}
