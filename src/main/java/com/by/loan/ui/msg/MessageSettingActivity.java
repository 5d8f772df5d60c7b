/*
 * Lets the user switch two notification settings, examine_notice and repayment_notice, on or off.
 * loadSettings reads both flags from "UserMsg/userMsgConf" into the checkboxes, and each later
 * toggle posts the new value for that one key to "UserMsg/setUserMsgConf".
 */
package com.by.loan.ui.msg;

import android.support.v4.util.Pair;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseActivity;

import org.json.JSONObject;

public class MessageSettingActivity extends BaseActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.message_setting_activity;
  }

  @BindView(R.id.message_progress)
  CheckBox mProgress;
  @BindView(R.id.message_repay)
  CheckBox mRepay;

  @Override
  protected void initViews() {
    setTitle("消息设置");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    loadSettings();
  }

  // 1 表示开启通知，2 表示关闭
  @OnCheckedChanged({R.id.message_progress, R.id.message_repay})
  void oncheckChange(CheckBox checkBox, boolean checked) {
    // Each checkbox maps to its own server key, sending 1 when checked and 2 when unchecked; an id
    // not listed here posts nothing.
    switch (checkBox.getId()) {
      case R.id.message_progress:
        saveSetting(Pair.create("examine_notice", checked ? 1 : 2));
        break;
      case R.id.message_repay:
        saveSetting(Pair.create("repayment_notice", checked ? 1 : 2));
        break;
    }
  }

  private void loadSettings() {
    ApiClient.request("UserMsg/userMsgConf", new ApiObserver<JSONObject>() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        final int progressNotify = jsonObject.optInt("examine_notice");
        // A missing key gives optInt's 0, which leaves the box unchecked. A setChecked call that
        // changes the state also fires oncheckChange, so loaded values can be posted straight
        // back.
        mProgress.setChecked(progressNotify == 1);

        final int repay = jsonObject.optInt("repayment_notice");
        mRepay.setChecked(repay == 1);
      }
    });
  }

  private void saveSetting(Pair params) {
    // The reply is ignored, and nothing here reverts the checkbox if the request fails.
    ApiClient.request("UserMsg/setUserMsgConf", new ApiObserver() {
      @Override
      public void onSuccess(Object o) {
      }
    }, params);
  }
}
