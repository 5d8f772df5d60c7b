/*
 * Collects free-text feedback and sends it to the server. initViews wires the submit button to
 * submit, which trims the typed text and refuses an empty one with a toast. Otherwise it posts the
 * text as the content parameter. The observer shows the loading indicator while the request runs
 * and closes the screen only in onSuccess, so a request that does not succeed leaves the typed
 * text in place for another try.
 */
package com.by.loan.ui.center;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseActivity;
import com.by.loan.util.ToastUtils;

/**
 * 意见反馈: sends the typed text through "Feedback/addEditFeedBack" and closes on success.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mContent;

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void initViews() {
        setTitle("意见反馈");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContent = ButterKnife.findById(this, R.id.text);
        ButterKnife.findById(this, R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming first means input made only of spaces counts as empty and never reaches the
        // server.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入反馈内容");
            return;
        }
        ApiClient.request("Feedback/addEditFeedBack", new ApiObserver<Object>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                ToastUtils.show("提交成功，感谢您的反馈");
                finish();
            }
        }, Pair.create("content", content));
    }
}
