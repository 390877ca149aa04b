/*
 * Reports Home and Recent Apps key presses to one listener by watching the system's
 * close-system-dialogs broadcast and reading its "reason" extra. Calls must come in order:
 * setListener creates the receiver, startWatching registers it and stopWatching unregisters it. If
 * setListener has not run, start and stop do nothing.
 */
package com.privirex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private static final String TAG = "HomeWatcher";
    private Context context;
    private IntentFilter filter;
    private OnHomePressListener listener;
    private SystemDialogReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * set the home key pressed observer
     */
    public void setListener(OnHomePressListener listener) {
        this.listener = listener;
        // The receiver exists only after a listener is set, which is what makes startWatching and
        // stopWatching do nothing before this call.
        receiver = new SystemDialogReceiver();
    }

    /**
     * start monitor
     */
    public void startWatching() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * stop monitor
     */
    public void stopWatching() {
        if (receiver != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so each call must follow a matching startWatching.
            context.unregisterReceiver(receiver);
        }
    }

    public interface OnHomePressListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);

                // Broadcasts with no reason are ignored. Of the reasons, only "homekey" and
                // "recentapps" reach the listener; any other reason is only logged.
                if (reason != null) {
                    Log.i(TAG, "action:" + action + ",reason:" + reason);

                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
