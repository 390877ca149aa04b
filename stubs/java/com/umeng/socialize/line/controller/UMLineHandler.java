/*
 * Stand-in for the Umeng social SDK's LINE handler (com.umeng.socialize), which no registry here
 * serves. It takes no keys.
 */
package com.umeng.socialize.line.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMLineHandler extends UMSsoHandler {
    public UMLineHandler(Context context) {
        super(context, null, null, SHARE_MEDIA.LINE);
    }
}
