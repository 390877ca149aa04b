package com.privirex.app.push;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.util.AppUtils;
import com.xiaomi.a.a.c.a_2;
import com.xiaomi.mipush.sdk.c_2;
import com.xiaomi.mipush.sdk.d_2;

import java.util.List;
import java.util.Set;

/**
 * Mi push. setToken is unused, and getToken asks d_2 directly.
 */
public class MiPushPlatform implements PushPlatform {
    private static final String APP_ID      = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY     = "YOUR_MIPUSH_APP_KEY";
    private static final String LOG_TAG     = "mipush";
    private String alias;

    @Override
    public void setToken(String token) {

    }

    public MiPushPlatform() {
        // Skipped when the app is not in the foreground. PushManager2 caches the platform, so
        // these calls are not retried later in the same process.
        if (AppUtils.isAppInForeground()) {
            d_2.c(PrivirexApplication.getAppContext(), null);

            d_2.a(PrivirexApplication.getAppContext(), APP_ID, APP_KEY);
        }

        // The logger is installed only in debuggable builds. The one-argument a(String) discards
        // its message.
        if (AppUtils.isDebuggable(PrivirexApplication.getAppContext())) {
            a_2 myLogger = new a_2() {
                @Override
                public void a(String s) {

                }

                @Override
                public void a(String s, Throwable throwable) {
                    Log.d(LOG_TAG, s, throwable);
                }

                @Override
                public void b(String s) {
                    Log.d(LOG_TAG, s);
                }
            };
            c_2.a(PrivirexApplication.getAppContext(), myLogger);
        }
    }

    @Override
    public void register(final String alias, final Set<String> tags) {
        Log.d(PushManager2.TAG, "MI Push init begin");
        final Context context = PrivirexApplication.getAppContext();

        // The alias is remembered only when it is non-null, so unregister can pass it to d_2.e
        // later.
        if(alias != null) {
            Log.d(PushManager2.TAG, "set alias: " + alias);
            d_2.d(context, alias, null);
            this.alias = alias;
        }

        Log.d(PushManager2.TAG, "set tags");
        // Each entry from d_2.c is passed to d_2.g before the new tags go to d_2.f; unregister
        // runs the same loop.
        List<String> subTopics = d_2.c(context);
        for (String topic : subTopics) {
            d_2.g(context, topic, null);
        }
        // 延时1秒订阅tag
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String tag : tags) {
                    d_2.f(context, tag, null);
                }
            }
        }, 1000);
    }

    @Override
    public void unregister() {
        Context context = PrivirexApplication.getAppContext();
        List<String> subTopics = d_2.c(context);
        for (String topic : subTopics) {
            d_2.g(context, topic, null);
        }

        if(alias != null) {
            d_2.e(context, alias, null);
            alias = null;
        }
    }

    public static void stopPush() {
        d_2.b(PrivirexApplication.getAppContext(), null);
    }

    @Override
    public String getToken() {
        return d_2.i(PrivirexApplication.getAppContext());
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
