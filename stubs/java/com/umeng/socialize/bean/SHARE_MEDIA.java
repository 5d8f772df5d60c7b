// Stand-in for the Umeng share SDK's SHARE_MEDIA: the share platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA, WEIXIN_CIRCLE, QZONE
}
