/*
 * Extends the generic web page with loan-application handling. When started through
 * startLoanApply, it receives a loan id and four loan fields. On back press it asks whether the
 * user completed the application, and if so posts those fields to "UserLoan/add_user_loan" and
 * opens MainActivity on tab position 2. When started through startWeb, it behaves like
 * WebActivity, except that back never steps through page history.
 */
package com.by.loan.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.widget.dialog.InputDialog;

import java.util.Map;

public class LoanWebAcitivy extends WebActivity {
    private boolean showTips;
    private String loanId;
    private String termUnit;
    private String quota;
    private String term;
    private String loanCostAve;

    /**
     * An empty url starts nothing; "title" and "path" are the keys WebActivity reads to set the
     * title and load the page.
     */
    public static void startLoanApply(Context context, @Nullable String title, String loanid, @NonNull String url, String[] param, boolean tips) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, LoanWebAcitivy.class);
            intent.putExtra("title", title);
            intent.putExtra("loadId", loanid);
            intent.putExtra("path", url);
            intent.putExtra("show", tips);
            intent.putExtra("params", param);
            context.startActivity(intent);
        }
    }

    /**
     * No "show" extra is set here, so showTips stays false and back closes the page directly.
     */
    public static void startWeb(Context context, @Nullable String title, @NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, LoanWebAcitivy.class);
            intent.putExtra("title", title);
            intent.putExtra("path", url);
            context.startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        // The superclass call comes first, so the page is already loading when the loan fields are
        // read.
        super.initViews();
        Intent intent = getIntent();
        showTips = intent.getBooleanExtra("show", false);
        loanId = intent.getStringExtra("loadId");
        String[] params = intent.getStringArrayExtra("params");
        // params must hold at least four entries in this order: term unit, quota, term, cost; a
        // shorter array throws. Without the extra, all four fields stay null.
        if (params != null) {
            termUnit = params[0];
            quota = params[1];
            term = params[2];
            loanCostAve = params[3];
        }
    }

    // Asks whether the loan application was completed before leaving
    private void showApplyConfirmDialog() {
        InputDialog dialog = new InputDialog(this);
        dialog.setText("是否完成了申请？");
        // "Just browsing" only closes the page, and "Applied" submits the loan; in both cases the
        // dialog, not this method, decides the outcome.
        dialog.setCancelButton("只是逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setSureButton("已申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitUserLoan();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // This override replaces WebActivity's back behaviour, so in-page history is never walked
        // back here.
        if (showTips) {
            showApplyConfirmDialog();
        } else {
            finish();
        }
    }

    private void submitUserLoan() {
        // All values come from initViews; any of them may be null when the params extra was
        // missing.
        Map<String, String> map = ApiClient.newStringParams();
        map.put("loan_id", loanId);
        map.put("loan_term_unit", termUnit);
        map.put("loan_quota", quota);
        map.put("loan_term", term);
        map.put("loan_cost_ave", loanCostAve);

        ApiClient.request("UserLoan/add_user_loan", new ApiObserver() {
            @Override
            public void onSuccess(Object result) {
                // Position 2 selects which MainActivity page to show; this activity is not
                // finished here.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 2);
                startActivity(intent);
            }
        }, map);
    }
}
