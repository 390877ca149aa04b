/*
 * Stand-in for the Umeng social SDK's platform list (com.umeng.socialize), which no registry here
 * serves. It names the platforms that util/Share registers handlers for and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    FACEBOOK,
    WHATSAPP,
    EVERNOTE,
    LINE,
    LINKEDIN,
    SMS,
    EMAIL
}
