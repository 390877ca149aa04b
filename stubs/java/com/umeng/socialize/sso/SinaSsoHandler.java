/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry here serves: the Sina Weibo sign-in handler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(null, null, null, SHARE_MEDIA.SINA);
    }
}
