/*
 * Connects the loan detail activity's @BindView fields and its onCLick handler to the inflated
 * layout. The constructor resolves every required view by id into the activity's fields. Six
 * clickable views get debouncing listeners that forward to onCLick, which tells them apart by view
 * id. unbind clears the fields, detaches every listener and drops its references, and it can run
 * only once.
 */
package com.by.loan.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class LoanDetailActivity_ViewBinding implements Unbinder {
  private LoanDetailActivity target;

  /**
   * The six view fields below are kept only so unbind can detach their click listeners.
   */
  private View spinnerMoneyView;

  private View spinnerTimeView;

  private View hintTextView;

  private View helpView;

  private View getMoneyView;

  private View closeView;

  @UiThread
  public LoanDetailActivity_ViewBinding(LoanDetailActivity target) {
    // Using the window's decor view as the root means every id must be found somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoanDetailActivity_ViewBinding(final LoanDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws during binding, and the message includes the quoted
    // field description.
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mLogoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    target.mLoanQuota = Utils.findRequiredViewAsType(source, R.id.loan_quota, "field 'mLoanQuota'", TextView.class);
    target.mLoadTag = Utils.findRequiredViewAsType(source, R.id.loan_tag, "field 'mLoadTag'", LinearLayout.class);
    target.mSpinnerMoneyTitle = Utils.findRequiredViewAsType(source, R.id.spinner_money_title, "field 'mSpinnerMoneyTitle'", TextView.class);
    // spinner_money is both a field and a click source, so one lookup feeds the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.spinner_money, "field 'mSpinnerMoney' and method 'onCLick'");
    target.mSpinnerMoney = Utils.castView(view, R.id.spinner_money, "field 'mSpinnerMoney'", TextView.class);
    spinnerMoneyView = view;
    // Each listener forwards to the same onCLick, which handles spinner, help, apply, hint and
    // close clicks by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    target.mSpinnerTimeTitle = Utils.findRequiredViewAsType(source, R.id.spinner_time_title, "field 'mSpinnerTimeTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.spinner_time, "field 'mSpinnerTime' and method 'onCLick'");
    target.mSpinnerTime = Utils.castView(view, R.id.spinner_time, "field 'mSpinnerTime'", TextView.class);
    spinnerTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    target.mLoanCost = Utils.findRequiredViewAsType(source, R.id.loan_cost, "field 'mLoanCost'", TextView.class);
    target.mLoanRepayMoney = Utils.findRequiredViewAsType(source, R.id.loan_repay_moeny, "field 'mLoanRepayMoney'", TextView.class);
    target.mLoanTime = Utils.findRequiredViewAsType(source, R.id.loan_time, "field 'mLoanTime'", TextView.class);
    target.mRepayMode = Utils.findRequiredViewAsType(source, R.id.repay_mode, "field 'mRepayMode'", TextView.class);
    target.mCheckMode = Utils.findRequiredViewAsType(source, R.id.check_mode, "field 'mCheckMode'", TextView.class);
    target.mAuthMode = Utils.findRequiredViewAsType(source, R.id.auth_mode, "field 'mAuthMode'", TextView.class);
    target.mApplyMode = Utils.findRequiredViewAsType(source, R.id.apply_mode, "field 'mApplyMode'", TextView.class);
    // hint_text is clickable and also receives the repay text that showLoanInfo sets.
    view = Utils.findRequiredView(source, R.id.hint_text, "field 'mHintText' and method 'onCLick'");
    target.mHintText = Utils.castView(view, R.id.hint_text, "field 'mHintText'", TextView.class);
    hintTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    target.mHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mHint'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
    // btn_help, get_money and close are bound only to the handler; the activity has no fields for
    // them.
    view = Utils.findRequiredView(source, R.id.btn_help, "method 'onCLick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_money, "method 'onCLick'");
    getMoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onCLick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoanDetailActivity target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so any later callback that touches them
    // would hit a NullPointerException.
    target.mLogoView = null;
    target.mTitleView = null;
    target.mLoanQuota = null;
    target.mLoadTag = null;
    target.mSpinnerMoneyTitle = null;
    target.mSpinnerMoney = null;
    target.mSpinnerTimeTitle = null;
    target.mSpinnerTime = null;
    target.mLoanCost = null;
    target.mLoanRepayMoney = null;
    target.mLoanTime = null;
    target.mRepayMode = null;
    target.mCheckMode = null;
    target.mAuthMode = null;
    target.mApplyMode = null;
    target.mHintText = null;
    target.mHint = null;
    target.mTips = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // stop referencing it.
    spinnerMoneyView.setOnClickListener(null);
    spinnerMoneyView = null;
    spinnerTimeView.setOnClickListener(null);
    spinnerTimeView = null;
    hintTextView.setOnClickListener(null);
    hintTextView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    getMoneyView.setOnClickListener(null);
    getMoneyView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
