package link.zhidou.free.talk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import link.zhidou.app.base.IPermission;
import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * Base of the home tabs. The view comes from getContentView (by default the binding T inflated),
 * then initView, initListener and initData run; release runs when the view is destroyed. The host
 * tells the tab when it is selected, when the locale or the device channel changes, and hands it
 * key events.
 */
public abstract class BaseHomeFragment<T extends ViewBinding> extends Fragment implements IPermission, IDefaultLogTool {
    protected T mBinding;
    protected boolean mIsSelected;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private String[] mRequestedPermissions = new String[0];

    /**
     * Inflates the binding class this fragment is declared with and returns its root.
     */
    @SuppressWarnings("unchecked")
    public View getContentView(LayoutInflater inflater) {
        Type type = getClass().getGenericSuperclass();
        try {
            Class<T> cls = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            mBinding = (T) cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, null, false);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate the binding of " + getClass().getName(), e);
        }
        return mBinding.getRoot();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getContentView(inflater);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    public void initView(View root) {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /**
     * Frees what the view holds and disposes the work added with addDisposable.
     */
    public void release() {
        mDisposables.clear();
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * The host selected (true) or left (false) this tab.
     */
    public void onSelectStateChanged(boolean selected) {
        mIsSelected = selected;
    }

    public void onLocaleChanged() {
    }

    public void onTokenChannelChanged() {
    }

    /**
     * True while the tab must not be left (e.g. recording).
     */
    public boolean isBusy() {
        return false;
    }

    /**
     * A key event of the host; true if the tab consumed it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean checkAndRequestPermissions(String... permissions) {
        if (hasPermissions(permissions)) {
            return true;
        }
        if (getActivity() == null) {
            return false;
        }
        IPermission.showRationaleThenRequest(this, permissions, () -> {
            mRequestedPermissions = permissions;
            requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        });
        return false;
    }

    /**
     * The rationale texts and dialog are those of the host screen.
     */
    @Override
    public RationaleMsg[] getRationaleMsg(String... permissions) {
        return getActivity() instanceof IPermission ? ((IPermission) getActivity()).getRationaleMsg(permissions) : null;
    }

    @Override
    public Dialog createRationaleDialog(Activity activity, String title, String message,
                                        DialogInterface.OnClickListener okOnClickListener,
                                        DialogInterface.OnClickListener cancelOnClickListener) {
        return getActivity() instanceof IPermission
                ? ((IPermission) getActivity()).createRationaleDialog(activity, title, message, okOnClickListener, cancelOnClickListener)
                : IPermission.super.createRationaleDialog(activity, title, message, okOnClickListener, cancelOnClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            IPermission.dispatchResult(this, mRequestedPermissions, permissions, grantResults);
        }
    }
}
