/*
 * Looks up FastLoginDialog's views and sends confirm-button clicks to its onClick. unbind detaches
 * that listener and sets the fields back to null, and it can run only once for each instance.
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

public class FastLoginDialog_ViewBinding implements Unbinder {
  private FastLoginDialog target;

  /**
   * Keeps the confirm button view so unbind can remove its listener.
   */
  private View view2131296300;

  /**
   * Uses the activity window's decor view as the root, so the content view must already be set or
   * the required lookups fail.
   */
  @UiThread
  public FastLoginDialog_ViewBinding(FastLoginDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FastLoginDialog_ViewBinding(final FastLoginDialog target, View source) {
    this.target = target;

    View view;
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mSmsCodeValue = Utils.findRequiredViewAsType(source, R.id.sms_code_value, "field 'mSmsCodeValue'", EditText.class);
    target.mSmsCode = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'mSmsCode'", SmsSendView.class);
    // Looked up once as a View, then cast into mSure and given the debouncing click listener.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mSure' and method 'onClick'");
    target.mSure = Utils.castView(view, R.id.btn_sure, "field 'mSure'", Button.class);
    view2131296300 = view;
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
    FastLoginDialog target = this.target;
    // target is cleared on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mSmsCodeValue = null;
    target.mSmsCode = null;
    target.mSure = null;

    view2131296300.setOnClickListener(null);
    view2131296300 = null;
  }
}
