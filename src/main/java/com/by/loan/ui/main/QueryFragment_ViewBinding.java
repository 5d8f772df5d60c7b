/*
 * Attaches a QueryFragment to its inflated view. The constructor looks up five views by id, stores
 * them in the fragment's fields, and wires three of them so their clicks go to the fragment's
 * onClick; unbind undoes both steps. A required id that is missing from the layout fails with an
 * exception naming the field, and a view of the wrong type fails the cast.
 */
package com.by.loan.ui.main;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class QueryFragment_ViewBinding implements Unbinder {
  private QueryFragment target;

  /**
   * The clickable views are kept here, apart from the fragment fields, so unbind can still detach
   * their listeners after it has nulled the fragment's references.
   */
  private View loanMoneyView;

  private View loanTypeView;

  private View loanApplyView;

  @UiThread
  public QueryFragment_ViewBinding(final QueryFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.loan_money, "field 'mLoanMoneyView' and method 'onClick'");
    target.mLoanMoneyView = Utils.castView(view, R.id.loan_money, "field 'mLoanMoneyView'", TextView.class);
    loanMoneyView = view;
    // The debouncing listener drops repeat clicks that come in quick succession. Every wired view
    // calls the same onClick, which must tell them apart by v.getId().
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.loan_type, "field 'mLoanTypeView' and method 'onClick'");
    target.mLoanTypeView = Utils.castView(view, R.id.loan_type, "field 'mLoanTypeView'", TextView.class);
    loanTypeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.loan_apply, "field 'mLoanApplyView' and method 'onClick'");
    target.mLoanApplyView = Utils.castView(view, R.id.loan_apply, "field 'mLoanApplyView'", TextView.class);
    loanApplyView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoanMoneyView = null;
    target.mLoanTypeView = null;
    target.mLoanApplyView = null;

    loanMoneyView.setOnClickListener(null);
    loanMoneyView = null;
    loanTypeView.setOnClickListener(null);
    loanTypeView = null;
    loanApplyView.setOnClickListener(null);
    loanApplyView = null;
  }
}
