/*
 * Transfers to another user through a signed request with message id 1003. The short overload sets
 * the recipient name to an empty string and the address type to ADDRESS. The full overload builds
 * access, nonce and an encrypted payload from the entered and stored passwords, adds an optional
 * verification and the transfer with its Payment, and signs with the stored password.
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

public class TransferTask {

    public static void execute(
            String transferTo,
            String address,
            String password,
            String securityPassword,
            OnTaskFinishedListener<Void> listener,
            Context context) {
        execute(transferTo, "", PaymentAddressType.ADDRESS, address, password, securityPassword, listener, context);
    }

    public static void execute(
            String transferTo,
            String transferToName,
            PaymentAddressType addressType,
            String address,
            String password,
            String securityPassword,
            OnTaskFinishedListener<Void> listener,
            Context context) {

        String localUid = AppPreferences.getInstance().getUserId();
        String pass = AppPreferences.getInstance().getPassword();
        // The single nonce value goes both to setNonce and into the encrypted payload, so both
        // carry the same value.
        long nonce = SignUtil.now();
        String publicKey = SignUtil.getPublicKey();

        RequestBuilder builder = new RequestBuilder();
        builder.setAccessOnly(localUid)
                .setNonce(nonce)
                .putEncryptedPayload(password, nonce, pass, publicKey);
        // setSmsVerify is called only for a non-blank securityPassword. A blank or null value
        // sends the transfer without it.
        if (!AppUtils.isBlank(securityPassword)) {
            builder.setSmsVerify(securityPassword);
        }
        String data = builder
                .setMsgId(1003)
                .setTransfer(transferTo, transferToName, new Payment(addressType, address))
                .esignData(pass);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().transfer(body), listener, context, null);
    }

}
