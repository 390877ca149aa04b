/*
 * Stand-in for the Umeng social SDK's configuration (com.umeng.socialize), which no registry here
 * serves. It holds the platform handlers added to the SDK, one per platform, for every service.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new LinkedHashMap<>();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    /** A later handler for the same platform replaces the earlier one. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getPlatform(), handler);
    }

    public synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return mHandlers.get(platform);
    }

    /** The handler whose sign-in screen was started with the request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mHandlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
