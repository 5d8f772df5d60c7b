/*
 * Wires MainActivity's four tab buttons (mine, loan, query, credit) to its onCLick method in the
 * way ButterKnife bindings do. Each view is looked up as required in the source view and kept in a
 * field, so that unbind can detach its listener and drop the reference.
 */
package com.by.loan.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View mineView;

  private View loanView;

  private View queryView;

  private View creditView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view is used as the root for looking up the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source. The description text appears in
    // that error message.
    view = Utils.findRequiredView(source, R.id.mine, "method 'onCLick'");
    mineView = view;
    // ButterKnife's debouncing listener drops further clicks until the main thread re-enables it,
    // so a double tap calls onCLick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.loan, "method 'onCLick'");
    loanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.query, "method 'onCLick'");
    queryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onCLick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.credit, "method 'onCLick'");
    creditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onCLick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A binding can be cleared only once, and a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    mineView.setOnClickListener(null);
    mineView = null;
    loanView.setOnClickListener(null);
    loanView = null;
    queryView.setOnClickListener(null);
    queryView = null;
    creditView.setOnClickListener(null);
    creditView = null;
  }
}
