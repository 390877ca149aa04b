/*
 * Unregisters this device from push. The only parameter is the Android id as uuid,
 * SignUtil.buildPlainRequestBody wraps it with message id 2003, and the body is posted with no
 * context or converter.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class UnregisterPushDeviceTask {

    public static void execute(OnTaskFinishedListener<Void> listener) {
        RequestParams params = new RequestParams();
        params.addParam("uuid", AppUtils.getAndroidId());
        RequestBody body = SignUtil.buildPlainRequestBody(2003, params);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().unregisterPushDevice(body), listener, null, null);
    }

}
