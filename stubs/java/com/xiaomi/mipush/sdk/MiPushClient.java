/*
 * Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk), which no registry here serves. Push
 * delivery is an outside service: this keeps the registration, alias and topics on the device, and
 * answers a registration with the "register" result. A test hands a notification to the app with
 * deliverNotification, as the Mi push service does.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static String regId;
    private static String alias;
    private static boolean paused;
    private static final Set<String> topics = new LinkedHashSet<>();

    /**
     * Gives the device a registration id and, as the service does, hands the app's receiver the
     * "register" result (code 0) in the broadcast RECEIVE_MESSAGE.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        synchronized (MiPushClient.class) {
            if (regId == null) {
                regId = UUID.randomUUID().toString();
            }
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage("register", 0));
        context.sendBroadcast(intent);
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
    }

    public static synchronized void unsetAlias(Context context, String oldAlias, String category) {
        if (oldAlias != null && oldAlias.equals(alias)) {
            alias = null;
        }
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    public static void clearNotification(Context context, int notifyId) {
    }

    /**
     * For tests: what the Mi push service does once it has shown a notification: the broadcast
     * MESSAGE_ARRIVED to the app's package with the message. A paused push delivers nothing.
     */
    public static void deliverNotification(Context context, MiPushMessage message) {
        synchronized (MiPushClient.class) {
            if (paused) {
                return;
            }
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
