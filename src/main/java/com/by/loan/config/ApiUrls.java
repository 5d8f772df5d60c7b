/*
 * Endpoints and fixed values shared by ApiClient for every request, plus web page addresses and
 * the FileProvider authority.
 */
package com.by.loan.config;

public interface ApiUrls {
    /**
     * syncSessionCookie accepts a PHPSESSID only when the cookie's domain equals this value, and
     * the WebView cookie is written under it.
     */
    String DOMAIN = "loanapp.example";

    /**
     * Read once at class initialisation; the loan.api.url system property replaces the default,
     * and UPLOAD_URL is built from whichever value wins.
     */
    String BASE_URL = System.getProperty("loan.api.url", "https://api." + DOMAIN);

    // 图片上传

    String UPLOAD_URL = BASE_URL + "/index/Upload/upload_img.html";

    // 关于

    String ABOUT_URL = "https://m.loanapp.example/#/about";

    // 协议

    String AGREEMENT_URL = "https://m.loanapp.example/#/agreement";

    // 帮助

    String HELP_URL = "https://m.loanapp.example/#/help";

    // 授权说明

    String AUTHORIZE_URL = "https://m.loanapp.example/#/authorize";

    // 头部

    String USER_AGENT = "Mozilla/5.0 (Linux; U; android 4.3;) loanapp 2.3.1";

    /**
     * AesCipher uses it to encrypt every JSON request and to decrypt any en_data field in replies.
     */
    String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /**
     * Sent as device_type inside the encrypted JSON and again in clear on every request.
     */
    String DEVICE_TYPE = "and17#$ro*id";

    // FileProvider
    String FILE_PROVIDER_AUTHORITY = "com.by.loan.fileprovider";

}
