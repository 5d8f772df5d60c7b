/*
 * Lets a user log in or register with a phone number and an SMS code, as the first login tab.
 * onViewCreated adds text watchers that enable confirm once both fields are filled and keep the
 * agreement checkbox in step with the stored "PHONE" value. It also pre-fills that number and
 * calls loadImgCode, whose success gives the SMS view its channel type. A confirm click with the
 * box ticked posts the number and code to "User/regAndLogin". On success
 * LoginActivity.onLoginSuccess saves the login, and the activity is finished at once or after a
 * registration notice dialog.
 */
package com.by.loan.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.widget.SmsSendView;
import com.by.loan.ui.widget.SimpleTextWatcher;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.util.GroupSpacingWatcher;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;
import com.by.loan.util.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class CodeLoginFragment extends BaseFragment {
    /**
     * These five view fields are filled by CodeLoginFragment_ViewBinding and set back to null by
     * its unbind, so they can only be used between those two calls.
     */
    @BindView(R.id.phone)       EditText mPhone;
    @BindView(R.id.sms_code_value)  EditText mSmsCodeValue;
    @BindView(R.id.sms_code)    SmsSendView mSmsCode;
    @BindView(R.id.checkbox)    CheckBox mCheckBox;
    @BindView(R.id.btn_sure)    Button mSure;

    @Override
    public int getLayoutId() {
        return R.layout.code_login_fragment;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        SimpleTextWatcher submitWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        };
        // TextView notifies its watchers in the order they were added, so the watchers added after
        // this one see the field's text after this one has run.
        mPhone.addTextChangedListener(new GroupSpacingWatcher());
        mPhone.addTextChangedListener(submitWatcher);
        // A number shorter than 13 characters always clears the box; at full length the box is
        // ticked only when the number, with spaces removed, equals the saved "PHONE" value, so any
        // other number must be agreed to by hand.
        mPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A full number (with spacing) is 13 characters; only the last logged-in number is pre-agreed
                if (s.length() < 13) {
                    mCheckBox.setChecked(false);
                    return;
                }
                String phone = PrefsUtil.getString("file_userinfo", "PHONE");
                if(TextHelper.getTextReplaced(mPhone, " ", "") .equals(phone)){
                    mCheckBox.setChecked(true);
                }
                else{
                    mCheckBox.setChecked(false);
                }
            }
        });
        mSmsCodeValue.addTextChangedListener(submitWatcher);
        // SmsSendView asks for the number through getTel. Whenever the number is non-empty, this
        // also enables the code field and sets its hint. The returned string is the raw text with
        // spaces, unlike the "tel" sent by submitLogin.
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

        // setText also fires the watchers above, which recompute the button state and may clear
        // the box; the explicit setChecked(true) that follows wins over that.
        String phone = PrefsUtil.getString("file_userinfo", "PHONE");
        if(!TextUtils.isEmpty(phone)){
            mPhone.setText(phone);
            mCheckBox.setChecked(true);
        }

        // SmsSendView.setSendParams is only called once this request succeeds, with the returned
        // channel_type.
        loadImgCode();
    }

    @OnClick({R.id.agree, R.id.btn_sure})
    void onClick(View v)
    {
        // An unticked box does not disable confirm here; the click is refused with a toast asking
        // the user to accept the agreement, so the check happens on click and not in
        // updateLoginButton.
        switch (v.getId()) {
            case R.id.btn_sure:
                if(mCheckBox.isChecked()){
                    submitLogin();
                }
                else{
                    ToastUtils.show("您须同意易借通用户协议才能进行下一步操作");
                }

                break;
            case R.id.agree:
                // Opens the user agreement page in the app's web activity.
                WebActivity.start(getContext(), "用户协议", "https://m.loanapp.example/#/agreement");
                break;
            default:
                break;
        }
    }

    /**
     * Only onSuccess is overridden; optString gives an empty string when "channel_type" is absent,
     * and that empty type then reaches setSendParams.
     */
    private void loadImgCode()
    {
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
     * Confirm is enabled only when both fields have text; a typed number with an empty code leaves
     * it disabled.
     */
    private void updateLoginButton() {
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
     * The number goes out with its spaces removed; check_type "1" is sent together with sms_code,
     * while PasswordLoginFragment sends "2" together with a password. The stored device token goes
     * along as "umeng_device".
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
                // onStart and onFinish bracket the request with the loading indicator.
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject data) {
                // false means no success toast here. The login data is saved before the "regist"
                // object is read.
                LoginActivity.onLoginSuccess(data, false);
                JSONObject reg = data.optJSONObject("regist");
                int is_regist = reg.optInt("is_regist");
                // When is_regist is 1, the title and desc are shown before the activity closes;
                // any other value, including a missing key read as 0, finishes at once.
                if(is_regist == 1)
                {
                    String regist_title = reg.optString("title");
                    String regist_desc = reg.optString("desc");

                    showRegisteredDialog(regist_title, regist_desc);
                }else
                {
                    finishActivity();
                }
            }
        }, requestMap);
    }

    /**
     * The dialog shows title, a blank line, then desc, with a single button labelled "got it".
     * Finishing is done in the dismiss listener, so the activity closes however the dialog goes
     * away.
     */
    private void showRegisteredDialog(String title, String desc)
    {
        InputDialog dialog = new InputDialog(getActivity());
        dialog.setText(title+"\n\n"+desc);
        dialog.setSureOnlyButton("知道了", null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finishActivity();
            }
        });
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes this tab's phone field and the visibility flag to LoginActivity, which moves the
        // number between tabs.
        LoginActivity.syncPhoneField((LoginActivity) getActivity(), isVisibleToUser, mPhone);
    }
}
