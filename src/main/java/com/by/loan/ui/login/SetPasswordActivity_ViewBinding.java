/*
 * Connects SetPasswordActivity's annotated fields to views in its layout and routes clicks on the
 * submit, agreement and toggle views to its onClick. The constructor looks up each required view
 * and fails if one is missing or has the wrong type. It keeps the three clickable views so unbind
 * can detach their listeners. unbind clears the activity's fields and listeners and can run only
 * once; a second call throws.
 */
package com.by.loan.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;
import com.by.loan.ui.widget.SmsSendView;

public class SetPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Nulled in unbind, which is how a second unbind call is detected.
     */
    private SetPasswordActivity activity;
    private View submitView;
    private View toggleView;
    private View agreeView;

    @UiThread
    public SetPasswordActivity_ViewBinding(SetPasswordActivity activity) {
        // Uses the window's decor view as the root, so lookups search the whole window content.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public SetPasswordActivity_ViewBinding(final SetPasswordActivity target, View source) {
        this.activity = target;
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
        target.mSmsCodeValue = Utils.findRequiredViewAsType(source, R.id.sms_code_value, "field 'mSmsCodeValue'", EditText.class);
        target.mSmsCode = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'mSmsCode'", SmsSendView.class);
        // The submit button is both a field and a click target, so it is found once as a plain
        // View, cast for the field, and kept for removing its listener later.
        View view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mSure' and method 'onClick'");
        target.mSure = Utils.castView(view, R.id.btn_sure, "field 'mSure'", Button.class);
        submitView = view;
        // Debouncing listeners drop clicks that arrive in quick succession, so a double tap does
        // not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The agreement and toggle views have no field; they are looked up only to attach the
        // click handler.
        agreeView = Utils.findRequiredView(source, R.id.agree, "method 'onClick'");
        agreeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        toggleView = Utils.findRequiredView(source, R.id.toggle, "method 'onClick'");
        toggleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SetPasswordActivity target = this.activity;
        // A null activity means unbind already ran, and a repeated call is rejected instead of
        // ignored.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        target.mPhone = null;
        target.mPassword = null;
        target.mSmsCodeValue = null;
        target.mSmsCode = null;
        target.mSure = null;
        // Listeners are removed so these views no longer hold the activity through the anonymous
        // click classes.
        submitView.setOnClickListener(null);
        submitView = null;
        agreeView.setOnClickListener(null);
        agreeView = null;
        toggleView.setOnClickListener(null);
        toggleView = null;
    }
}
