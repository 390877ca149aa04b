/*
 * Xiaomi implementation of PushPlatform. The constructor resumes and registers with MiPushClient
 * only when the app is in the foreground, and in debuggable builds sends SDK logs to Android's
 * Log. register sets the alias, unsubscribes every current topic and subscribes the new tags one
 * second later. unregister clears the topics and the remembered alias. Registration results arrive
 * asynchronously in MiPushReceiver, which records the registered flag through PushManager2.
 */
package com.privirex.app.push;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.util.AppUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Set;

/**
 * Mi push. setToken is unused, and getToken asks MiPushClient directly.
 */
public class MiPushPlatform implements PushPlatform {
    /**
     * Passed to registerPush, which only the constructor calls.
     */
    private static final String APP_ID      = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY     = "YOUR_MIPUSH_APP_KEY";
    private static final String LOG_TAG     = "mipush";
    /**
     * The alias last set by register, or null when none is set.
     */
    private String alias;

    @Override
    public void setToken(String token) {

    }

    public MiPushPlatform() {
        // When the platform is created while the app is in the background, resumePush and
        // registerPush are skipped for this instance.
        if (AppUtils.isAppInForeground()) {
            MiPushClient.resumePush(PrivirexApplication.getAppContext(), null);

            MiPushClient.registerPush(PrivirexApplication.getAppContext(), APP_ID, APP_KEY);
        }

        // The logger is installed only in debuggable builds. The setTag(String) call discards
        // its message.
        if (AppUtils.isDebuggable(PrivirexApplication.getAppContext())) {
            LoggerInterface myLogger = new LoggerInterface() {
                @Override
                public void setTag(String s) {

                }

                @Override
                public void log(String s, Throwable throwable) {
                    Log.d(LOG_TAG, s, throwable);
                }

                @Override
                public void log(String s) {
                    Log.d(LOG_TAG, s);
                }
            };
            Logger.setLogger(PrivirexApplication.getAppContext(), myLogger);
        }
    }

    @Override
    public void register(final String alias, final Set<String> tags) {
        Log.d(PushManager2.TAG, "MI Push init begin");
        final Context context = PrivirexApplication.getAppContext();

        // The alias is remembered only when it is non-null, so unregister can pass it to MiPushClient.unsetAlias
        // later.
        if(alias != null) {
            Log.d(PushManager2.TAG, "set alias: " + alias);
            MiPushClient.setAlias(context, alias, null);
            this.alias = alias;
        }

        Log.d(PushManager2.TAG, "set tags");
        // Each entry from getAllTopic is unsubscribed before the new tags are subscribed; unregister
        // runs the same loop.
        List<String> subTopics = MiPushClient.getAllTopic(context);
        for (String topic : subTopics) {
            MiPushClient.unsubscribe(context, topic, null);
        }
        // 延时1秒订阅tag
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String tag : tags) {
                    MiPushClient.subscribe(context, tag, null);
                }
            }
        }, 1000);
    }

    @Override
    public void unregister() {
        Context context = PrivirexApplication.getAppContext();
        List<String> subTopics = MiPushClient.getAllTopic(context);
        for (String topic : subTopics) {
            MiPushClient.unsubscribe(context, topic, null);
        }

        // When no alias was remembered, only topic subscriptions are cleared.
        if(alias != null) {
            MiPushClient.unsetAlias(context, alias, null);
            alias = null;
        }
    }

    public static void stopPush() {
        // Pauses delivery instead of unregistering; the constructor's resumePush turns it back on.
        MiPushClient.pausePush(PrivirexApplication.getAppContext(), null);
    }

    @Override
    public String getToken() {
        // The SDK's registration id, read on each call; setToken stores nothing.
        return MiPushClient.getRegId(PrivirexApplication.getAppContext());
    }

    @Override
    public String getRegisterFlagKey() {
        return "KEY_MIPUSH_REGISTER_FLAG";
    }

    @Override
    public String getLastRegisterKey() {
        return "KEY_LAST_REGISTER_MIPUSH";
    }

    @Override
    public PushType getType() {
        return PushType.MI_PUSH;
    }
}
