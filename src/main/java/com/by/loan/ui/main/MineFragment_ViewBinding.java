/*
 * Connects MineFragment to its inflated layout: the constructor looks up views in source, stores
 * ten of them on the fragment's own fields and attaches a debounced click listener to fourteen
 * clickable views. Ten of those clicks go to onLoginClick and four (mine_menu, help, about, share)
 * go to onNoLoginClick, all passing the clicked view. unbind() undoes this once: it nulls the
 * fragment's fields and detaches every listener. The private view fields exist only so that
 * unbind() can reach the clickable views again.
 */
package com.by.loan.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.by.loan.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null value marks the binding as already
   * released, which unbind() checks before doing anything else.
   */
  private MineFragment target;

  /**
   * Each of these fourteen fields keeps a clickable view found in the constructor so that unbind()
   * can detach its listener; only viewMineMenu is also stored on the fragment, as mMenuView.
   */
  private View viewMineMenu;

  private View viewMoreLoan;

  private View viewMyApply;

  private View viewMyAuth;

  private View viewMyInfo;

  private View viewMyFinish;

  private View viewMyRepay;

  private View viewMySimpleInfo;

  private View viewMyImages;

  private View viewSettings;

  private View viewMyFav;

  private View viewHelp;

  private View viewAbout;

  private View viewShare;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for every clickable view, so the saved field and the view given the listener are
    // always the same instance.
    View view;
    // findRequiredView returns a plain View, so mProgressLayout and the three red views are typed
    // as View, while the other lookups are cast to ProgressBar, TextView or ImageView.
    target.mProgressLayout = Utils.findRequiredView(source, R.id.my_info_progress_layout, "field 'mProgressLayout'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.my_info_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressValue = Utils.findRequiredViewAsType(source, R.id.my_info_progress_value, "field 'mProgressValue'", TextView.class);
    target.mlogoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mlogoView'", ImageView.class);
    target.mNammeView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNammeView'", TextView.class);
    target.mRedApply = Utils.findRequiredView(source, R.id.red_apply, "field 'mRedApply'");
    target.mRedRepay = Utils.findRequiredView(source, R.id.red_repay, "field 'mRedRepay'");
    target.mRedFinish = Utils.findRequiredView(source, R.id.red_finish, "field 'mRedFinish'");
    target.mTipsView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTipsView'", TextView.class);
    // mine_menu is both a field and a click source: it is cast to FrameLayout for mMenuView and
    // also kept in viewMineMenu so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.mine_menu, "field 'mMenuView' and method 'onNoLoginClick'");
    target.mMenuView = Utils.castView(view, R.id.mine_menu, "field 'mMenuView'", FrameLayout.class);
    viewMineMenu = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has re-enabled it, so
    // a quick double tap reaches the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoLoginClick(v);
      }
    });
    // The ten views from more_loan through my_fav all call the same onLoginClick, so the fragment
    // can tell them apart only by the id of the view it receives.
    view = Utils.findRequiredView(source, R.id.more_loan, "method 'onLoginClick'");
    viewMoreLoan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_apply, "method 'onLoginClick'");
    viewMyApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_auth, "method 'onLoginClick'");
    viewMyAuth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_info, "method 'onLoginClick'");
    viewMyInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_finsih, "method 'onLoginClick'");
    viewMyFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_repay, "method 'onLoginClick'");
    viewMyRepay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_simple_info, "method 'onLoginClick'");
    viewMySimpleInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_images, "method 'onLoginClick'");
    viewMyImages = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'onLoginClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_fav, "method 'onLoginClick'");
    viewMyFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick(v);
      }
    });
    // help, about and share, like mine_menu, are routed to onNoLoginClick instead of onLoginClick.
    view = Utils.findRequiredView(source, R.id.help, "method 'onNoLoginClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onNoLoginClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onNoLoginClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoLoginClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local before clearing the field, so a second call finds null and throws
    // instead of touching views that were already released.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields lets the old view hierarchy be collected while the
    // fragment object itself stays alive.
    target.mProgressLayout = null;
    target.mProgressBar = null;
    target.mProgressValue = null;
    target.mlogoView = null;
    target.mNammeView = null;
    target.mRedApply = null;
    target.mRedRepay = null;
    target.mRedFinish = null;
    target.mTipsView = null;
    target.mMenuView = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the fragment and would otherwise keep it reachable from the views.
    viewMineMenu.setOnClickListener(null);
    viewMineMenu = null;
    viewMoreLoan.setOnClickListener(null);
    viewMoreLoan = null;
    viewMyApply.setOnClickListener(null);
    viewMyApply = null;
    viewMyAuth.setOnClickListener(null);
    viewMyAuth = null;
    viewMyInfo.setOnClickListener(null);
    viewMyInfo = null;
    viewMyFinish.setOnClickListener(null);
    viewMyFinish = null;
    viewMyRepay.setOnClickListener(null);
    viewMyRepay = null;
    viewMySimpleInfo.setOnClickListener(null);
    viewMySimpleInfo = null;
    viewMyImages.setOnClickListener(null);
    viewMyImages = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewMyFav.setOnClickListener(null);
    viewMyFav = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
