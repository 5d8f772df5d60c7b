// Stand-in for the Umeng push SDK's PushAgent: a local device token, locally kept aliases,
// and deliver() to hand a message to the registered UmengMessageService.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    private Class<? extends UmengMessageService> serviceClass;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> cls) {
        serviceClass = cls;
    }

    /** Makes this install's device token once, keeps it, and reports it on the main looper. */
    public void register(final IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
            token = sb.toString();
            prefs.edit().putString("device_token", token).apply();
        }
        final String result = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /** Binds alias as the only alias of its type. */
    public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = alias != null && !alias.isEmpty() && type != null;
        if (ok) prefs.edit().putString("alias_" + type, alias).apply();
        answer(callback, ok, ok ? "alias " + alias + " bound" : "empty alias or type");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = alias != null && type != null && alias.equals(prefs.getString("alias_" + type, null));
        if (ok) prefs.edit().remove("alias_" + type).apply();
        answer(callback, ok, ok ? "alias " + alias + " removed" : "alias not bound");
    }

    /** The alias bound for type, or null. */
    public String getAlias(String type) {
        return prefs.getString("alias_" + type, null);
    }

    public void onAppStart() {
        appStarts++;
    }

    /** Delivers one push message (its JSON) to the registered service as the "body" extra. */
    public Intent deliver(String messageJson) {
        if (serviceClass == null) throw new IllegalStateException("no push service class set");
        Intent intent = new Intent(context, serviceClass).putExtra("body", messageJson);
        context.startService(intent);
        return intent;
    }

    private void answer(final UTrack.ICallBack callback, final boolean ok, final String message) {
        if (callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(ok, message);
            }
        });
    }
}
