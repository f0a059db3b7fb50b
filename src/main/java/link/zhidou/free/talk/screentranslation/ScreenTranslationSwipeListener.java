/*
 * Receives the end of a swipe from the overlay and hands the line's endpoints to the controller.
 * Both callbacks hide the overlay through the main handler. A cancelled swipe also restores the
 * ball, while a finished one leaves it hidden for the controller's swipe paths to restore.
 */
package link.zhidou.free.talk.screentranslation;

public class ScreenTranslationSwipeListener implements ScreenTranslationSwipeOverlayWindow.SwipeListener {

    private final ScreenTranslationController controller;

    public ScreenTranslationSwipeListener(final ScreenTranslationController controller) {
        this.controller = controller;
    }


    @Override
    public void onSwipeCancelled() {
        controller.mainHandler.post(() -> {
            if (controller.swipeOverlayWindow != null && controller.swipeOverlayWindow.isShowing()) {
                controller.swipeOverlayWindow.hide();
            }
            if (controller.ballWindow != null) {
                controller.ballWindow.setAlpha(1.0f);
            }
        });
    }

    @Override
    public void onSwipeEnded(int startX, int startY, int endX, int endY) {
        controller.mainHandler.post(() -> {
            if (controller.swipeOverlayWindow != null && controller.swipeOverlayWindow.isShowing()) {
                controller.swipeOverlayWindow.hide();
            }
        });
        // The endpoints are passed as received; startSwipeOcr rescales them when the controller
        // falls back to a screenshot.
        controller.startSwipeTranslation(startX, startY, endX, endY);
    }
}
