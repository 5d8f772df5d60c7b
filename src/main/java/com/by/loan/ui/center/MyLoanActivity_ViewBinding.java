/*
 * Assigns MyLoanActivity's four bound view fields by looking up each id under a root view, and
 * sets them back to null on unbind.
 */
package com.by.loan.ui.center;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class MyLoanActivity_ViewBinding implements Unbinder {
    private MyLoanActivity target;

    @UiThread
    public MyLoanActivity_ViewBinding(MyLoanActivity target) {
        // With no explicit root, the views are searched for in the window's decor view, so the
        // content layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyLoanActivity_ViewBinding(MyLoanActivity target, View source) {
        this.target = target;
        // Throws if the id is absent, naming the quoted field in the message.
        target.pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'pager'", ViewPager.class);
        target.mRedApply = Utils.findRequiredView(source, R.id.red_apply, "field 'mRedApply'");
        target.mRedRepay = Utils.findRequiredView(source, R.id.red_repay, "field 'mRedRepay'");
        target.mRedFinish = Utils.findRequiredView(source, R.id.red_finish, "field 'mRedFinish'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MyLoanActivity target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.pager = null;
        target.mRedApply = null;
        target.mRedRepay = null;
        target.mRedFinish = null;
    }
}
