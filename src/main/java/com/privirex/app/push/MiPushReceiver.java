/*
 * Handles Xiaomi push callbacks. An arriving notification is cleared from the SDK and shown again
 * as the app's own notification, with sound handling and a TypeParam from the message extras.
 * Successful command results record the registered flag through PushManager2: "set-account" only
 * while logged in, and "register" only while logged out. Pass-through and click callbacks do
 * nothing.
 */
package com.privirex.app.push;

import android.content.Context;
import android.util.Log;

import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.protocol.message.TypeParam;
import com.privirex.app.util.AppUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.UUID;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage miPushMessage) {
        // The same content drives both the sound check and the notification text.
        AppUtils.handlePushSoundAlarm(context, miPushMessage.getContent());

        // Removing the SDK's notification first leaves only the app-built one visible.
        MiPushClient.clearNotification(context, miPushMessage.getNotifyId());

        // A random id keeps successive messages as separate notifications.
        int notifyId = UUID.randomUUID().toString().hashCode();
        // A blank title falls back to the generic notification title. When the extra is null, no TypeParam
        // is attached.
        AppUtils.showPushNotification(context, notifyId,
                AppUtils.isBlank(miPushMessage.getTitle())?context.getString(R.string.notification):miPushMessage.getTitle(),
                miPushMessage.getContent(),
                miPushMessage.getExtra() == null? null:new TypeParam(
                        miPushMessage.getExtra().get("type"),
                        miPushMessage.getExtra().get("param_id")));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        long resultCode = commandMessage.getResultCode();

        // While logged in, this result is the path that records the flag; while logged out, the
        // register result below does it.
        if ("set-account".equals(command) && resultCode == 0
                && UserManager.getInstance().isLoggedIn()) {
            PushManager2.saveRegisteredFlag(PushType.MI_PUSH);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        long resultCode = commandMessage.getResultCode();
        if ("register".equals(command) && resultCode == 0) {
            String id = MiPushClient.getRegId(context);
            Log.d(PushManager2.TAG, "register ok:" + id);

            // A logged-in user waits for the "set-account" result in onCommandResult instead.
            if(!UserManager.getInstance().isLoggedIn()) {
                PushManager2.saveRegisteredFlag(PushType.MI_PUSH);
            }
        }
    }
}
