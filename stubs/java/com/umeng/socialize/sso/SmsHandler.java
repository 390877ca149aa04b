/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry here serves: the SMS handler, which takes no keys.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(null, null, null, SHARE_MEDIA.SMS);
    }
}
