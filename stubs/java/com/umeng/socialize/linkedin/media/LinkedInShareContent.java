/*
 * Stand-in for the Umeng social SDK's LinkedIn share content (com.umeng.socialize), which no registry
 * here serves.
 */
package com.umeng.socialize.linkedin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class LinkedInShareContent extends BaseShareContent {
    public LinkedInShareContent() {
        super(SHARE_MEDIA.LINKEDIN);
    }
}
