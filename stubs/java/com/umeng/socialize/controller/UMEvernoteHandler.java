/*
 * Stand-in for the Umeng social SDK's Evernote handler (com.umeng.socialize), which no registry here
 * serves. It takes no keys.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMEvernoteHandler extends UMSsoHandler {
    public UMEvernoteHandler(Context context) {
        super(context, null, null, SHARE_MEDIA.EVERNOTE);
    }
}
