/*
 * Shows an authorization screen for a loan platform, filled from the Intent extras that start
 * writes. When the user confirms, it asks the server at "Oauth/authorize" for an authorization URL
 * and the platform name. It then forwards that URL, the params array and the tips flag to
 * LoanWebAcitivy and closes itself. The extra keys, including the spelling "loadId", must match
 * between start and initViews.
 */
package com.by.loan.ui.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.ui.BaseActivity;

import org.json.JSONObject;

public class AuthroizeActivity extends BaseActivity {
    private String loanId;
    private String[] authParams;
    private String platName;
    private String authUrl;
    private boolean showPermissionTips;

    @BindView(R.id.logo)
    ImageView mLogoView;
    @BindView(R.id.name)
    TextView mNameView;
    @BindView(R.id.tips)
    TextView mTipsView;

    /**
     * The params array is not read here but is passed through to LoanWebAcitivy, which expects
     * four entries in it.
     */
    public static void start(Context context, String loanId, String[] params, boolean tips, String img, String plat) {
        Intent intent = new Intent(context, AuthroizeActivity.class);
        intent.putExtra("loadId", loanId);
        intent.putExtra("show", tips);
        intent.putExtra("params", params);
        intent.putExtra("img", img);
        intent.putExtra("name", plat);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.authroize_activity;
    }

    @Override
    protected void initViews() {
        setTitle("飞鹿授权");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        showPermissionTips = intent.getBooleanExtra("show", false);
        authParams = intent.getStringArrayExtra("params");

        // The key "loadId" is the one start writes, so renaming it on one side alone leaves loanId
        // null.
        loanId = intent.getStringExtra("loadId");
        String img = intent.getStringExtra("img");
        String plat = intent.getStringExtra("name");
        mNameView.setText(plat);
        // The platform name from the extras appears both as the heading and inside the permission
        // notice.
        mTipsView.setText(plat + "登录后开发者将获得以下权限");
        ImageLoader.load(this, img, mLogoView);
    }

    @OnClick(R.id.btn_sure)
    void onClick(View view) {
        requestAuthorize(loanId);
    }

    /**
     * The loan id goes to the server as "loan_plat_id"; the opening of the web page waits for the
     * success callback, so nothing opens if the request fails.
     */
    private void requestAuthorize(String loanId) {
        Pair<String, String> param = Pair.create("loan_plat_id", loanId);
        ApiClient.request("Oauth/authorize", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // When "url" is absent, optString yields an empty string, startLoanApply then
                // starts nothing, and openLoanWeb still closes this screen.
                authUrl = result.optString("url");
                platName = result.optString("plat_name");
                openLoanWeb();
            }
        }, param);
    }

    private void openLoanWeb() {
        LoanWebAcitivy.startLoanApply(this, platName, loanId, authUrl, authParams, showPermissionTips);
        // Finishing after the start call keeps this screen out of the back stack, so backing out
        // of the web page skips it.
        finish();
    }
}
