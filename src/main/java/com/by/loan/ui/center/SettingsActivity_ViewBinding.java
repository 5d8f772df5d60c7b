/*
 * Binds the btnExit and version fields of a SettingsActivity, and attaches click listeners to six
 * views that all forward to target.onClick, which branches on the view id. Each clickable view is
 * kept in its own field so unbind can detach its listener later. The listeners are ButterKnife
 * DebouncingOnClickListeners, which suppress rapid repeated clicks. Unbinding twice throws,
 * because the target is nulled on the first call.
 */
package com.by.loan.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View btnExitView;
  private View feedbackView;
  private View setPwdView;
  private View devView;
  private View checkVersionView;
  private View messageView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With no root view given, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // btn_exit is both a field and a click target, so the same view is stored in target.btnExit
    // and in btnExitView.
    view = Utils.findRequiredView(source, R.id.btn_exit, "field 'btnExit' and method 'onClick'");
    target.btnExit = view;
    btnExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is declared final in the constructor so the anonymous listener can capture it.
        target.onClick(p0);
      }
    });
    // The version view is only stored in a field and gets no click listener.
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_pwd, "method 'onClick'");
    setPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dev, "method 'onClick'");
    devView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_version, "method 'onClick'");
    checkVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.message, "method 'onClick'");
    messageView = view;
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
    SettingsActivity target = this.target;
    // A null target means unbind already ran once, so the second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnExit = null;
    target.version = null;

    // Removing each listener drops the anonymous listener that captured the activity, so the views
    // no longer hold the activity through it.
    btnExitView.setOnClickListener(null);
    btnExitView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    setPwdView.setOnClickListener(null);
    setPwdView = null;
    devView.setOnClickListener(null);
    devView = null;
    checkVersionView.setOnClickListener(null);
    checkVersionView = null;
    messageView.setOnClickListener(null);
    messageView = null;
  }
}
