/*
 * Static helpers shared across screens, most of them thin wrappers over Android APIs. The
 * permission helpers follow one pattern: when everything asked for is already granted, they call
 * the activity's or fragment's onRequestPermissionsResult directly with granted codes, so callers
 * handle both outcomes in that one callback. getDeviceUuid keeps one identifier in two places, a
 * preferences entry and a file on external storage, and rewrites both whenever it does not return
 * early. Reflection is used to reach an AppOpsManager method and constant and to read fields by
 * name.
 */
package com.by.loan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.by.loan.config.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * <h1>工具方法</h1>
 *
 */

public final class CommonUtil {

  /**
   * 检查通知是否打开
   */
  public static boolean isNotificationEnabled(Context context) {
    String CHECK_OP_NO_THROW = "checkOpNoThrow";
    String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    AppOpsManager mAppOps =
        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    ApplicationInfo appInfo = context.getApplicationInfo();
    String pkg = context.getApplicationContext().getPackageName();
    int uid = appInfo.uid;

    Class appOpsClass = null;
    try {
      appOpsClass = Class.forName(mAppOps.getClass().getName());
      Method checkOpNoThrowMethod =
          appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
      Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

      // Field.get ignores its object argument when the field is static, and this read yields the
      // op code that checkOpNoThrow expects.
      int value = (int) opPostNotificationValue.get(Integer.class);
      // Only MODE_ALLOWED counts as enabled; every other mode returns false.
      return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any reflection or invocation failure ends up here, so the answer defaults to enabled.
    return true;
  }

  /**
   * 是否已经登录
   */
  public static boolean isLoggedIn() {
    // A missing key reads as false, so the user counts as logged out until something stores
    // is_login as true.
    return PrefsUtil.getBoolean("file_userinfo", "is_login");
  }

  /**
   * dp值转成像素
   */
  public static int dp2px(Context context, float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at density
    // 2.75 gives 27.5 + 0.5 = 28.
    return (int)(dp * scale + 0.5f);
  }

  /**
   * 像素转成dp
   */
  public static int px2dp(Context context, float px) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (px / scale + 0.5f);
  }

  /**
   * 是否手机号
   */
  public static boolean isValidPhone(String phone) {
    // Requires exactly 11 digits starting with 13x, 14x, 15x, 17x or 18x. The class [^4,\D]
    // excludes 4, comma and non-digits, so 15912345678 matches while 15412345678 and 16012345678
    // do not.
    Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])" + "|(17[0-9])|(18[0-9]"
        + "))\\d{8}$");
    return pattern.matcher(phone).matches();
  }

  /**
   * 是否身份证号
   */
  public static boolean isValidIdCard(String idCard) {
    // matches() must cover the whole string, so only 18 characters (17 digits plus a digit or
    // letter) or 15 characters (14 digits plus one) pass; no check digit is computed.
    Pattern pattern =
        Pattern.compile("(\\d{17}[0-9a-zA-Z]|"
            + "\\d{14}[0-9a-zA-Z])");
    return pattern.matcher(idCard).matches();
  }

  /**
   * 请求权限
   */
  public static void requestPermission(FragmentActivity activity, String permission, int requestCode) {
    String[] permissions = new String[]{permission};
    if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
      android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    } else {
      // 已经获得权限
      int[] grantResults = new int[]{PackageManager.PERMISSION_GRANTED};
      // The callback runs synchronously inside this call, before requestPermission returns,
      // whereas the system request answers later.
      activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * 请求多个权限
   */
  public static void requestPermissions(FragmentActivity activity, int requestCode, String... permissions) {
    if (permissions == null) {
      return;
    }

    // One missing permission is enough to send the whole array to the system request, including
    // the ones already granted.
    boolean needed = false;
    for (String permission : permissions) {
      if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        needed = true;
        break;
      }
    }
    if (!needed) {
      // 已经都获得权限
      int[] grantResults = new int[permissions.length];
      Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
      activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      // 请求权限
      android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
  }

  /**
   * 请求权限
   */
  public static void requestPermissionFragment(Fragment fragment, String permission,
      int requestCode) {
    String[] permissions = new String[]{permission};
    if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
      // Requesting through the fragment delivers the answer to the fragment's own callback rather
      // than to its activity's.
      fragment.requestPermissions(permissions, requestCode);
    } else {
      // 已经获得权限
      int[] grantResults = new int[]{PackageManager.PERMISSION_GRANTED};
      fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * 已授予权限
   */
  public static boolean isPermissionGranted(Activity activity, String permission, int result) {
    // Only the result code is checked; the activity and permission arguments play no part.
    return result == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 清单权限是否全部授予
   */
  public static boolean isAllGranted(Activity activity, String[] permissions, int[] grantResults) {
    // An empty grantResults array yields true; only PERMISSION_DENIED entries make the result
    // false.
    boolean isAllGranted = true;
    for (int grantResult : grantResults) {
      if (grantResult == PackageManager.PERMISSION_DENIED) {
        isAllGranted = false;
        break;
      }
    }
    return isAllGranted;
  }

  /**
   * 直接拨打电话 需要Manifest.permission.CALL_PHONE权限
   */
  @SuppressLint("MissingPermission")
  public static void callPhone(Context context, String phoneNo) {
    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phoneNo));
    context.startActivity(call);
  }

  /**
   * 各版本获取文件Uri
   */
  public static Uri getUriForFile(Context context, Intent intent, File file) {
    Uri photoUri;
    // From Android N on, file URIs passed to other apps are rejected, so a content URI comes from
    // FileProvider instead and the intent flag grants the receiver read access.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      photoUri = FileProvider.getUriForFile(context, ApiUrls.FILE_PROVIDER_AUTHORITY, file);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      photoUri = Uri.fromFile(file);
    }
    return photoUri;
  }

  /**
   * 获取设备UUID
   */
  public static String getDeviceUuid() {
    String uuid = PrefsUtil.getString("file_common", "uuid");

    // If the file exists and preferences hold a value, that value is returned and nothing is
    // written. If the file exists but preferences are empty, the file's first line is adopted. If
    // the file is missing, it is created and filled with the stored value or a new one.
    File file = new File(Environment.getExternalStorageDirectory(), "jordan-uuid");
    if (file.exists()) {
      if (uuid != null) return uuid;
      uuid = FileStorage.readFirstLine(file);
    } else {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // A new identifier is a random UUID with its dashes removed, 32 hex characters; an empty file
    // also ends here, because readFirstLine then gives null.
    if (uuid == null) uuid = UUID.randomUUID().toString().replaceAll("-", "");
    FileStorage.writeText(file, uuid);
    PrefsUtil.putString("file_common", "uuid", uuid);

    return uuid;
  }

  // 通过反射读取对象的字段值
  public static Object getFieldValue(Object obj, String fieldName) {
    try {
      // getDeclaredField searches only the object's own class, so an inherited field ends in the
      // catch and returns null, as does a null obj.
      Field field = obj.getClass().getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(obj);
    } catch (Exception e) {
      Logger.error(e);
      return null;
    }
  }
}
