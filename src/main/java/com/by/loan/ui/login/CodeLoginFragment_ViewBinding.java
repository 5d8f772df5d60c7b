/*
 * Looks up CodeLoginFragment's views in a root view and sends clicks on the confirm button and the
 * agreement view to its onClick. Both clicked views are kept so that unbind can detach their
 * listeners and clear the fragment's fields. The constructor must run before the fragment uses
 * those fields, and each instance can be unbound only once.
 */
package com.by.loan.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;
import com.by.loan.ui.widget.SmsSendView;

public class CodeLoginFragment_ViewBinding implements Unbinder {
  private CodeLoginFragment target;

  /**
   * Holds the confirm button view so unbind can remove its click listener.
   */
  private View view2131296300;

  /**
   * Holds the agreement view for the same reason.
   */
  private View view2131296283;

  @UiThread
  public CodeLoginFragment_ViewBinding(final CodeLoginFragment target, View source) {
    this.target = target;

    View view;
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mSmsCodeValue = Utils.findRequiredViewAsType(source, R.id.sms_code_value, "field 'mSmsCodeValue'", EditText.class);
    target.mSmsCode = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'mSmsCode'", SmsSendView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    // The confirm button is both a field and a click target, so it is found once as a View, then
    // cast into mSure and given the listener. The required lookups throw when an id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mSure' and method 'onClick'");
    target.mSure = Utils.castView(view, R.id.btn_sure, "field 'mSure'", Button.class);
    view2131296300 = view;
    // The debouncing listener ignores a click that comes straight after another one, then forwards
    // the click to the fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agree, "method 'onClick'");
    view2131296283 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeLoginFragment target = this.target;
    // target is cleared on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mSmsCodeValue = null;
    target.mSmsCode = null;
    target.mCheckBox = null;
    target.mSure = null;

    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296283.setOnClickListener(null);
    view2131296283 = null;
  }
}
