/*
 * Binds the home fragment's views and click handlers to a layout that has already been inflated.
 * The constructor looks up each required view by id, stores it in the fragment's fields, and
 * routes clicks on the two clickable views to the fragment's onClick. unbind reverses this: it
 * clears the fields, detaches both listeners and drops its own references. It may run only once
 * after construction.
 */
package com.by.loan.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;
import com.by.loan.ui.widget.LoopViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can detach the listener from the loan_gonglue view.
   */
  private View loanGonglueView;

  /**
   * Kept for the same reason for loan_more, which has no field on the fragment.
   */
  private View loanMoreView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw if the id is absent, and the quoted description names
    // the field in that error.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'mRecyclerView2'", RecyclerView.class);
    target.mRecyclerView3 = Utils.findRequiredViewAsType(source, R.id.recycler_view3, "field 'mRecyclerView3'", RecyclerView.class);
    // One lookup serves both the mFooterView field and the click binding, so the id is resolved
    // only once.
    view = Utils.findRequiredView(source, R.id.loan_gonglue, "field 'mFooterView' and method 'onClick'");
    target.mFooterView = Utils.castView(view, R.id.loan_gonglue, "field 'mFooterView'", ImageView.class);
    loanGonglueView = view;
    // Both clickable views share the fragment's single onClick, so that method must branch on the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTagLayout = Utils.findRequiredViewAsType(source, R.id.loan_tag, "field 'mTagLayout'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", LoopViewPager.class);
    target.mLoanTitle = Utils.findRequiredViewAsType(source, R.id.loan_title, "field 'mLoanTitle'", TextView.class);
    // loan_more is bound only to the click handler; no fragment field refers to it.
    view = Utils.findRequiredView(source, R.id.loan_more, "method 'onClick'");
    loanMoreView = view;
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
    HomeFragment target = this.target;
    // Calling unbind a second time fails here, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRecyclerView2 = null;
    target.mRecyclerView3 = null;
    target.mFooterView = null;
    target.mTagLayout = null;
    target.mViewPager = null;
    target.mLoanTitle = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so the views
    // no longer reference it.
    loanGonglueView.setOnClickListener(null);
    loanGonglueView = null;
    loanMoreView.setOnClickListener(null);
    loanMoreView = null;
  }
}
