/*
 * Registers this device for push notifications with a signed request of message id 2002. It
 * collects uuid, edition, push platform and push device id into RequestParams, adding userId and
 * pushUserId only when logged in. It then copies every param into a RequestBuilder and signs the
 * result with esignData before posting it to registerPushDevice.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.RequestParams;

import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RegisterPushDeviceTask {

    public static void execute(
            int platform,
            String userId,
            String deviceId,
            OnTaskFinishedListener<Void> listener) {
        RequestBuilder builder;
        String pass = "";
        // The stored password is read only when logged in, and pass is the key later given to
        // esignData.
        if (AppPreferences.getInstance().isLoggedIn()) {
            pass = AppPreferences.getInstance().getPassword();
        }

        RequestParams params = new RequestParams();
        String uuid = AppUtils.getAndroidId();
        params.addParam("uuid", uuid);
        params.addParam("edition", 1).addParam("pushPlatform", platform).addParam("pushDeviceId", deviceId);
        // When logged in, the stored user id is both the read access and the userId parameter, and
        // the userId argument is sent as pushUserId. When logged out, the Android id is the read
        // access.
        if (AppPreferences.getInstance().isLoggedIn()) {
            String localUid = AppPreferences.getInstance().getUserId();
            builder = new RequestBuilder()
                    .setReadAccess(localUid)
                    .setMsgId(2002);
            params.addParam("userId", localUid);
            params.addParam("pushUserId", userId);
        } else {
            builder = new RequestBuilder()
                    .setReadAccess(uuid)
                    .setMsgId(2002);
        }

        // add params
        Iterator it = params.paramIterator();
        while (it.hasNext()) {
            // The raw Iterator type forces these casts, so a key that is not a String would throw
            // ClassCastException here.
            Map.Entry pair = (Map.Entry) it.next();
            builder.putData((String) pair.getKey(), pair.getValue());
        }
        String data = builder.esignData(pass);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().registerPushDevice(body), listener, null, null);
    }

}
