/*
 * Binds the mRecyclerView field of a PicturesActivity by looking the view up by id, and clears the
 * field again in unbind. Calling unbind a second time throws, because the target is nulled on the
 * first call.
 */
package com.by.loan.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.loan.R;

public class PicturesActivity_ViewBinding implements Unbinder {
  private PicturesActivity target;

  @UiThread
  public PicturesActivity_ViewBinding(PicturesActivity target) {
    // With no root view given, the window's decor view is used, so the lookup searches the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicturesActivity_ViewBinding(PicturesActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PicturesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
