/*
 * ButterKnife binding for BaseInfoActivity. It assigns recycler_view and submit to their fields
 * and routes submit clicks through a DebouncingOnClickListener to onclick. It keeps submitView so
 * that unbind can remove that listener, then nulls the fields. A second unbind throws.
 */
package com.by.loan.ui.center;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class BaseInfoActivity_ViewBinding implements Unbinder {
  private BaseInfoActivity target;

  private View submitView;

  @UiThread
  public BaseInfoActivity_ViewBinding(BaseInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseInfoActivity_ViewBinding(final BaseInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The same view is stored both as btnSubmit and in submitView, so the listener can be removed
    // after the target's fields are cleared.
    view = Utils.findRequiredView(source, R.id.submit, "field 'btnSubmit' and method 'onclick'");
    target.btnSubmit = view;
    submitView = view;
    // The debouncing listener drops rapid repeat clicks before calling onclick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseInfoActivity target = this.target;
    // A second unbind fails because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnSubmit = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
