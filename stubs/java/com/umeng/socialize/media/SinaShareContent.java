/*
 * Stand-in for the Umeng social SDK's Sina Weibo share content (com.umeng.socialize), which no registry
 * here serves.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
    public SinaShareContent() {
        super(SHARE_MEDIA.SINA);
    }
}
