/*
 * Shows centered short or long toasts through one shared Toast, so a new message replaces the text
 * of the current toast instead of queuing another. Each call resets gravity, text and duration
 * before showing.
 */
package com.by.loan.util;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.by.loan.LoanApp;

/**
 * 吐司工具类
 */
public final class ToastUtils {

	/**
	 * Created when the class loads, so LoanApp.getInstance must already return the application by
	 * the first use of this class.
	 */
	private static Toast toast = Toast.makeText(LoanApp.getInstance(), "", Toast.LENGTH_SHORT);

	public static void show(@StringRes int resId) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(resId);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(CharSequence msg) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showLong(@StringRes int resId) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(resId);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showLong(CharSequence msg) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
