/*
 * A Butter Knife binding for the splash screen. It finds the notification hint view and routes its
 * clicks to onCLick through a debouncing listener. unbind removes the listener, drops the
 * references, and may run only once; a second call throws IllegalStateException.
 */
package com.by.loan.ui;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View notificationView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the layout has no notification_text view, and the description
    // string is used in that error.
    notificationView = Utils.findRequiredView(source, R.id.notification_text, "method 'onCLick'");
    notificationView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
