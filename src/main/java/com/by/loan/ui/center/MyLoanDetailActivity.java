/*
 * Shows the details of one loan and lets the user move it to another status. initViews reads the
 * id extra, hides the scroll view and requests the detail; bindContent writes the reply into the
 * views and arranges them by status. The action buttons open dialogs whose accept path runs
 * updateStatus. That method sends the change to the server, announces it on the RxBus, then
 * fetches the detail again and rebinds it. The go button opens the loan's URL in a web screen
 * titled with the platform name.
 */
package com.by.loan.ui.center;

import android.content.DialogInterface;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ApiResponse;
import com.by.loan.net.ImageLoader;
import com.by.loan.net.RxBus;
import com.by.loan.pojo.LoanContent;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.web.LoanWebAcitivy;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.util.UiUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Map;

public class MyLoanDetailActivity extends BaseActivity {

    @BindView(R.id.logo)
    ImageView mLogoView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.loan_money)
    TextView mMoneyView;
    @BindView(R.id.repay_time)
    TextView mRepayTimeView;
    @BindView(R.id.loan_time)
    TextView mLoanTimeView;
    @BindView(R.id.repay_money)
    TextView mRepayMoneyView;
    @BindView(R.id.repay_times)
    TextView mRepayTimesView;
    @BindView(R.id.time)
    TextView mTimeView;
    @BindView(R.id.go)
    TextView btnGo;

    @BindView(R.id.loan_layout)
    View mLayoutView;

    @BindView(R.id.to_finish)
    View mFinishBtnView;

    @BindView(R.id.loan_finish)
    ImageView mFinishLogoView;

    @BindView(R.id.loan_btn_layout)
    View mBtnLayoutView;

    /**
     * Set by bindContent, and null until the first detail arrives.
     */
    private String loanUrl;
    /**
     * Read from the intent once and reused by every status update and reload.
     */
    private String loanId;

    @Override
    protected int getLayoutId() {
        return R.layout.my_loan_detail_activity;
    }

    @Override
    protected void initViews() {
        setTitle("借款详情");
        // Kept invisible so half-filled views never show. Only a successful loadDetail reveals it,
        // so a failed request leaves it hidden.
        findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loanId = getIntent().getStringExtra("id");
        loadDetail(loanId);
    }


    /**
     * Runs on the first load and again after every status update, so the hide and show calls in
     * each branch replace whatever an earlier status left visible.
     */
    private void bindContent(LoanContent content) {
        loanUrl = content.loan_url;
        mRepayTimeView.setText("还款日期：" + content.getRepayTime());
        mTitleView.setText(content.plat_name);
        mTimeView.setText("借款时间：" + content.s_time_text);
        mMoneyView.setText(content.getLoanMoney());
        mRepayMoneyView.setText(content.getRepayMoney());
        mRepayTimesView.setText(content.getTimes());
        mLoanTimeView.setText(content.c_time);
        ImageLoader.loadWithSignature(this, content.plat_img, mLogoView);

        ImageView loanTag = ButterKnife.findById(this, R.id.loan_tag);
        TextView message = ButterKnife.findById(this, R.id.loan_message);
        // Nothing here makes go visible again, so once it is hidden for a self loan it stays
        // hidden on rebinds.
        if (content.isSelf()) {
            btnGo.setVisibility(View.GONE);
        }
        // Status 1 shows only the button row. Status 2 shows the loan panel with the finish
        // button. Statuses 3 and 4 show the panel with a result stamp and differ only in images
        // and text. Any other value leaves the layout as it was.
        switch (content.status) {
            case 1:
                UiUtils.hide(mLayoutView, mFinishBtnView);
                UiUtils.show(mBtnLayoutView);
                btnGo.setText("查看详细进度");
                break;
            case 2:
                UiUtils.hide(mFinishLogoView, mBtnLayoutView);
                UiUtils.show(mLayoutView, mFinishBtnView);
                loanTag.setImageResource(R.drawable.ic_loan_detaill_repay);
                message.setText("按时还款可提高您的信用度，下次可借到更高的额度！");
                btnGo.setText("我要还款");
                break;
            case 3:
                UiUtils.hide(mFinishBtnView, mBtnLayoutView);
                UiUtils.show(mLayoutView, mFinishLogoView);
                mFinishLogoView.setImageResource(R.drawable.ic_nopass);
                loanTag.setImageResource(R.drawable.ic_loan_detail_nopass);
                message.setText("您没有通过审核，赶紧去试试其他渠道吧！");
                btnGo.setText("查看详情");
                break;
            case 4:
                UiUtils.hide(mFinishBtnView, mBtnLayoutView);
                UiUtils.show(mLayoutView, mFinishLogoView);
                loanTag.setImageResource(R.drawable.ic_loan_complete);
                mFinishLogoView.setImageResource(R.drawable.ic_complete);
                message.setText("您已完成该渠道的还款！！");
                btnGo.setText("查看详情");
                break;
        }
    }

    @OnClick({R.id.to_nopass, R.id.to_repay, R.id.go, R.id.to_finish})
    void onClick(View view) {
        // Each action leads to updateStatus with a target status: to_repay 2, to_nopass 3 and
        // to_finish 4, which reaches updateStatus only through the sure button of its own dialog.
        switch (view.getId()) {
            case R.id.to_repay:
                showConfirmDialog("是否确认将订单标为还款中？", 2);
                break;
            case R.id.to_nopass:
                showConfirmDialog("是否确认将订单标为未通过？", 3);
                break;
            case R.id.to_finish:
                InputDialog dialog = new InputDialog(this);
                dialog.setText("该功能便于订单管理，实际还款以机构通知为准，是否确认已还清？");
                dialog.setCancelButton("未还清", null);
                dialog.setSureButton("已还清", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateStatus(4);
                    }
                });
                dialog.show();
                break;
            case R.id.go:
                // Uses the displayed platform name as the page title and the URL from the last
                // bindContent.
                LoanWebAcitivy.startWeb(this, mTitleView.getText().toString(), loanUrl);
                break;
        }
    }

    /**
     * updateStatus runs only from the sure button, with the status captured here.
     */
    private void showConfirmDialog(String message, final int status) {
        InputDialog dialog = new InputDialog(this);
        dialog.setText(message);
        dialog.setSureButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateStatus(status);
            }
        });
        dialog.show();
    }

    private void loadDetail(String id) {
        // Only the success path reveals the scroll view and binds the content.
        ApiClient.request("UserLoan/userLoanInfo", new ApiObserver<LoanContent>() {

            @Override
            public void onSuccess(LoanContent content) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                bindContent(content);
            }

        }, Pair.create("id", id));
    }

    private void updateStatus(final int status) {
        // The server's type codes differ from the status numbers: 1 sends 4, 2 sends 2, 3 sends 1,
        // 4 sends 3, and any other status sends 0. For example, marking a loan as not passed calls
        // this with 3 and sends type 1.
        int type = 0;
        switch (status) {
            case 1:
                type = 4;
                break;
            case 3:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
        }
        Map<String, Object> params = ApiClient.newObjectParams();
        params.put("id", loanId);
        params.put("type", type);
        // The body of the first response is not used. reloadAfterUpdate runs only when that
        // request emits a response, so the bus event and the reload follow the status change
        // instead of racing it.
        ApiClient.requestObservable("UserLoan/userLoanStatus", params, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return reloadAfterUpdate((ApiResponse) o);
                    }

                    public ObservableSource<?> reloadAfterUpdate(ApiResponse<Object> response) throws Exception {
                        // Event type 2 carries the new status. Both MyLoanActivity and
                        // MyLoanFragment react to type 2 in their onEvent methods.
                        RxBus.getInstance().post(2, status);
                        Map<String, Object> params = ApiClient.newObjectParams();
                        params.put("id", loanId);
                        // Fetches the detail again so the screen shows the server's record after
                        // the change.
                        return ApiClient.requestObservable("UserLoan/userLoanInfo", params, null, LoanContent.class);
                    }
                }).compose(ApiClient.ioToMainTransformer())
                .subscribe(new ApiObserver<LoanContent>() {
                    @Override
                    public void onSuccess(LoanContent content) {
                        // Rebinding switches the panels to match the new status.
                        bindContent(content);
                    }
                });
    }
}
