/*
 * Names of SharedPreferences files and of the keys stored in them. The caller picks which file a
 * key is read from, so grouping here is by position only; ApiClient keeps UUID_KEY in COMMON_FILE
 * and ApiObserver clears IS_LOGIN in USER_INFO_FILE.
 */
package com.by.loan.config;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shared Preferences Keys.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface PrefKeys {

    // 用户信息配置文件

    String USER_INFO_FILE = "file_userinfo";

    // 当前用户是否登录

    String IS_LOGIN = "is_login";

    // 当前用户电话

    String PHONE_KEY = "PHONE";

    String OPEN_ID = "open_id";

    String TEL_HIDE = "tel_hide";

    String FULL_PERCENT = "full_percent";

    String USER_LOGO = "USER_LOGO";

    String UMENG_ID = "umeng_id";

    // 公共信息配置文件

    String COMMON_FILE = "file_common";

    /**
     * Holds the 32-character random id that ApiClient generates once and sends as imei on every
     * request.
     */
    String UUID_KEY = "uuid";

    String WELCOME = "welcome";

    String DEVICE_TOKEN = "device_token";

    /**
     * The stored string is ingore_version; changing it would leave values already saved under the
     * old key unread.
     */
    String IGNORE_VERSION = "ingore_version";

    String NEW_VERSION = "new_version";

    String SHOW_AUTH = "show_auth";

    // 首页我的

    String MINE_TIPS = "mine_tips";

    String MINE_IMG = "mine_img";

    String MINE_URL = "mine_url";

    String MINE_TEXT = "mine_text";

    String CUSTOM_PHONE = "custom_phone";

    // 网站地址记录

    String FILE_WEBURL = "file_weburl";
}
