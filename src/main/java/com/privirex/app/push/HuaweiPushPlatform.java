/*
 * Huawei implementation of PushPlatform. register asks the Huawei push agent for a token, which
 * arrives later in HuaweiPushReceiver and reaches setToken through PushManager2. It also sends the
 * caller's tags as key/value pairs. The alias argument is ignored, and unregister and stopPush do
 * nothing.
 */
package com.privirex.app.push;

import android.content.Context;
import android.util.Log;

import com.privirex.app.PrivirexApplication;
import com.huawei.android.pushagent.api.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HuaweiPushPlatform implements PushPlatform {
    /**
     * Null until PushManager2.onTokenReceived delivers a token for this platform type.
     */
    private String token;

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void register(String alias, Set<String> tags) {
        // token在PushEventReceiver中获得
        Context context = PrivirexApplication.getAppContext();
        Log.d(PushManager2.TAG, "request token");
        PushManager.requestToken(context);

        Log.d(PushManager2.TAG, "set tags");
        Map<String, String> pairTags = new HashMap<>();
        // For example, tag "ab_xyz" gives key "ab" and value "xyz", and the third character is
        // skipped. Tags whose first two characters match collapse into one pair, and the later tag
        // wins.
        for (String tag : tags) {
            // tag的前两个字符为键，第4个字符起为值
            String key = tag.substring(0, 2);
            String value = tag.substring(3, tag.length());
            pairTags.put(key, value);
        }
        PushManager.setTags(context, pairTags);
    }

    @Override
    public void unregister() {
    }

    public static void stopPush() {
    }

    @Override
    public String getRegisterFlagKey() {
        // Each platform uses its own preference keys, so one platform's registered flag and
        // throttle timestamp never satisfy another platform's checks in PushManager2.
        return "KEY_HUAWEI_PUSH_REGISTER_FLAG";
    }

    @Override
    public String getLastRegisterKey() {
        return "KEY_LAST_REGISTER_HUAWEI_PUSH";
    }

    @Override
    public PushType getType() {
        return PushType.HUAWEI_PUSH;
    }
}
