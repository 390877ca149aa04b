/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which no registry here serves. Push delivery
 * is an outside service: this keeps a registration id, the alias and the tags on the device and
 * answers each registration call with success on the main thread; no message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final Pattern VALID_TAG = Pattern.compile("[\\w@!#$&*+=.|]{1,40}");

    private static String registrationId = "";
    private static boolean stopped = true;
    private static String alias = "";
    private static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        stopped = false;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static Set<String> filterValidTags(Set<String> candidates) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : candidates) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, tags, callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        setAliasAndTags(context, alias, newTags, callback);
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        setAliasAndTags(context, newAlias, newTags, null);
    }

    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias == null ? "" : newAlias;
            tags = newTags == null ? Collections.<String>emptySet() : new LinkedHashSet<>(newTags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, newTags);
                }
            });
        }
    }

    /**
     * For tests: what the JPush service does once it has shown a notification: the broadcast
     * ACTION_NOTIFICATION_RECEIVED to the app's package (its category), with the notification id,
     * title, alert text and the extras as JSON ("{}" when there are none). A stopped push delivers
     * nothing.
     */
    public static void deliverNotification(Context context, int notificationId, String title, String alert, String extra) {
        synchronized (JPushInterface.class) {
            if (stopped) {
                return;
            }
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extra == null ? "{}" : extra);
        context.sendBroadcast(intent);
    }
}
