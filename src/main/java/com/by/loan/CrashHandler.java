/*
 * Replaces the process-wide uncaught exception handler with one that logs the crash and tells the
 * analytics agent the process is ending. It then either schedules an error screen and kills the
 * process, or passes the crash to the handler that was installed before. A toast mode that writes
 * the trace to a file also exists, but uncaughtException always passes the restart mode.
 */
package com.by.loan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.by.loan.util.FileStorage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Modes for handleException. Only MODE_RESTART is passed anywhere in this class.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_TOAST = 1;
	private static final int MODE_RESTART = 2;
	/**
	 * 系统默认的UncaughtException处理类
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Context对象
	 */
	private Context context;

	public static void initHandler(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	}

	private CrashHandler(Context context) {
		this.context = context;
		// Read before initHandler installs this instance, so it holds the earlier handler, not
		// this one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("crash", "", ex);
		MobclickAgent.onKillProcess(context);
		// handleException runs only when an earlier handler exists, and with the restart mode it
		// returns true, so that handler is skipped and the process is killed. With no earlier
		// handler, no error screen is scheduled and the process is killed directly.
		if (defaultHandler != null && !handleException(ex, MODE_RESTART)) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				killProcess();
			} catch (IOException e) {
				Log.e("crash", "", e);
			}
		}
	}

	private boolean handleException(Throwable ex, int mode) {
		boolean res = true;
		switch (mode) {
			case MODE_TOAST:
				final String message = saveCrashLog(ex);
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(context, "错误日志存放在：" + message, Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}.start();
				try {
					// Blocks the crashing thread for a second so the toast thread has time to show
					// the message before the process ends.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				break;
			case MODE_RESTART:
				String log = Log.getStackTraceString(ex);
				Intent intent = new Intent(context, ErrorActivity.class);
				intent.putExtra(Intent.EXTRA_TEXT, log);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				//一秒后打开错误页面
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
				break;
			case MODE_NONE:
			default:
				// false makes uncaughtException hand the crash to the earlier handler.
				res = false;
				break;
		}
		return res;
	}

	/**
	 * 保存错误信息到文件中，返回文件路径
	 */
	private String saveCrashLog(Throwable ex) {
		File dir = FileStorage.getLogsDir();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.SIMPLIFIED_CHINESE);
		String time = formatter.format(new Date());
		// Files are named by local time to the second, so two crashes in the same second write to
		// the same file, and the later one overwrites the first.
		File crashFile = new File(dir, time + ".txt");
		FileOutputStream crashLogOut = null;
		try {
			crashLogOut = new FileOutputStream(crashFile);
			crashLogOut.write(Log.getStackTraceString(ex).getBytes());
		} catch (Exception e) {
			Log.e("crash", "", e);
		} finally {
			if (crashLogOut != null) {
				try {
					crashLogOut.close();
				} catch (IOException e) {
				}
			}
		}
		return crashFile.getAbsolutePath();
	}

	private void killProcess() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		// SIGKILL on this process's own pid ends it at once, without running any further Java
		// code.
		String command = "kill -9 " + android.os.Process.myPid();
		Log.e("crash", command);
		runtime.exec(command);
	}
}
