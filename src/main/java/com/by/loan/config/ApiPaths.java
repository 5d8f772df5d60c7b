/*
 * String action names for the app's API calls. ApiClient does not put them in the URL path: JSON
 * calls always post to BASE_URL and uploads to UPLOAD_URL, and the name travels as the opact field
 * both in clear and inside the encrypted payload. Constants declared in an annotation type are
 * implicitly static and final, so callers use them as ordinary constants. ApiObserver compares
 * LOGIN_OUT against the current call to decide whether a 103 reply shows the kicked-out dialog.
 */
package com.by.loan.config;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Api Path Actions.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ApiPaths {

    /**
     * Each value is sent exactly as written, including case, so LoanSearch here and loanSearch
     * below reach the server as different strings.
     */
    String LOAN_SEARCH_WHERE = "LoanSearch/searchWhere";

    // 筛选贷款

    String LOAN_SEARCH = "loanSearch/search";

    String LOAN_RECOMMEND = "loanSearch/recommend";

    // 用户消息配置

    String USER_MSG_CONF = "UserMsg/userMsgConf";

    String SET_USER_MSG_CONF = "UserMsg/setUserMsgConf";

    // 用户信息列表

    String MESSAGE_CENTER = "Message/center";

    // 消息中心未读取消息

    String MESSAGE_POINT = "Message/msgPoint";

    String SYS_AD = "Sysad/getSysAd";

    // 分享

    String SHARE = "Share/share";

    // 用户是否授权

    String IS_AUTHED = "Oauth/isAuthed";

    // 用户授权

    String AUTHORIZE = "Oauth/authorize";

    // 系统菜单

    String SYS_MENU = "SysMenu/getMenu";

    /**
     * Starts with a capital L while LOAN_PLAT_INDEX and LOAN_PLAT_INFO start lowercase; editing
     * the case changes the opact value that is sent.
     */
    String CLICK_MONEY = "LoanPlat/clickMoney";

    // 贷款平台首页

    String LOAN_PLAT_INDEX = "loanPlat/index";

    // 贷款平台详情

    String LOAN_PLAT_INFO = "loanPlat/loan_info";


    // 用户图片验证码

    String SHOW_IMG_CODE = "User/showImgCode";

    // 发送短信验证码

    String SEND_SMS_CODE = "User/sendSmsCode";

    // 注册登录

    String REG_AND_LOGIN = "User/regAndLogin";

    // 静默登录

    String SILENCE_LOGIN = "User/silenceLogin";

    // 设置登录密码

    String SET_LOGIN_PASS = "User/setLoginPass";

    // 用户信息基本信息

    String USER_INFO_SUBJECT = "User/userInfoSubject";

    // 批量提交用户信息

    String SUBMIT_USER_INFO_BATCH = "User/submitUserInfoBatch";

    // 单独提交用户信息

    String SUBMIT_USER_INFO = "User/submitUserInfo";

    // 退出登录

    String LOGIN_OUT = "User/loginOut";

    // 用户完善度

    String FULL_INFO = "User/fullInfo";

    // 更换头像

    String HEAD_IMG_UPLOAD = "User/headImgUpload";

    // 用户贷款列表

    String USER_LOAN_LIST = "UserLoan/userLoanList";

    // 用户贷款详情

    String USER_LOAN_INFO = "UserLoan/userLoanInfo";

    // 用户贷款申请状态进度

    String USER_LOAN_STATUS = "UserLoan/userLoanStatus";

    // 用户申请贷款

    String ADD_USER_LOAN = "UserLoan/add_user_loan";

    // 申请贷款 贷款成功消息数量

    String USER_LOAN_MSG_NUM = "UserLoan/UserLoanMsgNum";


    // 上传图片

    String UPLOAD_IMG = "upload/upload_img";

    // 删除图片

    String UPLOAD_DELETE = "upload/delete";


    // 意见反馈

    String ADD_EDIT_FEEDBACK = "Feedback/addEditFeedBack";


    // 版本更新

    String APP_UPDATE = "Third/appUpdate";

    // 系统设置

    String SYSTEM_SET = "Third/systemSet";



    // 用户收藏
    String USER_COLLECT = "Collect/userCollect";

    // 取消收藏
    String CANCEL_COLLECT = "Collect/cancleCollect";

    // 收藏列表
    String USER_COLLECT_LIST = "Collect/userCollectList";
}
