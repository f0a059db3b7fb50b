/*
 * Hosts a call fragment full-screen in a single container and ties its selected state to this
 * activity's visibility. startSelf passes the video flag in the intent, and initView either reuses
 * the fragment the FragmentManager already holds or creates one from that flag. onResume reports
 * the fragment as selected and onPause reports it as deselected.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.databinding.ActivityFragmentContainerBinding;

import app.belreria.CallHomeFragment;

public class LyCallTransActivity extends BaseActivity<ActivityFragmentContainerBinding> {

    public static final String EXTRA_IS_VIDEO = "is_video";

    public CallHomeFragment fragment;

    public static void startSelf(Context context, boolean isVideo) {
        Intent intent = new Intent(context, LyCallTransActivity.class);
        intent.putExtra(EXTRA_IS_VIDEO, isVideo);
        context.startActivity(intent);
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        mBinding = ActivityFragmentContainerBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initView() {
        // After recreation the FragmentManager has already put the old fragment back in
        // fragContainer, so it is reused rather than a second copy being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof CallHomeFragment) {
            fragment = (CallHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        } else {
            // With no intent this is false; with an intent that lacks the extra it defaults to
            // true, so a video call.
            boolean isVideo = getIntent() != null && getIntent().getBooleanExtra(EXTRA_IS_VIDEO, true);
            fragment = CallHomeFragment.newInstance(isVideo, true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragContainer, fragment).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // fragment is set in initView, so the null check only matters if a lifecycle callback runs
        // before that.
        if (fragment != null) {
            fragment.onSelectStateChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.onSelectStateChanged(true);
        }
    }

}
