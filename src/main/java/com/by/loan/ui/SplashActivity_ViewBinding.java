package com.by.loan.ui;

import android.support.annotation.aq;
import android.support.annotation.i;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.d;

import com.by.loan.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View notificationView;

  @aq
  public SplashActivity_ViewBinding(SplashActivity target) {
    // This binds against the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @aq
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    notificationView = d.a(source, R.id.notification_text, "method 'onCLick'");
    notificationView.setOnClickListener(new butterknife.internal.a() {
      @Override
      public void a(View v) {
        target.onCLick();
      }
    });
  }

  @i
  @Override
  public void a() {
    // A second call throws, because the first one nulls target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Removing the listener drops its reference to the activity.
    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
