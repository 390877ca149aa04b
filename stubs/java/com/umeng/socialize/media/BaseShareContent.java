/*
 * Stand-in for the Umeng social SDK's share content (com.umeng.socialize), which no registry here
 * serves. A content is meant for one platform and holds the title, text, link and image set on it.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    protected final SHARE_MEDIA mPlatform;
    protected String mTitle;
    protected String mShareContent;
    protected String mTargetUrl;
    protected UMImage mShareImage;

    protected BaseShareContent(SHARE_MEDIA platform) {
        mPlatform = platform;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }
}
