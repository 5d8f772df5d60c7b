package com.by.loan.ui;

import android.support.annotation.aq;
import android.support.annotation.i;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.d;

import com.by.loan.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @aq
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @aq
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    target.mViewPager = d.b(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // The order indicator_1 to indicator_3 makes each array index match the page index used in
    // WelcomeActivity.
    target.mIndicator = d.a(
        d.b(source, R.id.indicator_1, "field 'mIndicator'", ImageView.class),
        d.b(source, R.id.indicator_2, "field 'mIndicator'", ImageView.class),
        d.b(source, R.id.indicator_3, "field 'mIndicator'", ImageView.class));
  }

  @i
  @Override
  public void a() {
    // A local copy is taken before target is nulled, so its fields can still be cleared.
    WelcomeActivity target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mViewPager = null;
    target.mIndicator = null;
  }
}
