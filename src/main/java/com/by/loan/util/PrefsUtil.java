/*
 * Reads and writes the application's SharedPreferences files by file name, using 0, null and false
 * as defaults when none is given. Single-value puts use apply, which updates memory at once and
 * writes to disk in the background. The multi-value puts gather every pair in one editor and
 * commit synchronously, so the pairs are stored together. Every call opens its file through
 * LoanApp.getInstance(), so the application instance must exist first.
 */
package com.by.loan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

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
    public static void putInts(String fileName, Pair<String, Integer>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (Pair<String, Integer> pair : keyValues) {
                // A pair with a null Integer fails on unboxing with NullPointerException before
                // commit, so none of that call's pairs are saved.
                editor.putInt(pair.first, pair.second);
            }
            // commit blocks the calling thread until the file is written.
            editor.commit();
        }
    }

    /**
     * 保存多个布尔值
     *
     * @param fileName  文件名
     * @param keyValues 键值对
     */
    public static void putBooleans(String fileName, Pair<String, Boolean>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (Pair<String, Boolean> pair : keyValues) {
                // As with ints, a null Boolean fails on unboxing before anything is saved.
                editor.putBoolean(pair.first, pair.second);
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
    public static void putStrings(String fileName, Pair<String, String>... keyValues) {
        if (keyValues != null) {
            SharedPreferences.Editor editor = getEditor(fileName);
            for (Pair<String, String> pair : keyValues) {
                // Strings need no unboxing, so a null value is accepted here; for
                // SharedPreferences a null string removes the key.
                editor.putString(pair.first, pair.second);
            }
            editor.commit();
        }
    }

    /**
     * 清除登录状态
     */
    public static void clearLoginState() {
        // Writes false rather than removing the key; isLoggedIn reads false either way.
        putBoolean("file_userinfo", "is_login", false);
    }

    private PrefsUtil() {

    }

    public static SharedPreferences getPrefs(String fileName) {
        // MODE_PRIVATE limits the file to this app, and Android caches the instance per name, so
        // repeated lookups stay cheap.
        return LoanApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String fileName) {
        return getPrefs(fileName).edit();
    }
}
