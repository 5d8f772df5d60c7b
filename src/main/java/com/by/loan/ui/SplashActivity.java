/*
 * A splash screen that moves on only after four independent conditions hold: a one-second timer, a
 * login check, the permission request result, and the activity being in the foreground. Each
 * condition sets its own flag and then calls navigateIfReady, so whichever arrives last triggers
 * navigation. Navigation goes to the welcome pages until they have been opened once, and to the
 * main screen after that. Tapping the notification hint opens the app settings page and clears the
 * foreground flag until that page returns.
 */
package com.by.loan.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

	/**
	 * The same code is used for the permission request and for launching the settings page. Both
	 * result callbacks therefore check it.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * These readiness flags are read together in navigateIfReady. active also drops to false while
	 * the settings page is open.
	 */
	private volatile boolean timerDone;
	private volatile boolean loginChecked;
	private volatile boolean permissionsChecked;
	private volatile boolean active;

	@Override
	protected int getLayoutId() {
		return R.layout.splash_activity;
	}

	@Override
	protected void initViews() {
		// The notification hint stays visible only while notifications are disabled.
		if (CommonUtil.isNotificationEnabled(this)) {
			findViewById(R.id.notification_text).setVisibility(View.GONE);
		}

		// active must already be true, or a completion arriving now could not navigate.
		active = true;
		startInitTasks();

		// With a stored login, a silent login request refreshes the session; otherwise the login
		// condition is met immediately.
		if (CommonUtil.isLoggedIn()) {
			Map<String, String> params = ApiClient.newStringParams();
			params.put("tel", PrefsUtil.getString("file_userinfo", "PHONE"));
			params.put("open_id", PrefsUtil.getString("file_userinfo", "open_id"));
			params.put("umeng_device", PrefsUtil.getString("file_common", "device_token"));
			ApiClient.request("User/silenceLogin", new ApiObserver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject json) {
					LoginActivity.onLoginSuccess(json, false);
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					// A failed silent login only marks the user as logged out. loginChecked is set
					// separately, in onFinish.
					super.onFailure(errorCode, errorMsg);
					PrefsUtil.putBoolean("file_userinfo", "is_login", false);
				}

				@Override
				public void onFinish() {
					loginChecked = true;
					navigateIfReady();
				}
			}, params);
		} else {
			loginChecked = true;
			navigateIfReady();
		}
	}

	@OnClick(R.id.notification_text)
	void onCLick() {
		active = false;
		// Opens this package's app details page. Its return arrives in onActivityResult under
		// REQUEST_CODE.
		Uri uri = Uri.parse("package:com.by.loan");
		startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), REQUEST_CODE);
	}

	/**
	 * 开始跳转。1.倒计时完成 2. 登录校验完毕 3. 页面处于前台 4. 权限申请完毕
	 */
	private void navigateIfReady() {
		// All four flags must be true. For example, if the timer ends at 1s and permissions are
		// answered at 3s, navigation happens at 3s.
		if (timerDone && loginChecked && active && permissionsChecked) {
			int welcome = PrefsUtil.getInt("file_common", "welcome");
			// WelcomeActivity stores 1 under this key when it opens, so the welcome pages appear
			// only until they have been shown once.
			if (welcome < 1) {
				UiUtils.startActivityAndFinish(this, WelcomeActivity.class);
			} else {
				UiUtils.startActivityAndFinish(this, MainActivity.class);
			}
		}
	}

	private void startInitTasks() {
        // On the main thread, like the other three conditions, so only one call can navigate.
        Observable.timer(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Exception {
				timerDone = true;
				navigateIfReady();
			}
		});

		// The answer arrives in onRequestPermissionsResult, which sets permissionsChecked.
		CommonUtil.requestPermissions(this, REQUEST_CODE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 权限检查回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial only shows a long toast; startup continues either way.
		if (requestCode == REQUEST_CODE && !CommonUtil.isAllGranted(getActivity(), permissions, grantResults)) {
			ToastUtils.showLong(R.string.permission_read_phone_statue);
		}
		// request uuid here
		CommonUtil.getDeviceUuid();

		// This is set regardless of what was granted, so declined permissions never block
		// navigation.
		permissionsChecked = true;
		navigateIfReady();
	}

	/**
	 * 应用详情设置页面返回回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The permission request also uses REQUEST_CODE.
		if (requestCode == REQUEST_CODE) {
			// Returning from the settings page restores the foreground flag and retries any
			// navigation that was held back while away.
			active = true;
			navigateIfReady();
		}
	}
}
