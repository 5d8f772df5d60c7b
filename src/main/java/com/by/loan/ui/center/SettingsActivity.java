/*
 * Settings screen that adjusts what it shows on open and routes every tap through one onClick
 * switch keyed on the view id. The logout button is hidden for users who are not logged in, and
 * the developer entry is hidden unless developer options are enabled. The version label is hidden
 * while the stored new_version flag is true. An update check runs on open and again when the check
 * item is tapped. Logout notifies the server, removes the push alias, clears the stored login
 * state, posts on RxBus and closes the screen.
 */
package com.by.loan.ui.center;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.DevActivity;
import com.by.loan.LoanApp;
import com.by.loan.R;
import com.by.loan.config.ApiPaths;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.RxBus;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.login.SetPasswordActivity;
import com.by.loan.ui.msg.MessageSettingActivity;
import com.by.loan.ui.widget.dialog.ListDialog;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

    @BindView(R.id.btn_exit)
    View btnExit;

    @BindView(R.id.version)
    TextView version;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void initViews() {
        setTitle("设置");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!CommonUtil.isLoggedIn()) {
            btnExit.setVisibility(View.GONE);
        }

        // Reads the new_version flag from the "file_common" preferences; when it is true the
        // version label is hidden.
        boolean newVersion = PrefsUtil.getBoolean("file_common", "new_version");
        version.setText("2.3.1版本");
        version.setVisibility(newVersion ? View.GONE : View.VISIBLE);
        // The dev entry stays visible only when developer options are enabled.
        if (!LoanApp.getInstance().devOptionsEnabled) {
            findViewById(R.id.dev).setVisibility(View.GONE);
        }
        // Runs the update check each time the screen opens, with the loading indicator shown while
        // it runs.
        checkVersion();
    }

    @OnClick({R.id.set_pwd, R.id.dev, R.id.feedback, R.id.check_version, R.id.message, R.id.btn_exit})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit: {
                logout();
            } break;
            case R.id.feedback: {
                UiUtils.startActivity(getActivity(), FeedbackActivity.class);
            } break;
            case R.id.set_pwd: {
                UiUtils.startActivity(this, SetPasswordActivity.class);
            } break;
            case R.id.dev: {
                UiUtils.startActivity(this, DevActivity.class);
            } break;
            case R.id.check_version: {
                checkVersion();
            } break;
            case R.id.message: {
                UiUtils.startActivity(this, MessageSettingActivity.class);
            } break;
            default:
                break;
        }
    }

    private void logout() {
        // The toast and the local cleanup below do not wait for the server call. Its empty
        // onSuccess means the reply does not change what happens next.
        ToastUtils.show("退出成功");

        // 服务器退出
        ApiClient.request(ApiPaths.LOGIN_OUT, new SimpleApiObserver<Object>() {
            @Override
            public void onSuccess(Object data) {

            }
        });

        // Removes the push alias stored under "umeng_id" with alias type "open_key"; the result is
        // only logged.
        String umengId = PrefsUtil.getString("file_userinfo", "umeng_id");
        PushAgent.getInstance(LoanApp.getInstance()).removeAlias(umengId, "open_key", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger.warn("remove alias :", isSuccess, message);
            }
        });
        PrefsUtil.clearLoginState();

        // Posts the value 1 on the shared RxBus before this screen finishes; subscribers elsewhere
        // decide how to react to it.
        RxBus.getInstance().post(1);
        finish();
    }

    /**
     * 检查版本更新
     */
    private void checkVersion () {
        ApiObserver<JSONObject> observer = new SimpleApiObserver<JSONObject>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The flag is read again after handleUpdate, so the label matches whatever value
                // is stored once the update response has been handled.
                ListDialog.handleUpdate(data);
                boolean newVersion = PrefsUtil.getBoolean("file_common", "new_version");
                version.setVisibility(newVersion ? View.GONE : View.VISIBLE);
            }
        };
        ApiClient.request("Third/appUpdate", observer);
    }
}
