/*
 * Application class that keeps a static reference to itself. At startup it sets up file storage,
 * the log level, the crash handler, push registration and the share library, in that order.
 */
package com.by.loan;

import android.app.Application;
import android.util.Log;

import com.by.loan.util.FileStorage;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class LoanApp extends Application {
	private static LoanApp instance;

	{
		// This runs in an instance initializer, so the share platform keys are set before onCreate
		// and before UMShareAPI is obtained.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public String sessionId;
	public boolean devOptionsEnabled;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs.
		instance = this;
		initThirdParty();
		com.umeng.socialize.Config.DEBUG = BuildConfig.IS_BETA;
		UMShareAPI.get(this);
	}

	private void initThirdParty() {
		FileStorage.init();
		// DEBUG is false in this build, so only error-level logs are kept.
		Logger.setLogLevel(BuildConfig.DEBUG ? Log.DEBUG : Log.ERROR);
		CrashHandler.initHandler(this);
		PushAgent push = PushAgent.getInstance(this);
		push.setDebugMode(false);
		push.setPushIntentServiceClass(MyUmengService.class);
		//注册推送服务
		push.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回 device token
				Logger.debug("deviceToken", deviceToken);
				PrefsUtil.putString("file_common", "device_token", deviceToken);
			}

			@Override
			public void onFailure(String code, String message) {
				Logger.warn("umeng init fail.", code, message);
			}
		});
	}

	public static LoanApp getInstance() {
		return instance;
	}

}
