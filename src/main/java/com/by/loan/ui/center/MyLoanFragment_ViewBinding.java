/*
 * Looks up three views by id inside a given root view and stores them in the fields of a
 * MyLoanFragment, then clears those fields again in unbind. The constructor must run first, and
 * unbind can run only once, because the target reference is nulled on the first call.
 */
package com.by.loan.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class MyLoanFragment_ViewBinding implements Unbinder {
  private MyLoanFragment target;

  @UiThread
  public MyLoanFragment_ViewBinding(MyLoanFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyLoanFragment target = this.target;
    // A null target means unbind already ran, so a second call fails with an exception here
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
