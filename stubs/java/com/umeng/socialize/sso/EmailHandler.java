/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry here serves: the email handler, which takes no keys.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {
    public EmailHandler() {
        super(null, null, null, SHARE_MEDIA.EMAIL);
    }
}
