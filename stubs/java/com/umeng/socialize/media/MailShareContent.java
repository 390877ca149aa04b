/*
 * Stand-in for the Umeng social SDK's email share content (com.umeng.socialize), which no registry
 * here serves.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {
    public MailShareContent() {
        super(SHARE_MEDIA.EMAIL);
    }
}
