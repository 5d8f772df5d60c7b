// Stand-in for the Umeng analytics SDK's MobclickAgent: counts page resumes and keeps the
// context that is currently resumed; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static Context resumed;
    private static int resumes;

    public static synchronized void onResume(Context context) {
        resumed = context;
        resumes++;
    }

    public static synchronized void onPause(Context context) {
        if (resumed == context) resumed = null;
    }

    public static synchronized void onKillProcess(Context context) {
        resumed = null;
    }
}
