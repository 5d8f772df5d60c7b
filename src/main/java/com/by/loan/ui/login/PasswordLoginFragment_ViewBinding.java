/*
 * Looks up PasswordLoginFragment's four fields and sends clicks from the confirm, agreement,
 * find_pwd and toggle views to its onClick. Each clicked view is kept in its own field so unbind
 * can remove its listener; unbind also sets the target's fields back to null and can run only
 * once.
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

public class PasswordLoginFragment_ViewBinding implements Unbinder {
  private PasswordLoginFragment target;

  /**
   * With the three fields below, holds one clicked view each: confirm here, then agreement,
   * find_pwd and toggle, matching the order of assignment in the constructor.
   */
  private View view2131296300;

  private View view2131296283;

  private View view2131296348;

  private View view2131296540;

  @UiThread
  public PasswordLoginFragment_ViewBinding(final PasswordLoginFragment target, View source) {
    this.target = target;

    View view;
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    // The confirm button is found once as a View, cast into mSure and given the debouncing click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mSure' and method 'onClick'");
    target.mSure = Utils.castView(view, R.id.btn_sure, "field 'mSure'", Button.class);
    view2131296300 = view;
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
    view = Utils.findRequiredView(source, R.id.find_pwd, "method 'onClick'");
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The toggle view is passed to onClick unchanged, and onClick casts it to CheckedTextView, so
    // the layout must use that type for this id.
    view = Utils.findRequiredView(source, R.id.toggle, "method 'onClick'");
    view2131296540 = view;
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
    PasswordLoginFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mPassword = null;
    target.mCheckBox = null;
    target.mSure = null;

    // Each stored view loses its listener and its reference, so no click reaches the fragment
    // after unbind.
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296283.setOnClickListener(null);
    view2131296283 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
  }
}
