/*
 * Binds EmptyLoanActivity's recycler view field to the view with id recycler_view, failing if it
 * is missing or not a RecyclerView. unbind clears that field and the stored activity, and throws
 * if called a second time.
 */
package com.by.loan.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class EmptyLoanActivity_ViewBinding implements Unbinder {
    private EmptyLoanActivity activity;

    @UiThread
    public EmptyLoanActivity_ViewBinding(EmptyLoanActivity activity) {
        // The decor view is used as the lookup root, covering the activity's whole window content.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public EmptyLoanActivity_ViewBinding(EmptyLoanActivity target, View source) {
        this.activity = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmptyLoanActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        target.mRecyclerView = null;
    }
}
