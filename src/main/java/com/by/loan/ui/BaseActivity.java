/*
 * Base activity that sets its content from a layout id, or from the view returned by
 * onCreateContentView when the id is NO_LAYOUT_ID, and binds ButterKnife on every setContentView.
 * After content is set, onCreate installs the tool_bar view as the action bar if the layout has
 * one, then calls initViews, so subclasses can use bound fields there. The loading dialog is
 * created lazily by showLoading and shared with hideLoading and onDestroy. An RxBus subscription
 * exists only after subclasses call subscribeEvents, and onDestroy ends it. onResume and onPause
 * report to the analytics agent in pairs.
 */
package com.by.loan.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.net.RxBus;
import com.by.loan.ui.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/** 所有Activity的基类 */
public abstract class BaseActivity extends AppCompatActivity implements RxBus.EventListener {
	/** 不使用布局资源，改用 {@link #onCreateContentView()} 返回的 View */
	protected static final int NO_LAYOUT_ID = 0;
	/**
	 * Stays null unless subscribeEvents was called; onDestroy passes it to unsubscribe either way.
	 */
	private io.reactivex.disposables.Disposable subscription;
	/**
	 * Created on the first showLoading call and reused after that; onDestroy cancels it if it
	 * exists.
	 */
	private LoadingDialog loadingDialog;

	protected BaseActivity getActivity() {
		return this;
	}

	/** 返回布局 id，若为 {@link #NO_LAYOUT_ID} 则使用 {@link #onCreateContentView()} 的返回值 */
	@LayoutRes
	protected abstract int getLayoutId();

	/** 初始化视图 */
	protected abstract void initViews();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId();
		// If onCreateContentView returns null, onCreate returns here and skips toolbar setup,
		// initViews and the push agent start.
		if (layoutId == NO_LAYOUT_ID) {
			View contentView = onCreateContentView();
			if (contentView == null)
				return;
			setContentView(contentView);
		} else {
			setContentView(layoutId);
		}

		// The lookup must follow setContentView because tool_bar lives in the content. The
		// built-in title is hidden because setTitle writes to the tool_bar_title TextView instead.
		Toolbar toolbar = findToolbar();
		if (toolbar != null) {
			// 设置 ActionBar
			setSupportActionBar(toolbar);

			// 使用自定义的标题
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		initViews();
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 当 {@link #getLayoutId()} 返回 {@link #NO_LAYOUT_ID} 时调用，返回非 null 则用该 View 进行
	 * setContentView；返回 null 则不设置内容，也不再继续初始化
	 */
	protected View onCreateContentView() {
		return null;
	}

	@Override
	public void onEvent(int type, Object data) {

	}

	/**
	 * Adds an item with the given title that is always shown as an action. An icon is set only
	 * when drawableId is non-zero. Returns the result of super.onCreateOptionsMenu.
	 */
	protected final boolean addMenuItem(Menu menu, CharSequence title,
			int drawableId) {
		MenuItem item = menu.add(title);
		if (drawableId != 0) {
			item.setIcon(drawableId);
		}
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@CallSuper
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button behaves like Back; overrides must call super to keep this.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both overloads are final so that every content path binds ButterKnife. The returned binding
	 * is not kept, so nothing unbinds here.
	 */
	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		ButterKnife.bind(this);
	}

	protected final Toolbar findToolbar() {
		// Returns null when the content has no tool_bar view, which is why onCreate checks for
		// null.
		return ButterKnife.findById(this, R.id.tool_bar);
	}

	/** 设置标题栏标题 */
	@Override
	public void setTitle(int titleId) {
		// Resolves the string and delegates, so both overloads end in the tool_bar_title TextView.
		setTitle(getString(titleId));
	}

	/** 设置标题栏标题 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) ButterKnife.findById(this, R.id.tool_bar_title))
				.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		RxBus.getInstance().unsubscribe(subscription);
	}

	protected final void subscribeEvents() {
		subscription = RxBus.getInstance().subscribe(this);
	}

	public void hideLoading() {
		// While finishing, dismiss is skipped; the dialog is instead cancelled in onDestroy.
		if (!isFinishing()) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// The dialog may be created while finishing, but it is shown only when the activity is not
		// finishing.
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
