/*
 * Static helpers for typed view lookup on activities, views and dialogs, for batch visibility
 * changes, and for plain intent launches that can also finish the caller or request a result.
 */
package com.by.loan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;

/**
 * UI处理通用类
 */
public final class UiUtils {

	/**
	 * 查找view
	 */
	public static final <T extends View> T findView(Activity activity, @IdRes int resId) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment rather than here. The same holds for the two overloads below.
		return (T) activity.findViewById(resId);
	}

	/**
	 * 查找view
	 */
	public static final <T extends View> T findView(View parent, @IdRes int resId) {
		return (T) parent.findViewById(resId);
	}

	/**
	 * 查找view
	 */
	public static final <T extends View> T findView(Dialog parent, @IdRes int resId) {
		return (T) parent.findViewById(resId);
	}

	/**
	 * 设置控件显示
	 */
	public static final void show(View... views) {
		// Every element must be non-null, and a null array from an explicit null argument would
		// also throw.
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置控件隐藏
	 */
	public static final void hide(View... views) {
		// GONE is used rather than INVISIBLE, so hidden views also give up their layout space.
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转activity
	 */
	public static void startActivity(Context context, Class<? extends Activity> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 跳转activity并关闭当前页面
	 */
	public static void startActivityAndFinish(Activity activity, Class<? extends Activity> cls) {
		// The next screen is requested before the caller finishes, so the two happen in that
		// order.
		activity.startActivity(new Intent(activity, cls));
		activity.finish();
	}

	/**
	 * 跳转activity
	 */
	public static void startActivityForResult(Activity activity, Class<? extends Activity> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

}
