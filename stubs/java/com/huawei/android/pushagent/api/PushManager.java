/*
 * Stand-in for the Huawei push agent (com.huawei.android.pushagent.api), which no registry here
 * serves. Push delivery is an outside service: this keeps the tags on the device; no token and no
 * message ever arrive.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static final Map<String, String> tags = new HashMap<>();

    public static void requestToken(Context context) {
    }

    public static synchronized void setTags(Context context, Map<String, String> newTags) {
        tags.putAll(newTags);
    }
}
