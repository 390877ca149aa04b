/*
 * Broadcast receiver for JPush that acts only on notification-received broadcasts and ignores
 * every other action. For those, it reads the notification id, title, alert text and extra JSON
 * string from the extras. It then lets AppUtils apply the push sound rule to the alert text and
 * shows a notification with a TypeParam parsed from the extra string.
 */
package com.privirex.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.privirex.app.protocol.message.TypeParam;
import com.privirex.app.util.AppUtils;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            Bundle bundle = intent.getExtras();

            // Unlike the Huawei and Mi receivers, this id comes from the push itself instead of a
            // random UUID hash.
            int notifId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            AppUtils.handlePushSoundAlarm(context, content);
            AppUtils.showPushNotification(context, notifId, title, content, new TypeParam(extra));
        }
    }
}
