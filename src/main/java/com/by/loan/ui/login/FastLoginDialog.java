/*
 * Runs a quick login with a phone number and an SMS code as an activity, with no agreement
 * checkbox. initViews adds watchers that enable confirm once both fields have text. It also
 * installs the number provider for the SMS view and requests "User/showImgCode", whose success
 * gives that view its channel type. Confirm posts the same regAndLogin request as the code tab. On
 * success the login is saved with a toast and the activity finishes.
 */
package com.by.loan.ui.login;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.SmsSendView;
import com.by.loan.ui.widget.SimpleTextWatcher;
import com.by.loan.util.GroupSpacingWatcher;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;

import java.util.Map;

import org.json.JSONObject;

public class FastLoginDialog extends BaseActivity {
    @BindView(R.id.phone)       EditText mPhone;
    @BindView(R.id.sms_code_value)  EditText mSmsCodeValue;
    @BindView(R.id.sms_code)    SmsSendView mSmsCode;
    @BindView(R.id.btn_sure)    Button mSure;

    @Override
    protected int getLayoutId() {
        return R.layout.fast_login_dialog;
    }

    @Override
    protected void initViews() {
        // One watcher is shared by both fields, so an edit in either one re-checks the confirm
        // button.
        SimpleTextWatcher submitWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        mPhone.addTextChangedListener(new GroupSpacingWatcher());
        mPhone.addTextChangedListener(submitWatcher);
        mSmsCodeValue.addTextChangedListener(submitWatcher);
        // Whenever the number is non-empty, asking for it enables the code field and sets its
        // hint. The returned text keeps its spaces.
        mSmsCode.setOnParamsListener(new SmsSendView.TelProvider() {
            @Override
            public String getTel() {
                if(mPhone.getText().length()>0){
                    mSmsCodeValue.setEnabled(true);
                    mSmsCodeValue.setHint("请输入验证码");
                }
                return mPhone.getText().toString();
            }
        });

        loadImgCode();
    }

    /**
     * Only the confirm click is bound, and there is no agreement check, so every confirm click
     * goes straight to submitLogin.
     */
    @OnClick({R.id.btn_sure})
    void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_sure:
                submitLogin();
                break;
            default:
                break;
        }
    }



    private void loadImgCode()
    {
        // A response without "channel_type" passes an empty string to setSendParams; a failed
        // request never calls it.
        ApiClient.request("User/showImgCode", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data)
            {
                String type = data.optString("channel_type");
                mSmsCode.setSendParams(1, type);
            }
        });
    }


    /**
     * Confirm is enabled only while both the number and the code have text.
     */
    private void updateSubmitState() {
        if(TextUtils.isEmpty(mPhone.getText())){
            mSure.setEnabled(false);
        }
        else if(TextUtils.isEmpty(mSmsCodeValue.getText())) {
            mSure.setEnabled(false);
        }
        else{
            mSure.setEnabled(true);
        }
    }

    /**
     * The request body is the same as in CodeLoginFragment.submitLogin: check_type "1", the code,
     * the number without spaces and the stored device token.
     */
    private void submitLogin(){
        String phone = TextHelper.getTextReplaced(mPhone, " ", "");
        Map<String, String> requestMap = ApiClient.newStringParams();
        requestMap.put("check_type", "1");
        requestMap.put("sms_code", TextHelper.getText(mSmsCodeValue));
        requestMap.put("tel", phone);
        requestMap.put("umeng_device", PrefsUtil.getString("file_common", "device_token"));

        ApiClient.request("User/regAndLogin", new ApiObserver<JSONObject>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject data)
            {
                // true shows the success toast; no registration notice is read here, and the
                // activity simply finishes.
                LoginActivity.onLoginSuccess(data, true);
                finish();
            }
        }, requestMap);
    }

}
