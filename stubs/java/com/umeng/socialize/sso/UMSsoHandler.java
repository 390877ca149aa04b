/*
 * Stand-in for the Umeng social SDK's platform handler (com.umeng.socialize), which no registry here
 * serves. A handler keeps its platform's app id and key and is added to the SDK's configuration; no
 * sign-in screen of the platform is ever started here.
 */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {
    // Request codes of the platforms' sign-in screens, one per platform.
    private static final int REQUEST_CODE_BASE = 5650;

    protected final Context mContext;
    protected final String mAppId;
    protected final String mAppKey;
    protected SHARE_MEDIA mPlatform;

    private int mLastResultCode;
    private Intent mLastResult;

    protected UMSsoHandler(Context context, String appId, String appKey, SHARE_MEDIA platform) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
        mPlatform = platform;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Takes the result of the platform's sign-in screen. No authorisation is pending here, so the
     * result is only kept.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        mLastResultCode = resultCode;
        mLastResult = data;
    }

    SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    int getRequestCode() {
        return REQUEST_CODE_BASE + mPlatform.ordinal();
    }
}
