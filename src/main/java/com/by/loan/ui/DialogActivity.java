/*
 * A host activity that shows one dialog chosen by the "dialog" extra and closes itself when that
 * dialog is dismissed. startDialog launches it from the application context, so callers need no
 * activity at hand; onCreate then dispatches to either the kicked-out dialog or the select-list
 * dialog. The kicked-out path first removes the push alias. When that dialog is dismissed it
 * clears the login state and posts 1 on RxBus before finishing.
 */
package com.by.loan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.by.loan.LoanApp;
import com.by.loan.net.RxBus;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.ui.widget.dialog.ListDialog;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 透明浮层容器Activity。可处理诸如对话框显示、点击浮层外关闭等功能，可视为对话框容器
 */
public class DialogActivity extends Activity {

	/**
	 * Key：dialog
	 */
	public static final int TYPE_KICKED_OUT = 1;
	public static final int TYPE_SELECT_LIST = 2;

	/**
	 * 参数 对话框类型
	 * 参数 对话框携带数据
	 */
	public static void startDialog(int type, String... values) {
		// The application context has no task of its own, which is why FLAG_ACTIVITY_NEW_TASK is
		// set below.
		Context context = LoanApp.getInstance();
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("dialog", type);
		// values is a varargs array, so it is null only when a caller explicitly passes null. A
		// call with no values stores an empty array.
		if (values != null) intent.putExtra("param", values);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing or unknown type matches no case, so no dialog is shown and the activity stays
		// open until the next touch finishes it.
		switch (intent.getIntExtra("dialog", 0)) {
			case TYPE_KICKED_OUT:
				showKickedOutDialog();
				break;
			case TYPE_SELECT_LIST:
				// The list items come from the "param" array, which is absent when startDialog
				// received null.
				showSelectDialog(intent.getStringArrayExtra("param"));
				break;
		}
	}

	/**
	 * 显示被踢对话框
	 */
	private void showKickedOutDialog() {
		// 移除友盟标识
		String id = PrefsUtil.getString("file_userinfo", "umeng_id");
		PushAgent pushAgent = PushAgent.getInstance(LoanApp.getInstance());
		// The alias removal is asynchronous; its result is only logged and does not hold back the
		// dialog.
		pushAgent.removeAlias(id, "open_key", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String s) {
				Logger.warn("remove alias :", isSuccess, s);
			}
		});

		// 显示dialog
		InputDialog dialog = new InputDialog(this);
		dialog.setText("您的账号在其他设备登录");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setSureButton("立即登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
				intent.putExtra("backMain", true); // 登录完关闭回到主界面
				// This activity is not finished here; finishing happens in the dismiss listener
				// below.
				startActivity(intent);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Every dismissal of this dialog clears the login state, posts 1 on RxBus, and
				// then closes this host.
				PrefsUtil.clearLoginState();
				RxBus.getInstance().post(1);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 显示选择对话框
	 *
	 * @param items 列表值
	 */
	private void showSelectDialog(String[] items) {
		ListDialog dialog = new ListDialog(this, items);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Finishing on dismiss keeps the host from lingering with no dialog shown.
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 点击空白区域后关闭当前页面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs only for touches that no view consumed, and the first down event closes the
		// host.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
