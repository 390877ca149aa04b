/*
 * Stand-in for the Umeng social SDK's Facebook handler (com.umeng.socialize), which no registry here
 * serves. It takes no keys.
 */
package com.umeng.socialize.facebook.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMFacebookHandler extends UMSsoHandler {
    public UMFacebookHandler(Context context) {
        super(context, null, null, SHARE_MEDIA.FACEBOOK);
    }
}
