package com.privirex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privirex.app.AppPreferences;
import com.privirex.app.service.FloatingService;
import com.privirex.app.util.FloatingMode;

/**
 * Restarts the floating window after the broadcast only when the user has enabled it: the older
 * switch, or a floating mode other than HIDE, which is where the newer settings keep it. A missing
 * preference counts as disabled.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs =
                context.getSharedPreferences("privirex", Context.MODE_PRIVATE);
        boolean floatingEnabled = prefs.getBoolean(
                "floating_service_enabled", false)
                || AppPreferences.getInstance().getFloatingModel() != FloatingMode.HIDE;

        if (floatingEnabled) {
            FloatingService.start(context);
        }
    }
}
