/*
 * Connects MessageSettingActivity's two checkboxes. Each box is found by id, stored in its field,
 * and given a checked-change listener that calls oncheckChange with the box and its new state.
 * unbind clears the fields, removes both listeners, and throws if called a second time.
 */
package com.by.loan.ui.msg;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class MessageSettingActivity_ViewBinding implements Unbinder {
  private MessageSettingActivity target;

  /**
   * These are held apart from the activity fields so unbind can still remove the listeners after
   * those fields are nulled.
   */
  private View progressView;

  private View repayView;

  @UiThread
  public MessageSettingActivity_ViewBinding(MessageSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageSettingActivity_ViewBinding(final MessageSettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.message_progress, "field 'mProgress' and method 'oncheckChange'");
    target.mProgress = Utils.castView(view, R.id.message_progress, "field 'mProgress'", CheckBox.class);
    progressView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // castParam turns the CompoundButton into the CheckBox that oncheckChange expects; the
        // names and indexes passed in only feed the error message if the cast fails.
        target.oncheckChange(Utils.castParam(button, "onCheckedChanged", 0, "oncheckChange", 0, CheckBox.class), checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_repay, "field 'mRepay' and method 'oncheckChange'");
    target.mRepay = Utils.castView(view, R.id.message_repay, "field 'mRepay'", CheckBox.class);
    repayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.oncheckChange(Utils.castParam(button, "onCheckedChanged", 0, "oncheckChange", 0, CheckBox.class), checked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared before the listeners come off. The listeners reach the activity
    // through the captured target, not through these fields.
    target.mProgress = null;
    target.mRepay = null;

    ((CompoundButton) progressView).setOnCheckedChangeListener(null);
    progressView = null;
    ((CompoundButton) repayView).setOnCheckedChangeListener(null);
    repayView = null;
  }
}
