package link.zhidou.free.talk.ui.activity;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import link.zhidou.free.talk.base.BaseActivity;

/**
 * The launcher: opens the home screen (which sends the user on to connecting while the device is
 * not logged in) and closes. Opened from a notification while the app runs, it only closes.
 */
public class SplashActivity extends BaseActivity<ViewBinding> {

    @Override
    public View getContentView() {
        return new View(this);
    }

    @Override
    public void initData() {
        if (isTaskRoot()) {
            MainActivity.startSelf(this);
        }
        finish();
    }
}
