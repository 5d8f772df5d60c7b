/*
 * Text view that works as a send-code button with a countdown. A click asks the TelProvider for
 * the phone number and sends it to the User/sendSmsCode endpoint through ApiClient, together with
 * the send and channel types set by setSendParams. When the request starts, the view stops taking
 * clicks and counts down once a second; at zero it restores its label and becomes clickable again.
 * A successful reply replaces channelType, so later sends use the returned value.
 */
package com.by.loan.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.util.ToastUtils;

import java.util.Map;

public class SmsSendView extends AppCompatTextView {

    /**
     * Seconds left; each countdown tick decrements it.
     */
    private int countdown;

    private String channelType;

    private String sendType;

    private boolean pending;

    private TelProvider paramsListener;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                // The post-decrement shows the value before counting down: starting at 59, the
                // label reads 59 down to 1, then the zero branch restores the label.
                setText(String.format("重新获取(%ds)", countdown--));
                postDelayed(countdownTask, 1000);
            } else {
                setText("获取验证码");
                setClickable(true);
            }
        }
    };

    public SmsSendView(Context context) {
        super(context);
        init(context, null);
    }

    public SmsSendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmsSendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setText("获取验证码");
        setTextSize(15);
        setTextColor(0xff3371ff);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paramsListener == null) {
                    // setOnParamsListener must be called before the first click; without it a
                    // click throws.
                    throw new RuntimeException("u need call setOnParamsListener function");
                }
                String tel = paramsListener.getTel();
                sendCode(tel);
            }
        });
    }

    /**
     * Until this is called, sendType and channelType go into the request as null.
     */
    public void setSendParams(int type, String channelType) {
        this.sendType = String.valueOf(type);
        this.pending = false;
        this.channelType = channelType;
    }

    public void setOnParamsListener(TelProvider paramsListener) {
        this.paramsListener = paramsListener;
    }

    /**
     * 获取短信验证码
     */
    private void sendCode(String tel) {
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show("手机号码不能为空");
            return;
        }
        Map<String, String> params = ApiClient.newStringParams();
        // Spaces are removed, so a number typed with spaces is sent without them.
        params.put("tel", tel.replaceAll(" ", ""));
        params.put("send_type", sendType);
        params.put("channel_type", channelType);
        ApiClient.request("User/sendSmsCode", new ApiObserver<String>("channel_type") {
            @Override
            public void onStart() {
                // Starts when the request starts rather than on success; the first tick runs at
                // once and shows 59.
                countdown = 59;
                setClickable(false);
                countdownTask.run();
            }

            @Override
            public void onSuccess(String data) {
                channelType = data;
                ToastUtils.show("短信发送成功");
            }
        }, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending countdown tick so it stops posting after detach.
        removeCallbacks(countdownTask);
    }

    public interface TelProvider {

        String getTel();
    }
}
