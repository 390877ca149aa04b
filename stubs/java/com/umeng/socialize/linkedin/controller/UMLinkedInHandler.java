/*
 * Stand-in for the Umeng social SDK's LinkedIn handler (com.umeng.socialize), which no registry here
 * serves. It takes no keys.
 */
package com.umeng.socialize.linkedin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMLinkedInHandler extends UMSsoHandler {
    public UMLinkedInHandler(Context context) {
        super(context, null, null, SHARE_MEDIA.LINKEDIN);
    }
}
