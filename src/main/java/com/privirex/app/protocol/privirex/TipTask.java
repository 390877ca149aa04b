/*
 * Sends a tip to another user in one signed request with message id 2001. It uses the stored user
 * id, a fresh nonce, and an encrypted payload made from the entered password, that nonce, the
 * stored password and the public key. It then adds the transfer target with its Payment and a
 * service entry with type 0 carrying the memo, and signs with the stored password.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.Payment;
import com.privirex.app.protocol.common.PaymentAddressType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TipTask {

    public static void execute(
            String transferTo,
            String transferToName,
            PaymentAddressType addressType,
            String address,
            String memo,
            String password,
            String securityPassword,
            OnTaskFinishedListener<Void> listener,
            Context context) {

        String localUid = AppPreferences.getInstance().getUserId();
        String pass = AppPreferences.getInstance().getPassword();
        long nonce = SignUtil.now();
        String publicKey = SignUtil.getPublicKey();

        RequestBuilder builder = new RequestBuilder();
        builder.setAccessOnly(localUid)
                .setNonce(nonce)
                .putEncryptedPayload(password, nonce, pass, publicKey);
        // The security password is attached through setSmsVerify only when it is not blank;
        // otherwise no extra verification is sent.
        if (!AppUtils.isBlank(securityPassword)) {
            builder.setSmsVerify(securityPassword);
        }
        String dataRequest = builder
                .setMsgId(2001)
                .setTransfer(transferTo, transferToName, new Payment(addressType, address))
                .setService(0, memo)
                .esignData(pass);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataRequest);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().tip(body), listener, context, null);
    }

}
