/*
 * Shows a HomeBelreRiaFragment full-screen in one container, reusing the restored instance after
 * recreation or adding a new one from newInstance(true). It tells the fragment it is selected
 * once, on the first onResume of this activity instance. It tells the fragment it is deselected in
 * onDestroy, so pausing and resuming in between send nothing.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.databinding.ActivityFragmentContainerBinding;

import app.belreria.HomeBelreRiaFragment;

public class LyCrossAppTransActivity extends BaseActivity<ActivityFragmentContainerBinding> {

    public HomeBelreRiaFragment fragment;
    /**
     * Set on the first resume and never cleared, so later resumes of the same instance skip the
     * notification; a recreated activity starts again at false.
     */
    public boolean selectStateSent = false;

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, LyCrossAppTransActivity.class);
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
        // A restored fragment already sits in fragContainer after recreation, so adding another
        // would place two in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof HomeBelreRiaFragment) {
            fragment = (HomeBelreRiaFragment) getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        } else {
            fragment = HomeBelreRiaFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragContainer, fragment).commit();
        }
    }

    /**
     * The deselect call comes after super.onDestroy, and only when initView assigned a fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment != null) {
            fragment.onSelectStateChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify the fragment only on the first resume
        if (fragment != null && !selectStateSent) {
            selectStateSent = true;
            fragment.onSelectStateChanged(true);
        }
    }

}
