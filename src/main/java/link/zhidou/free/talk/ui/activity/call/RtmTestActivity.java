package link.zhidou.free.talk.ui.activity.call;

import android.content.Context;

import link.zhidou.video.call.utils.SPUtils;

/**
 * Joins a call by room number with the last call type chosen.
 */
public class RtmTestActivity extends JoinCallActivity {

    public static void startSelf(Context context) {
        startSelf(context, SPUtils.isVideoType(context));
    }
}
