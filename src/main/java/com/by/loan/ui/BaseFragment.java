/*
 * Fragment counterpart of BaseActivity. onCreateView inflates getLayoutId() and binds ButterKnife,
 * keeping the Unbinder that onDestroyView releases together with any RxBus subscription.
 * onViewCreated is abstract, so each subclass does its setup after its view exists. The loading
 * dialog is created lazily from the fragment's context and shown or dismissed only while the
 * fragment is visible or added.
 */
package com.by.loan.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.by.loan.R;
import com.by.loan.net.RxBus;
import com.by.loan.ui.widget.dialog.LoadingDialog;

/** 所有Fragment的基类 */
public abstract class BaseFragment extends Fragment implements
        RxBus.EventListener {
    /**
     * Null when the layout id is NO_LAYOUT_ID, since nothing is bound then; onDestroyView checks
     * for this.
     */
    private Unbinder unbinder;
    private io.reactivex.disposables.Disposable subscription;
    private LoadingDialog loadingDialog;

    /**
     * Redeclared abstract so every subclass must provide its view setup.
     */
    @Override
    public abstract void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    /** 返回布局 ID，若为 {@link BaseActivity#NO_LAYOUT_ID} 则不设置布局 */
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        int layoutId = getLayoutId();
        // With NO_LAYOUT_ID the fragment returns no view and skips binding.
        if (layoutId == BaseActivity.NO_LAYOUT_ID) {
            view = null;
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(layoutId, container, false);
            unbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    /** 解除视图绑定并取消事件订阅 */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        RxBus.getInstance().unsubscribe(subscription);
    }

    protected final Toolbar findToolbar(View view) {
        return ButterKnife.findById(view, R.id.tool_bar);
    }

    /**
     * Same contract as subscribeEvents in BaseActivity, but the subscription ends in onDestroyView instead of
     * onDestroy.
     */
    protected final void subscribeEvents() {
        subscription = RxBus.getInstance().subscribe(this);
    }

    @Override
    public void onEvent(int type, Object data) {

    }

    public void hideLoading() {
        // Dismiss only runs while the fragment is attached to an activity.
        if (isAdded()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        // The dialog is created even when hidden, but shown only while the fragment is visible.
        if (isVisible()) {
            loadingDialog.show();
        }
    }

    /**
     * Requires an attached fragment, since getActivity() returns null after detach.
     */
    public void finishActivity() {
        getActivity().finish();
    }

    /** 重建宿主Activity的选项菜单 */
    protected void refreshOptionsMenu() {
        // Same precondition: the fragment must be attached.
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void popBackStackSafely() {
        FragmentActivity activity = getActivity();
        // Does nothing when getActivity() returns null.
        if (activity != null) {
            activity.getLastCustomNonConfigurationInstance();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        // super.setArguments is skipped whenever isAdded() returns true.
        if (!isAdded()) {
            super.setArguments(args);
        }
    }
}
