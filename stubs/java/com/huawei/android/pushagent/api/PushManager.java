/*
 * Stand-in for the Huawei push agent (com.huawei.android.pushagent.api), which no registry here
 * serves. Push delivery is an outside service: this keeps the tags on the device; no token
 * arrives. deliverMessage hands a pass-through message to the app, as the Huawei push service
 * does.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static final Map<String, String> tags = new HashMap<>();

    public static void requestToken(Context context) {
    }

    public static synchronized void setTags(Context context, Map<String, String> newTags) {
        tags.putAll(newTags);
    }

    /**
     * What the Huawei push service does with a pass-through message: the broadcast
     * RECEIVE to the app's package with the message bytes (UTF-8 JSON).
     */
    public static void deliverMessage(Context context, byte[] message) {
        Intent intent = new Intent(PushEventReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
