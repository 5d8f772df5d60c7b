package com.by.loan.ui.center;

import android.support.annotation.aq;
import android.support.annotation.i;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.d;

import com.by.loan.R;

public class MyLoanActivity_ViewBinding implements Unbinder {
    private MyLoanActivity target;

    @aq
    public MyLoanActivity_ViewBinding(MyLoanActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity layout can
        // be bound.
        this(target, target.getWindow().getDecorView());
    }

    @aq
    public MyLoanActivity_ViewBinding(MyLoanActivity target, View source) {
        this.target = target;
        target.pager = d.b(source, R.id.view_pager, "field 'pager'", ViewPager.class);
        target.mRedApply = d.a(source, R.id.red_apply, "field 'mRedApply'");
        target.mRedRepay = d.a(source, R.id.red_repay, "field 'mRedRepay'");
        target.mRedFinish = d.a(source, R.id.red_finish, "field 'mRedFinish'");
    }

    @Override
    @i
    public void a() {
        MyLoanActivity target = this.target;
        // Unbinding twice throws. The target is cleared first, so a repeated call is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields releases the views held by the activity.
        target.pager = null;
        target.mRedApply = null;
        target.mRedRepay = null;
        target.mRedFinish = null;
    }
}
