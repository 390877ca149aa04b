/*
 * Stand-in for the Umeng social SDK's WhatsApp handler (com.umeng.socialize), which no registry here
 * serves. It takes no keys.
 */
package com.umeng.socialize.whatsapp.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWhatsAppHandler extends UMSsoHandler {
    public UMWhatsAppHandler(Context context) {
        super(context, null, null, SHARE_MEDIA.WHATSAPP);
    }
}
