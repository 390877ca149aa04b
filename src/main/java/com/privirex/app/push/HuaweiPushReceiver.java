/*
 * Receives Huawei push callbacks. A new token is handed to PushManager2, which stores it and then
 * reports the device to the server. Pass-through messages are decoded as UTF-8 JSON and shown as
 * local notifications, with push sound handling and an optional TypeParam built from "extra".
 */
package com.privirex.app.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privirex.app.R;
import com.privirex.app.protocol.message.TypeParam;
import com.privirex.app.util.AppUtils;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.UUID;

import org.json.JSONObject;

public class HuaweiPushReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.d(PushManager2.TAG, "token received:" + token);
        // The token must reach the platform before saveRegisteredFlag reads getToken for the
        // server registration, so these two calls stay in this order.
        PushManager2.onTokenReceived(PushType.HUAWEI_PUSH, token);
        PushManager2.saveRegisteredFlag(PushType.HUAWEI_PUSH);
    }

    /**
     * @param msg 透传消息的内容，UTF-8编码的JSON
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            if(!AppUtils.isBlank(content)) {
                JSONObject contentObject = new JSONObject(content);
                // "content" is required: if it is absent, getString throws, the exception is only
                // printed, and no notification appears. "title" and "extra" are optional, but an
                // extra object must contain "type", while "param_id" may be missing.
                String alertString      = contentObject.getString("content");
                AppUtils.handlePushSoundAlarm(context, alertString);
                JSONObject extra = contentObject.optJSONObject("extra");

                String title = contentObject.optString("title");
                // A random id keeps each message as its own notification instead of reusing one
                // id.
                int notifyId = UUID.randomUUID().toString().hashCode();
                AppUtils.showPushNotification(context, notifyId,
                        AppUtils.isBlank(title)?context.getString(R.string.notification):title,
                        alertString,
                        extra == null? null: new TypeParam(extra.getString("type"), extra.optString("param_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false is returned on every path, including after a caught failure.
        return false;
    }
}
