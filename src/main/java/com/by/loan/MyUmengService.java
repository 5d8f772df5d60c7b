/*
 * Turns each incoming push message into a system notification. onMessage parses the body extra as
 * JSON into a UMessage. buildIntent then picks the screen to open from the push_type and other_id
 * extras, and showNotification posts a notification only when that intent is non-null. A logout
 * push (type 5) instead calls the logout API and shows a kicked-out dialog, without posting
 * anything.
 */
package com.by.loan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.by.loan.config.ApiPaths;
import com.by.loan.net.ApiClient;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.by.loan.ui.DialogActivity;
import com.by.loan.ui.center.MyLoanActivity;
import com.by.loan.ui.center.MyLoanDetailActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.web.WebActivity;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUmengService extends UmengMessageService {

	@Override
	public void onMessage(Context context, Intent intent) {
		String str = intent.getStringExtra("body");
		Logger.info("umeng service", str);
		try {
			JSONObject json = new JSONObject(str);
			UMessage msg = new UMessage(json);
			dispatchMessage(msg);
		} catch (JSONException e) {
			// A malformed body is only logged, and no notification is shown.
			Logger.error(e);
		}
	}

	private void dispatchMessage(UMessage message) {
		showNotification(getBaseContext(), message);
	}

	public void showNotification(Context context, UMessage umsg) {
		Intent intent = buildIntent(context, umsg);
		// A null intent means the push should not appear, as for a logout push or a login-only
		// type while logged out.
		if (intent != null) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setContentTitle(umsg.title);
			notificationBuilder.setContentText(umsg.text);
			notificationBuilder.setTicker(umsg.ticker);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setAutoCancel(true);
			Notification notification = notificationBuilder.build();
			// Sound, vibration and lights are each OR'd into defaults after build, only when the
			// message asks for them.
			if (umsg.play_sound) notification.defaults |= Notification.DEFAULT_SOUND;
			if (umsg.play_vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
			if (umsg.play_lights) notification.defaults |= Notification.DEFAULT_LIGHTS;

			// The request code is the notification's own id, so each push keeps its own extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, umsg.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;
			// Because umsg.hashCode() is also the notification id, a later message with the same
			// hash replaces this notification instead of adding a new one.
			mNotificationManager.notify(umsg.hashCode(), notification);
		}
	}

	private Intent buildIntent(Context context, UMessage umsg) {

		Intent intent = new Intent();
		if (umsg.extra != null) {
			Map<String, String> params = umsg.extra;
			String id = params.get("other_id");
			//推送类型:1主页;2贷款详情;3我的贷款;4我的贷款详情;5退出登录;6web
			String type = params.get("push_type");
			// Types 1, 2 and 6 open without login. The rest, and a message without a type, need a
			// logged-in user. When logged out, every type reaching default returns null.
			switch (String.valueOf(type)) {
				case "2":
					intent.setClass(context, LoanDetailActivity.class);
					// Type 2 passes other_id under EXTRA_INDEX, while type 4 passes it under the
					// key id.
					intent.putExtra(Intent.EXTRA_INDEX, id);
					break;
				case "1":
					intent.setClass(context, MainActivity.class);
					break;
				case "6":
					intent.setClass(context, WebActivity.class);
					// The web screen receives the url extra under the key path.
					intent.putExtra("path", params.get("url"));
					break;
				// A missing push_type arrives here as the text "null", because String.valueOf
				// turns null into that string, so the switch does not throw on it.
				default:
					if (CommonUtil.isLoggedIn()) {
						if ("3".equals(type)) {
							intent.setClass(context, MyLoanActivity.class);
						} else if ("4".equals(type)) {
							intent.setClass(context, MyLoanDetailActivity.class);
							intent.putExtra("id", id);
						} else if ("5".equals(type)) {
							// The result of the logout call is ignored, and the dialog opens at
							// once without waiting for it.
							ApiClient.request(ApiPaths.LOGIN_OUT, new SimpleApiObserver() {
								@Override
								public void onSuccess(Object r) {}
							});
							DialogActivity.startDialog(DialogActivity.TYPE_KICKED_OUT);
							intent = null;
						}
					} else {
						intent = null;
					}
					break;
			}
		}
		return intent;
	}
}
