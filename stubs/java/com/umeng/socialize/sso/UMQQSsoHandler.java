/*
 * Stand-in for the Umeng social SDK's QQ-family handler (com.umeng.socialize), which no registry
 * here serves: the QQ handler, keeping the app id and key it is built with.
 */
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Context context, String appId, String appKey) {
        super(context, appId, appKey, SHARE_MEDIA.QQ);
    }
}
