/*
 * Links MyLoanDetailActivity's view fields to the views under a root, and routes clicks on go,
 * to_finish, to_nopass and to_repay to the activity's onClick. It keeps its own references to the
 * clickable views so unbind can remove their listeners after clearing the fields. unbind may run
 * only once.
 */
package com.by.loan.ui.center;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class MyLoanDetailActivity_ViewBinding implements Unbinder {
    private MyLoanDetailActivity target;

    /**
     * Held only so unbind can detach their listeners. to_nopass and to_repay have no field in the
     * activity.
     */
    private View goView;
    private View finishView;
    private View noPassView;
    private View repayView;

    @UiThread
    public MyLoanDetailActivity_ViewBinding(MyLoanDetailActivity target) {
        // With no explicit root, the lookup runs in the window's decor view, so the content layout
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyLoanDetailActivity_ViewBinding(final MyLoanDetailActivity target, View source) {
        this.target = target;
        target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoView'", ImageView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mMoneyView = Utils.findRequiredViewAsType(source, R.id.loan_money, "field 'mMoneyView'", TextView.class);
        target.mRepayTimeView = Utils.findRequiredViewAsType(source, R.id.repay_time, "field 'mRepayTimeView'", TextView.class);
        target.mLoanTimeView = Utils.findRequiredViewAsType(source, R.id.loan_time, "field 'mLoanTimeView'", TextView.class);
        target.mRepayMoneyView = Utils.findRequiredViewAsType(source, R.id.repay_money, "field 'mRepayMoneyView'", TextView.class);
        target.mRepayTimesView = Utils.findRequiredViewAsType(source, R.id.repay_times, "field 'mRepayTimesView'", TextView.class);
        // go is both a field and a click target, so it is fetched once as a plain view, cast to
        // TextView for the field, and given the listener.
        View view = Utils.findRequiredView(source, R.id.go, "field 'btnGo' and method 'onClick'");
        target.btnGo = Utils.castView(view, R.id.go, "field 'btnGo'", TextView.class);
        goView = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // released, so a quick double tap opens one dialog or web screen, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeView'", TextView.class);
        target.mLayoutView = Utils.findRequiredView(source, R.id.loan_layout, "field 'mLayoutView'");
        view = Utils.findRequiredView(source, R.id.to_finish, "field 'mFinishBtnView' and method 'onClick'");
        target.mFinishBtnView = view;
        finishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mFinishLogoView = Utils.findRequiredViewAsType(source, R.id.loan_finish, "field 'mFinishLogoView'", ImageView.class);
        target.mBtnLayoutView = Utils.findRequiredView(source, R.id.loan_btn_layout, "field 'mBtnLayoutView'");
        // to_nopass and to_repay are click targets only; the activity holds no field for them.
        view = Utils.findRequiredView(source, R.id.to_nopass, "method 'onClick'");
        noPassView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.to_repay, "method 'onClick'");
        repayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyLoanDetailActivity target = this.target;
        // A second unbind fails here, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLogoView = null;
        target.mTitleView = null;
        target.mMoneyView = null;
        target.mRepayTimeView = null;
        target.mLoanTimeView = null;
        target.mRepayMoneyView = null;
        target.mRepayTimesView = null;
        target.btnGo = null;
        target.mTimeView = null;
        target.mLayoutView = null;
        target.mFinishBtnView = null;
        target.mFinishLogoView = null;
        target.mBtnLayoutView = null;

        // The listeners hold the target, and the views can outlive this binding, so removing the
        // listeners drops that reference.
        goView.setOnClickListener(null);
        goView = null;
        finishView.setOnClickListener(null);
        finishView = null;
        noPassView.setOnClickListener(null);
        noPassView = null;
        repayView.setOnClickListener(null);
        repayView = null;
    }
}
