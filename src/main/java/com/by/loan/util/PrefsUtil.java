package com.by.loan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.k.l;

import com.by.loan.LoanApp;

/**
 * <h1>首选项工具</h1>
 * 
 */
public final class PrefsUtil {

    public static int getInt(String fileName, String key) {
        return getInt(fileName, key, 0);
    }

    public static int getInt(String fileName, String key, int defValue) {
        return getPrefs(fileName).getInt(key, defValue);
    }

    public static void putInt(String fileName, String key, int value) {
        getEditor(fileName).putInt(key, value).apply();
    }

    public static String getString(String fileName, String key) {
        return getString(fileName, key, null);
    }

    public static String getString(String fileName, String key, String defValue) {
        return getPrefs(fileName).getString(key, defValue);
    }

    public static void putString(String fileName, String key, String value) {
        getEditor(fileName).putString(key, value).apply();
    }

    public static boolean getBoolean(String fileName, String key) {
        return getBoolean(fileName, key, false);
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        return getPrefs(fileName).getBoolean(key, defValue);
    }

    public static void putBoolean(String fileName, String key, boolean value) {
        getEditor(fileName).putBoolean(key, value).apply();
    }

    /**
     * 保存多个整数
     *
     * @param fileName  文件名
     * @param keyValues 键值对
     */
    public static void putInts(String fileName, l<String, Integer>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (l<String, Integer> pair : keyValues) {
                editor.putInt(pair.a, pair.b);
            }
            editor.commit();
        }
    }

    /**
     * 保存多个布尔值
     *
     * @param fileName  文件名
     * @param keyValues 键值对
     */
    public static void putBooleans(String fileName, l<String, Boolean>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (l<String, Boolean> pair : keyValues) {
                editor.putBoolean(pair.a, pair.b);
            }
            editor.commit();
        }
    }

    /**
     * 保存多个字符串
     *
     * @param fileName  文件名
     * @param keyValues 键值对
     */
    public static void putStrings(String fileName, l<String, String>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (l<String, String> pair : keyValues) {
                editor.putString(pair.a, pair.b);
            }
            editor.commit();
        }
    }

    /**
     * 清除登录状态
     */
    public static void clearLoginState() {
        putBoolean("file_userinfo", "is_login", false);
    }

    private PrefsUtil() {

    }

    public static SharedPreferences getPrefs(String fileName) {
        return LoanApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String fileName) {
        return getPrefs(fileName).edit();
    }
}
