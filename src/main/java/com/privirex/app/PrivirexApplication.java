/*
 * Sets up process-wide services when the application is created: the icon font, the shared image
 * loader, a crash handler that stores a report before passing the crash on, and the configured
 * language. It also registers itself for the lifecycle callbacks of every activity and keeps a
 * count of started activities. When that count goes from 0 to 1 it notifies the AppStateListeners
 * of the foreground; when it goes from 1 to 0 it sets isApplicationPaused and notifies them of the
 * background. The static helpers reach context and resources through the instance stored in
 * onCreate, so they depend on onCreate having run first.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.joanzapata.iconify.Iconify;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.Misc;
import com.privirex.app.util.PrivirexIconFont;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: sets up the icon font and the image loader, and tells listeners when the
 * app goes to the background and comes back.
 */
public class PrivirexApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Callbacks fired by onActivityStarted and onActivityStopped, only when the started-activity
     * count crosses zero, not on every activity change.
     */
    public interface AppStateListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    /**
     * True once the app came back to the foreground; the lock screen is checked while it is set.
     */
    public static boolean initialized = false;

    /**
     * Set when the app goes to the background.
     */
    public static boolean isApplicationPaused = false;

    private static final String GA_TRACKING_ID = "UA-00000000-0";

    private static PrivirexApplication instance;
    private static Tracker gaTracker;

    private final List<AppStateListener> listeners = new ArrayList<>();
    /**
     * Number of activities currently between onStart and onStop; zero means none is started.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Iconify.with(new PrivirexIconFont());
        // Initialises the shared ImageLoader with default settings only if nothing has done so
        // yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        registerActivityLifecycleCallbacks(this);
        keepCrashReports();
        Misc.setLanguageByConfig();
    }

    /**
     * A crash is stored as the report that MainActivity sends on the next start, then handed to
     * the handler that was there before.
     */
    private void keepCrashReports() {
        // Captured before being replaced, so each crash still reaches the earlier handler after
        // the report is saved.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The report holds four entries: app version, exception class name, formatted
                // crash time and the full stack trace.
                Map<String, String> report = new HashMap<>();
                report.put("version", AppUtils.getVersionName(PrivirexApplication.this));
                report.put("class", e.getClass().getName());
                report.put("date", FormatHelper.formatDateTime(new Date()));
                report.put("log", Log.getStackTraceString(e));
                AppPreferences.getInstance().setLastException(report);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    public static int getResourceColor(int resId) {
        return ContextCompat.getColor(instance, resId);
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /**
     * Also true before any activity has started; for example, two started activities with one
     * stopped leave the count at 1, so this returns false.
     */
    public static boolean isInBackground() {
        return instance.startedActivities == 0;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker, which is then reused.
     */
    public static synchronized Tracker getGaTracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(getAppContext()).getTracker(GA_TRACKING_ID);
        }
        return gaTracker;
    }

    public void addLifecycleListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public void removeLifecycleListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so 0 to 1 fires onEnterForeground and 1 to 2
        // does not. When one activity opens another, the new one starts before the old one stops,
        // so the count goes 1, 2, 1 and no event fires.
        if (startedActivities++ == 0) {
            // Iterates over a copy, so a listener can add or remove listeners inside its callback
            // without breaking the loop.
            for (AppStateListener listener : new ArrayList<>(listeners)) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new count, so only the last stop, 1 to 0, marks the app
        // paused and fires onEnterBackground.
        if (--startedActivities == 0) {
            isApplicationPaused = true;
            for (AppStateListener listener : new ArrayList<>(listeners)) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
