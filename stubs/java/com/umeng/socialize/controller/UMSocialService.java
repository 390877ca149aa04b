/*
 * Stand-in for the Umeng social SDK's social service (com.umeng.socialize), which no registry here
 * serves. Sharing goes to outside social networks: no platform app, account or network is reached
 * here, so every share is answered on the main thread as an unsuccessful one with a status code.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.SocializeConfig;

public class UMSocialService {
    // A registered platform cannot authorise the share: no platform app or account is here.
    private static final int STATUS_NOT_AUTHORISED = -101;
    // No handler was added for the platform, so it is no share target.
    private static final int STATUS_NO_PLATFORM = -102;

    private final SocializeEntity mEntity;
    private BaseShareContent mShareMedia;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        mShareMedia = shareMedia;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        final int code = getConfig().getHandler(platform) == null ? STATUS_NO_PLATFORM : STATUS_NOT_AUTHORISED;
        if (listener == null) {
            return;
        }
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, code, mEntity);
            }
        });
    }
}
