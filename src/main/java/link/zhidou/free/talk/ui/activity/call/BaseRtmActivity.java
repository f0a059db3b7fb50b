package link.zhidou.free.talk.ui.activity.call;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import link.zhidou.free.talk.base.BasePipActivity;
import link.zhidou.free.talk.utils.CallManager;

/**
 * Base of the call screens: makes sure the RTM session (login and subscription of the own room,
 * through CallManager) is running while a call screen is open.
 */
public abstract class BaseRtmActivity extends BasePipActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CallManager.getInstance().isLoggedIn()) {
            CallManager.getInstance().startCallLogin();
        }
    }

    /**
     * Called when the records of the screen are cleared; subclasses empty their lists.
     */
    public void onClearRecord() {
    }

    /**
     * Stops a running animation and shows its first frame.
     */
    public void stopDrawable(AnimationDrawable drawable) {
        if (drawable != null) {
            drawable.stop();
            drawable.selectDrawable(0);
        }
    }
}
