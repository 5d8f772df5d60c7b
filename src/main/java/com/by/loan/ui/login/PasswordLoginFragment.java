/*
 * Lets a user log in with a phone number and a password, as the second login tab. Watchers on both
 * fields and a listener on the agreement checkbox all call updateLoginButton, so confirm is
 * enabled only with the box ticked and both fields filled. Confirm either turns on developer
 * options for one reserved password or posts check_type "2" to "User/regAndLogin". Success saves
 * the login through LoginActivity.onLoginSuccess with a toast and finishes the activity. Other
 * clicks open password reset or the agreement page, or toggle password visibility, and tab
 * visibility changes pass the phone text to LoginActivity.
 */
package com.by.loan.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.LoanApp;
import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.SimpleTextWatcher;
import com.by.loan.util.GroupSpacingWatcher;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;

import java.util.Map;

import org.json.JSONObject;

public class PasswordLoginFragment extends BaseFragment {
    @BindView(R.id.phone)       EditText mPhone;
    @BindView(R.id.password)    EditText mPassword;
    @BindView(R.id.checkbox)    CheckBox mCheckBox;
    @BindView(R.id.btn_sure)    Button mSure;

    @Override
    public int getLayoutId() {
        return R.layout.password_login_fragment;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        SimpleTextWatcher submitWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        };

        mPhone.addTextChangedListener(new GroupSpacingWatcher());
        mPhone.addTextChangedListener(submitWatcher);
        mPassword.addTextChangedListener(submitWatcher);
        // Here the checkbox gates the confirm button directly, whereas the code tab checks the box
        // only on click.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateLoginButton();
            }
        });
    }

    @OnClick({R.id.btn_sure, R.id.find_pwd, R.id.toggle, R.id.agree})
    void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_sure:
                submitLogin();
                break;
            case R.id.find_pwd:
                // Opens SetPasswordActivity to recover the password.
                UiUtils.startActivity(getActivity(), SetPasswordActivity.class);
                break;
            case R.id.agree:
                WebActivity.start(getContext(), "用户协议", "https://m.loanapp.example/#/agreement");
                break;
            // The state is read before it flips. Checked means the password is shown, so it is
            // masked and the hidden icon is set; unchecked unmasks it. toggle() then flips the
            // state, and the cursor is moved back to the end of the text.
            case R.id.toggle: {
                CheckedTextView checkedView = (CheckedTextView) v;
                if (checkedView.isChecked()) {
                    checkedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pwd_hidden, 0, 0, 0);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    checkedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pwd_show, 0, 0, 0);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                checkedView.toggle();
                mPassword.setSelection(mPassword.getText().length());
                break;
            }
            default:
                break;
        }
    }


    /**
     * Checks in order: box ticked, then number present, then password present; any one missing
     * disables confirm.
     */
    private void updateLoginButton() {
        if(!mCheckBox.isChecked()){
            mSure.setEnabled(false);
        }
        else if(TextUtils.isEmpty(mPhone.getText())){
            mSure.setEnabled(false);
        }
        else if(TextUtils.isEmpty(mPassword.getText())) {
            mSure.setEnabled(false);
        }
        else{
            mSure.setEnabled(true);
        }
    }

    private void submitLogin(){
        // The password is used as typed, without trimming.
        String password = TextHelper.getText(mPassword);

        // This special input switches on the developer options instead of logging in
        if("58#4#58".equals(password)){
            // In this branch nothing is sent; the flag is set on the application object and the
            // password field is emptied.
            LoanApp.getInstance().devOptionsEnabled = true;
            mPassword.setText("");
            ToastUtils.show("您开启了开发者选项");
        }
        else
        {
            // check_type "2" is sent together with the password, and the number with its spaces
            // removed.
            Map<String, String> requestMap = ApiClient.newStringParams();
            requestMap.put("check_type", "2");
            requestMap.put("password", password);
            requestMap.put("tel", TextHelper.getTextReplaced(mPhone, " ", ""));
            requestMap.put("umeng_device", PrefsUtil.getString("file_common", "device_token"));

            ApiClient.request("User/regAndLogin", new ApiObserver<JSONObject>()
            {
                @Override
                public void onStart()
                {
                    showLoading();
                }

                @Override
                public void onFinish()
                {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject data)
                {
                    // true shows the success toast before the activity is finished.
                    LoginActivity.onLoginSuccess(data, true);
                    finishActivity();
                }

            }, requestMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes this tab's phone field to LoginActivity, which saves it when the tab is hidden
        // and restores it when the tab is shown.
        LoginActivity.syncPhoneField((LoginActivity) getActivity(), isVisibleToUser, mPhone);
    }
}
