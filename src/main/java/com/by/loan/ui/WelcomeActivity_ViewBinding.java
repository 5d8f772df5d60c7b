/*
 * A Butter Knife binding that fills WelcomeActivity's pager and its three indicator views from the
 * layout, then clears them again in unbind. Every view is required, so a layout missing any of
 * them throws during binding. unbind may run only once and throws IllegalStateException on a
 * second call.
 */
package com.by.loan.ui;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // The order indicator_1 to indicator_3 defines mIndicator indexes 0 to 2. The page listener
    // matches those indexes to pager positions.
    target.mIndicator = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.indicator_1, "field 'mIndicator'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.indicator_2, "field 'mIndicator'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.indicator_3, "field 'mIndicator'", ImageView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mViewPager = null;
    target.mIndicator = null;
  }
}
