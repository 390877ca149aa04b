/*
 * Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize), which no registry here
 * serves. It keeps the WeChat app id and secret; set to the circle it stands for WEIXIN_CIRCLE
 * instead of the plain chat target WEIXIN.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret, SHARE_MEDIA.WEIXIN);
    }

    public void setToCircle(boolean toCircle) {
        mPlatform = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
