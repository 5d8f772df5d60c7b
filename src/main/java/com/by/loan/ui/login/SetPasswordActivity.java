/*
 * Lets the user set a login password by entering a phone number, an SMS code and the new password,
 * then submitting all three. initViews puts one shared watcher on the three fields, so
 * updateSubmitState re-checks the form after every edit. The SmsSendView pulls the phone number
 * through a TelProvider callback whenever it sends a code. loadImageCode fetches a channel value
 * that the SMS widget is configured with, and a phone number saved in preferences is filled in and
 * locked. submit posts the fields and closes the screen when the request succeeds.
 */
package com.by.loan.ui.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.SimpleTextWatcher;
import com.by.loan.ui.widget.SmsSendView;
import com.by.loan.util.GroupSpacingWatcher;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;
import com.by.loan.util.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.phone)
    EditText mPhone;

    @BindView(R.id.password)
    EditText mPassword;

    @BindView(R.id.sms_code_value)
    EditText mSmsCodeValue;

    /**
     * Send-code widget; it reads the number through the TelProvider set in initViews and its send
     * parameters come from loadImageCode.
     */
    @BindView(R.id.sms_code)
    SmsSendView mSmsCode;

    @BindView(R.id.btn_sure)
    Button mSure;

    @Override
    protected int getLayoutId() {
        return R.layout.set_password_activity;
    }

    @Override
    protected void initViews() {
        setTitle("设置密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One watcher instance serves all three fields, because any change only needs the whole
        // form re-checked.
        SimpleTextWatcher listener = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        // The formatting watcher goes on the phone field only; the password and code fields get
        // just the state listener.
        mPhone.addTextChangedListener(new GroupSpacingWatcher());
        mPhone.addTextChangedListener(listener);
        mPassword.addTextChangedListener(listener);
        mSmsCodeValue.addTextChangedListener(listener);
        mSmsCode.setOnParamsListener(new SmsSendView.TelProvider() {
            @Override
            public String getTel() {
                // Handing a non-empty number to the sender is also what unlocks the code field and
                // sets its hint, so the user can type the received code; an empty number leaves
                // the field as it was.
                if (mPhone.getText().length() > 0) {
                    mSmsCodeValue.setEnabled(true);
                    mSmsCodeValue.setHint("请输入验证码");
                }
                return mPhone.getText().toString();
            }
        });
        // The reply arrives asynchronously and only configures mSmsCode, so the rest of initViews
        // does not wait for it.
        loadImageCode();
        String spPhone = PrefsUtil.getString("file_userinfo", "PHONE");
        // A saved number is shown and locked so the password is set for that account; setText also
        // fires the watchers, so the submit state is re-evaluated.
        if (!TextUtils.isEmpty(spPhone)) {
            mPhone.setEnabled(false);
            mPhone.setText(spPhone);
        }
    }

    /**
     * Single handler for the submit button, the agreement link and the password visibility toggle,
     * told apart by view id.
     */
    @OnClick({R.id.btn_sure, R.id.agree, R.id.toggle})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                submit();
                break;
            case R.id.agree:
                WebActivity.start(this, "用户协议", "https://m.app.example/#/agreement");
                break;
            case R.id.toggle:
                CheckedTextView check = (CheckedTextView) v;
                // isChecked is the state before this click: checked means the password is
                // currently shown, so it is masked again with the hidden icon; unchecked shows it
                // in plain text; toggle then flips the state to match what is displayed.
                if (check.isChecked()) {
                    check.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pwd_hidden, 0, 0, 0);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    check.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pwd_show, 0, 0, 0);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                check.toggle();
                // Puts the cursor back at the end of the password after the display mode changes.
                mPassword.setSelection(mPassword.getText().length());
                break;
        }
    }

    /**
     * Requests the channel type and passes it to the SMS widget together with the constant 2.
     */
    private void loadImageCode() {
        String uri = "User/showImgCode";
        ApiClient.request(uri, new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String channel = jsonObject.optString("channel_type");
                mSmsCode.setSendParams(2, channel);
            }
        });
    }

    /**
     * Enables the button only when all three fields are non-empty; each check returns early with
     * the button disabled, and content is not validated, so one character in each field is enough.
     */
    private void updateSubmitState() {
        if (TextUtils.isEmpty(mPhone.getText())) {
            mSure.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(mPassword.getText())) {
            mSure.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(mSmsCodeValue.getText())) {
            mSure.setEnabled(false);
            return;
        }
        mSure.setEnabled(true);
    }

    private void submit() {
        // Sends the phone, SMS code and password as string parameters; on success it shows a toast
        // and finishes the activity.
        Map<String, String> params = ApiClient.newStringParams();
        // Spaces are stripped from the phone number before sending
        params.put("tel", TextHelper.getTextReplaced(mPhone, " ", ""));
        params.put("sms_code", TextHelper.getText(mSmsCodeValue));
        params.put("password", TextHelper.getText(mPassword));
        String uri = "User/setLoginPass";
        ApiClient.request(uri, new ApiObserver() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.show("设置密码成功");
                finish();
            }
        }, params);
    }
}
