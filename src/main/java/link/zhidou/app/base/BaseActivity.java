/*
 * Base for the app's screens: it runs the setup hooks in a fixed order, ties Rx work to the
 * screen's lifetime, and routes permission requests through the IPermission helpers so that
 * results land in that interface's callbacks. Subclasses override getContentView and whichever
 * hooks they need.
 */
package link.zhidou.app.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewbinding.ViewBinding;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * Base screen: onCreate sets the view of getContentView, then runs initView, initListener and
 * initData; onDestroy runs release and disposes the work added with addDisposable. Runtime
 * permissions go through checkAndRequestPermissions.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity implements IActivity, IPermission, IDefaultLogTool {
    protected T mBinding;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Permissions of the request in flight, set just before the system is asked. Results are
     * reported against this list, and because it starts empty, a result that arrives before any
     * request reports nothing.
     */
    private String[] mRequestedPermissions = new String[0];

    /**
     * The content of this screen.
     */
    public abstract View getContentView();

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /**
     * Frees what the screen holds; called once from onDestroy.
     */
    public void release() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initView, so views found or bound there already exist.
        setContentView(getContentView());
        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // release runs before the disposables are cleared, so it can still see work that is
        // running.
        release();
        mDisposables.clear();
        super.onDestroy();
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Colours the status bar; lightStatusBar asks for dark status bar icons.
     */
    public void coloredStatus(@ColorInt int color, boolean lightStatusBar) {
        getWindow().setStatusBarColor(color);
        // The light status bar flag exists from API 23; below that, only the colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only that one flag is switched; the other system UI flags stay as they were.
            decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onFragmentCall(int type, Object obj) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean checkAndRequestPermissions(String... permissions) {
        if (hasPermissions(permissions)) {
            return true;
        }
        IPermission.showRationaleThenRequest(this, permissions, () -> {
            // Runs only after the rationale is accepted, or at once when there is none.
            mRequestedPermissions = permissions;
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        });
        // Also false while the rationale dialog is up; the outcome comes later through the
        // callbacks.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            IPermission.dispatchResult(this, mRequestedPermissions, permissions, grantResults);
        }
    }
}
