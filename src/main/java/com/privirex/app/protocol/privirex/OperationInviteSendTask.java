/*
 * Sends an invite to one destination. The Access object goes under the "identifier" key, is
 * serialised with RequestBuilder.toJson2 and is posted as application/json to operationSend.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.Access;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OperationInviteSendTask {

    public static void execute(
            final Access dest,
            OnTaskFinishedListener<Void> listener) {
        RequestBuilder builder = new RequestBuilder()
                .putData("identifier", dest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), builder.toJson2());
        // Passes null for both context and converter. The listener is typed Void, so no result
        // object is built here.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().operationSend(body), listener, null, null);
    }

}
