/*
 * Shows a dialog explaining a loan's rate, amount and cost. The caller passes the three texts and
 * a monthly flag to setContent and then shows the dialog, and onCreate copies them into the
 * layout. setContent has to come before the dialog is first shown, because onCreate reads the
 * fields only once and nothing refreshes the views later.
 */
package com.by.loan.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.by.loan.R;

/**
 * 贷款说明弹窗
 */
public class LoanDescDialog extends Dialog {

  public LoanDescDialog(@NonNull Context context) {
    super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
  }

  private CharSequence rateText;
  private CharSequence moneyText;
  private CharSequence costText;
  private boolean monthly;

  public LoanDescDialog setContent(CharSequence rateText, CharSequence moneyText,
                                   CharSequence costText, boolean monthly) {
    this.rateText = rateText;
    this.moneyText = moneyText;
    this.costText = costText;
    this.monthly = monthly;
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.loan_des_dialog);
    // Sizes the window to 90% of the screen width; for example, 1080 px gives (int) 972.0 = 972
    // px.
    getWindow().getAttributes().width = (int) (0.9f * getContext().getResources().getDisplayMetrics().widthPixels);

    TextView loanRateView = ButterKnife.findById(this, R.id.loan_rate);
    TextView loanMoneyView = ButterKnife.findById(this, R.id.loan_money);
    TextView loanCostView = ButterKnife.findById(this, R.id.loan_cost);
    TextView rate1 = ButterKnife.findById(this, R.id.rate1);
    TextView rate2 = ButterKnife.findById(this, R.id.rate2);
    TextView serviceFee = ButterKnife.findById(this, R.id.service);
    TextView serviceFeeRate = ButterKnife.findById(this, R.id.service_rate);
    TextView shouqu = ButterKnife.findById(this, R.id.shouqu);

    // monthly defaults to false, so without setContent the labels switch to the per-day wording;
    // when it is true, the layout's own labels stay.
    if (!monthly) {
      rate1.setText("日利率");
      rate2.setText("日利率");
      serviceFee.setText("日服务费");
      serviceFeeRate.setText("日服务费率");
      shouqu.setText("贷款机构收取的贷款利率，按日收取");
    }

    loanRateView.setText(rateText);
    loanMoneyView.setText(moneyText);
    loanCostView.setText(costText);
  }
}
