/*
 * Turns each JPush notification-received broadcast into a local notification. Alert text that
 * starts with "*" stores the current time under next_upgrade_date in the privirex preferences. Any
 * other text starts the PushAlarm service with the start-sound action. Tapping the notification
 * opens MainActivity with the action type and id parsed from the push extra, and dismissing it
 * sends PushAlarm the stop-sound action.
 */
package com.privirex.app.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.privirex.app.MainActivity;
import com.privirex.app.protocol.message.TypeParam;
import com.privirex.app.service.PushAlarm;
import com.privirex.app.util.AppUtils;

import java.util.Date;
import java.util.UUID;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored entirely.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            int notifyID = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String contentTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String contentText = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The isEmpty check runs first so substring only sees text that passed it; for
            // example, "*update" records the time and plays no sound, while "hello" starts the
            // sound.
            if (!AppUtils.isEmpty(contentText) && contentText.substring(0, 1).equals("*")) {
                SharedPreferences.Editor editor = context.getSharedPreferences("privirex", 0).edit();
                // Stored as epoch milliseconds; wrapping the value in a Date and calling getTime
                // returns the same number that currentTimeMillis gave.
                editor.putLong("next_upgrade_date", new Date(System.currentTimeMillis()).getTime());
                editor.apply();
            } else {
                Intent startIntent = new Intent(context, PushAlarm.class);
                startIntent.setAction("com.privirex.app.PushAlarm.START_SOUND");
                context.startService(startIntent);
            }
            Intent resultIntent = new Intent(context, MainActivity.class);
            if (!AppUtils.isEmpty(extra)) {
                TypeParam action = new TypeParam(extra);
                // Action extras are attached only when TypeParam reports the extra as valid.
                if (action.isValid()) {
                    resultIntent.putExtra("action_type", action.type);
                    resultIntent.putExtra("action_id", action.paramId);
                }
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
            // PendingIntent whose extras are replaced by the latest push.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent deleteIntent = new Intent(context, PushAlarm.class);
            deleteIntent.setAction("com.privirex.app.PushAlarm.STOP_SOUND");
            // The random request code gives each dismiss PendingIntent its own identity, so
            // dismissing any notification reaches PushAlarm.
            PendingIntent dissmissPendingIntent = PendingIntent.getService(context.getApplicationContext(), UUID.randomUUID().toString().hashCode(), deleteIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(dissmissPendingIntent)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing JPush's notification id means a later push with the same id replaces the
            // earlier notification.
            notificationManager.notify(notifyID, builder.build());
        }
    }
}
