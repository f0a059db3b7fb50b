/*
 * Reacts to the system ending the MediaProjection registered in acquireAndStartProjection by
 * clearing the controller's reference in a task posted to its main handler.
 */
package link.zhidou.free.talk.screentranslation;

import android.media.projection.MediaProjection;

import link.zhidou.zdlibrary.log.LogUtils;

public class ScreenTranslationProjectionCallback extends MediaProjection.Callback {
    private final ScreenTranslationController controller;
    public ScreenTranslationProjectionCallback(final ScreenTranslationController controller) {
        this.controller = controller;
    }
    @Override
    public void onStop() {
        controller.mainHandler.post(() -> {
            LogUtils.d(controller.getLogTag(), "MediaProjection.Callback onStop");
            // 系统停止投屏时只清空持有的引用，下次语音翻译时会重新申请
            controller.mediaProjection = null;
        });
    }
}
