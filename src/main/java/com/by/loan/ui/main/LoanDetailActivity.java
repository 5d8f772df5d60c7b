/*
 * Shows one loan platform's details and lets the user choose an amount and term, see an estimated
 * repayment, toggle a favourite and apply. initViews reads the platform id from the intent and
 * loadLoanInfo fetches loanPlat/loan_info; showLoanInfo copies the response into fields and fills
 * the views. The amount and term TextViews keep their option arrays in their tags and show the
 * chosen value followed by a one-character unit. onCLick, showSpinnerPicker and
 * recalculateRepayment strip that character again. Actions that need a login open FastLoginDialog
 * for a result, and onActivityResult reloads the details when the user is logged in. applyLoan
 * branches on the self and needAuth flags.
 */
package com.by.loan.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.center.MyLoanDetailActivity;
import com.by.loan.ui.login.FastLoginDialog;
import com.by.loan.ui.web.AuthroizeActivity;
import com.by.loan.ui.web.LoanWebAcitivy;
import com.by.loan.ui.widget.ShapeTextView;
import com.by.loan.ui.widget.dialog.SinglePickerDialog;
import com.by.loan.ui.widget.loop.LoopItem;
import com.by.loan.ui.widget.loop.OnLoopSelectListener;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 借款信息
 */
public class LoanDetailActivity extends BaseActivity {

    /**
     * Shared by the apply button and the favourite menu item; onActivityResult reloads the details
     * after either one.
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    @BindView(R.id.iv_logo)
    ImageView mLogoView;
    @BindView(R.id.tv_title)
    TextView mTitleView;
    @BindView(R.id.loan_quota)
    TextView mLoanQuota;
    @BindView(R.id.loan_tag)
    LinearLayout mLoadTag;
    @BindView(R.id.spinner_money)
    TextView mSpinnerMoney;
    @BindView(R.id.spinner_time)
    TextView mSpinnerTime;
    @BindView(R.id.loan_cost)
    TextView mLoanCost;
    @BindView(R.id.loan_repay_moeny)
    TextView mLoanRepayMoney;
    @BindView(R.id.loan_time)
    TextView mLoanTime;
    @BindView(R.id.repay_mode)
    TextView mRepayMode;
    @BindView(R.id.check_mode)
    TextView mCheckMode;
    @BindView(R.id.auth_mode)
    TextView mAuthMode;
    @BindView(R.id.apply_mode)
    TextView mApplyMode;
    @BindView(R.id.hint_text)
    TextView mHintText;
    @BindView(R.id.hint)
    TextView mHint;
    @BindView(R.id.tips)
    TextView mTips;
    @BindView(R.id.spinner_money_title)
    TextView mSpinnerMoneyTitle;
    @BindView(R.id.spinner_time_title)
    TextView mSpinnerTimeTitle;

    /**
     * True for month-based terms; it picks the 月/天 suffix, the interest-rate label, loan_term_unit
     * "2" rather than "1", and the repayment formula.
     */
    private boolean monthUnit;

    private String loanUrl;
    private String platId;
    private String onetimeCost;
    private String monthCost;
    /**
     * Rate per term unit, used by recalculateRepayment and sent as loan_cost_ave when applying.
     */
    private float loanCostAve;
    private String userLoanId;

    private boolean fav;
    private boolean self;
    /**
     * Set when the loaded repay_text is non-empty or after add_user_loan succeeds; while true,
     * applyLoan only shows a toast for self-approved platforms.
     */
    private boolean applied;
    private boolean needAuth;
    private boolean showTrack;

    /**
     * One LayoutParams instance is shared by every tag view: wrap-content width, 18dp height and a
     * 10dp right margin.
     */
    LinearLayout.LayoutParams tagLayoutParams;
    private int tagPadding;
    private int tagRadius;
    private String platImg;
    private String platName;

    @Override
    protected int getLayoutId() {
        return R.layout.loan_detail_activity;
    }

    @Override
    protected void initViews() {
        // Tag dimensions are converted from dp to pixels once here and reused for every tag that
        // createTagView builds.
        tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                CommonUtil.dp2px(this, 18f));
        tagLayoutParams.rightMargin = CommonUtil.dp2px(this, 10f);
        tagPadding = CommonUtil.dp2px(this, 5f);
        tagRadius = CommonUtil.dp2px(this, 3f);

        mTips.setText(PrefsUtil.getString("file_common", "mine_tips"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The platform id arrives as the EXTRA_INDEX string extra and is passed unchanged as the
        // request's id parameter.
        String plat = getIntent().getStringExtra(Intent.EXTRA_INDEX);
        loadLoanInfo(plat);
    }

    @OnClick({R.id.close, R.id.btn_help, R.id.get_money, R.id.spinner_money, R.id.spinner_time,
            R.id.hint_text})
    void onCLick(View view) {
        switch (view.getId()) {
            case R.id.close:
                ((View) view.getParent()).setVisibility(View.GONE);
                break;
            case R.id.btn_help:
                // The dialog receives the displayed cost text together with the raw monthly and
                // one-time cost strings.
                new LoanDescDialog(this)
                        .setContent(mLoanCost.getText(), monthCost, onetimeCost, monthUnit)
                        .show();
                break;
            case R.id.get_money:
                if (CommonUtil.isLoggedIn()) {
                    // Drops the trailing unit character, so "5000元" becomes "5000" and "12月"
                    // becomes "12"; empty text yields "".
                    int moneyLen = mSpinnerMoney.getText().length();
                    String money = moneyLen == 0 ? "" :
                            mSpinnerMoney.getText().subSequence(0, moneyLen - 1).toString();
                    int timeLen = mSpinnerTime.getText().length();
                    String time;
                    time = timeLen == 0 ? "" :
                            mSpinnerTime.getText().subSequence(0, timeLen - 1).toString();
                    // applyLoan reads this array by position: [0] term unit, [1] amount, [2] term,
                    // [3] average cost rate.
                    applyLoan(mTitleView.getText().toString(), platId, loanUrl,
                            //loan_term_unit
                            new String[]{monthUnit ? "2" : "1", money, time, String.valueOf(loanCostAve)},
                            showTrack);

                } else {
                    // Not logged in: the login dialog opens and onActivityResult reloads the
                    // details if login succeeded.
                    UiUtils.startActivityForResult(this, FastLoginDialog.class, REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.spinner_money:
                showSpinnerPicker((TextView) view, "元");
                break;
            case R.id.spinner_time:
                showSpinnerPicker((TextView) view, monthUnit ? "月" : "天");
                break;
            case R.id.hint_text:
                Intent intent = new Intent(this, MyLoanDetailActivity.class);
                // user_loan_id from the last loaded details identifies the user's existing loan
                // record.
                intent.putExtra("id", userLoanId);
                startActivity(intent);
                break;

        }
    }

    private void loadLoanInfo(String plat) {
        ApiClient.request("loanPlat/loan_info", new ApiObserver<LoanInfo>() {
            @Override
            public void onSuccess(LoanInfo loanInfo) {
                // The isFinishing check skips filling views when the response arrives after the
                // activity has started closing; init runs before any field is read.
                if (!isFinishing()) {
                    loanInfo.init();
                    showLoanInfo(loanInfo);
                }
            }
        }, Pair.create("id", plat));
    }

    /**
     * Can run again after a login reload, so it resets the displayed state from the new response.
     */
    private void showLoanInfo(LoanInfo loanInfo) {
        userLoanId = loanInfo.user_loan_id;
        fav = loanInfo.isFav();
        self = loanInfo.isSelf();
        needAuth = loanInfo.needAuth();
        // The menu is first drawn with fav false, so it is rebuilt here to switch the icon to
        // ic_fav.
        if (fav) {
            invalidateOptionsMenu();
        }
        loanUrl = loanInfo.loan_url;
        monthUnit = loanInfo.isMoneyUnit();
        loanCostAve = loanInfo.loan_cost_ave;
        platId = loanInfo.id;
        monthCost = loanInfo.month_cost;
        onetimeCost = loanInfo.onetime_cost;
        showTrack = loanInfo.showTrack();
        mTitleView.setText(loanInfo.plat_name);
        setTitle(loanInfo.plat_name);
        mLoanQuota.setText(loanInfo.loan_quota);
        mHint.setText(monthUnit ? "月利率" : "日利率");
        // An empty repay_text hides the whole hint row; otherwise the user has already applied,
        // the text is shown and applied is set.
        if (TextUtils.isEmpty(loanInfo.repay_text)) {
            ((View) mHintText.getParent()).setVisibility(View.GONE);
        } else {
            mHintText.setText(loanInfo.repay_text);
            applied = true;
        }
        platImg = loanInfo.plat_img;
        platName = loanInfo.plat_name;
        ImageLoader.loadWithSignature(this, loanInfo.plat_img, mLogoView);
        // Existing tags are cleared first so a reload does not duplicate them.
        mLoadTag.removeAllViews();
        for (LoanInfo.ColorText tag : loanInfo.loan_tag_ser) {
            mLoadTag.addView(createTagView(tag));
        }
        mLoanCost.setText(loanInfo.loan_cost);
        mLoanTime.setText(loanInfo.loan_time);
        mLoanRepayMoney.setText(loanInfo.repayment);
        mSpinnerMoneyTitle.setText(String.format("借款金额（%s）", loanInfo.loan_quota_text));
        mSpinnerTimeTitle.setText(String.format("分期还款（%s）", loanInfo.loan_term_text));
        // The first option is preselected and the whole array goes into the tag for
        // showSpinnerPicker; with no options the view shows a zero value and gets no new tag.
        if (!loanInfo.isTermEmpty()) {
            mSpinnerTime.setText(loanInfo.loan_term_arr[0] + (monthUnit ? "月" : "天"));
            mSpinnerTime.setTag(loanInfo.loan_term_arr);
        } else {
            mSpinnerTime.setText("0" + (monthUnit ? "月" : "天"));
        }
        if (!loanInfo.isQuotaEmpty()) {
            mSpinnerMoney.setText(loanInfo.loan_quota_arr[0] + "元");
            mSpinnerMoney.setTag(loanInfo.loan_quota_arr);
        } else {
            mSpinnerMoney.setText("0元");
        }
        mApplyMode.setText(loanInfo.apply);
        mCheckMode.setText(loanInfo.examine_mode);
        mAuthMode.setText(loanInfo.authorize);
        mRepayMode.setText(loanInfo.repayment_mode);
    }

    private View createTagView(LoanInfo.ColorText tag) {
        ShapeTextView textView = new ShapeTextView(this);
        textView.setRadii(tagRadius, tagRadius, tagRadius, tagRadius);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        textView.setTextColor(Color.parseColor(tag.color));
        textView.setText(tag.title);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(tagPadding, 0, tagPadding, 0);
        textView.setSolid(Color.parseColor(tag.back_color));
        textView.setLayoutParams(tagLayoutParams);
        return textView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item's icon reflects fav; onOptionsItemSelected treats item id 0 as this favourite
        // item.
        addMenuItem(menu, "", fav ? R.drawable.ic_fav : R.drawable.ic_unfav);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            if (CommonUtil.isLoggedIn()) {
                toggleFavorite();
            } else {
                UiUtils.startActivityForResult(this, FastLoginDialog.class, REQUEST_CODE_LOGIN);
            }
        } else {
            // Other items, such as the home-up arrow, fall through to the base class.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void toggleFavorite() {
        // The endpoint is chosen from the current fav value; only a successful response flips fav
        // and redraws the icon.
        ApiClient.request(fav ? "Collect/cancleCollect" : "Collect/userCollect",
                new ApiObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        if (fav) {
                            ToastUtils.show("取消成功");
                            fav = false;
                        } else {
                            ToastUtils.show("收藏成功");
                            fav = true;
                        }
                        invalidateOptionsMenu();
                    }
                }, Pair.create("plat_id", platId));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the login state is checked directly, and the reload uses the
        // platId from the last successful load.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (CommonUtil.isLoggedIn()) {
                loadLoanInfo(platId);
            }
        }
    }

    private void showSpinnerPicker(final TextView view, final String unit) {
        // The tag holds the options set by showLoanInfo; with no tag there is nothing to pick, so
        // no dialog opens.
        String[] texts = (String[]) view.getTag();
        if (texts == null) {
            return;
        }
        int textLen = view.getText().length();
        SinglePickerDialog dialog = new SinglePickerDialog(this);
        dialog.setTexts(texts);
        if (textLen > 0) {
            // Preselects the current value by stripping its unit character, for example "12月"
            // becomes "12".
            dialog.selectByText(view.getText().subSequence(0, textLen - 1).toString());
        }
        dialog.setOnSelectListener(new OnLoopSelectListener() {
            @Override
            public void onSelect(int position, LoopItem item) {
                // The unit is appended again so later code can keep stripping the last character.
                view.setText(item.getText() + unit);
                recalculateRepayment();
            }
        });
        dialog.show();
    }

    /**
     * Month terms give a per-instalment amount: 5000 over 12 months at 0.01 is 5000 × 1.12 / 12 ≈
     * 466.67. Day terms give a total: 1000 over 7 days at 0.001 is 1000 × 1.007 = 1007.
     */
    private void recalculateRepayment() {
        int amountLen = mSpinnerMoney.getText().length();
        float amount = TextHelper.parseIntOrZero(mSpinnerMoney.getText()
                .subSequence(0, amountLen - 1));
        int loanTimeLen = mSpinnerTime.getText().length();
        int loanTime = TextHelper.parseIntOrZero(mSpinnerTime.getText()
                .subSequence(0, loanTimeLen - 1));
        //按月按非等额本息算的
        float repaymentMoney = monthUnit ? amount * (1 + loanTime * loanCostAve) / loanTime :
                amount * (1 + loanTime * loanCostAve);
        mLoanRepayMoney.setText(TextHelper.formatMoney(repaymentMoney, true));
    }

    private void applyLoan(@Nullable final String title, final String platId, @NonNull String url, final String[] params,
            final boolean showYiDun) {
        // Every apply tap is first reported to LoanPlat/clickMoney; the response is ignored and
        // does not gate the steps below.
        ApiClient.request("LoanPlat/clickMoney", new SimpleApiObserver() {
            @Override
            public void onSuccess(Object value) {
            }
        }, Pair.create("loan_id", platId));
        if (self) {//用户自批
            if (applied) {
                //已经提交过
                ToastUtils.show("您已申请过借款");
            } else {
                // Self-approved platforms receive the application directly, built from the
                // positional params that onCLick assembled.
                Map<String, String> map = ApiClient.newStringParams();
                map.put("loan_id", platId);
                map.put("loan_term_unit", params[0]);
                map.put("loan_quota", params[1]);
                map.put("loan_term", params[2]);
                map.put("loan_cost_ave", params[3]);
                ApiClient.request("UserLoan/add_user_loan", new ApiObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        applied = true;
                        ToastUtils.show("您的申请要求我们已受理，请耐心等待我们的回复");
                    }
                }, map);
            }
        } else {
            // When no authorisation is needed, the loan web page opens straight away with the
            // platform's loan_url.
            if (!needAuth) {
                //去借款
                LoanWebAcitivy.startLoanApply(this, title, platId, url, params, showYiDun);
            } else {
                //判断是否授权
                ApiClient.request("Oauth/isAuthed", new ApiObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // jump_type 2 opens the URL from the response and 3 shows
                        // EmptyLoanActivity with the server's description. Any other value,
                        // including the 0 that optInt returns when the key is missing, opens the
                        // authorisation screen.
                        int jumpType = json.optInt("jump_type");
                        if (jumpType == 2) {
                            //去第三方借款
                            String loanUrl = json.optString("url");
                            LoanWebAcitivy.startLoanApply(getActivity(), title, platId, loanUrl, params, showYiDun);
                        } else if (jumpType == 3) {
                            //提示用户无法借款
                            Intent intent = new Intent(getActivity(), EmptyLoanActivity.class);
                            intent.putExtra("desc", json.optString("desc"));
                            intent.putExtra("title", platName);
                            startActivity(intent);
                        } else {
                            AuthroizeActivity.start(getActivity(), platId, params, showYiDun, platImg, platName);
                        }
                    }
                }, Pair.create("loan_plat_id", platId));
            }
        }
    }
}
