/*
 * Signs and builds Bitfinex private POST requests. buildPrivateRequest adds the request path and a
 * nonce to the JSON params. buildSignedRequest then serializes them, signs the base64 form with
 * HMAC-SHA384, and sets the key, payload and signature headers, with the same JSON as the body.
 */
package com.privirex.app.protocol.thirdparty.bitfinex;

import android.util.Base64;

import com.privirex.app.util.NonceFactory;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BitfinexRequests {
    private static final String HMAC_ALGORITHM = "HmacSHA384";
    /**
     * Shared by every request; nextNonce draws each nonce from it.
     */
    private static NonceFactory nonceGenerator = new NonceFactory();

    public static String hmacSha384Hex(String value, String key) {
        String result = "";
        try {
            // signing key from the raw secret bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), HMAC_ALGORITHM);

            // HmacSHA384 Mac initialized with the signing key
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(signingKey);

            // the signature covers the base64-encoded payload
            mac.update(Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP).getBytes());
            byte[] rawHmac = mac.doFinal();

            // hex-encode the hmac, zero-padded to 96 digits
            result = String.format("%096x", new BigInteger(1, rawHmac));
        } catch (Exception e) {
        }
        // SHA-384 gives 48 bytes, which is 96 hex digits. BigInteger drops leading zero bytes, so
        // without the %096x padding a digest starting with 0x00 would print as 94 digits. If any
        // step throws, the initial empty value is returned.
        return result;
    }

    public static String getApiKey() {
        return "YOUR_API_KEY";
    }

    public static String getApiSecret() {
        return "YOUR_API_SECRET";
    }

    public static HttpPost buildPrivateRequest(String method, JSONObject params) {
        try {
            // For method "/account_infos" the request field becomes "/v1/account_infos", the same
            // path that baseUrl plus method produces. JSON errors here are swallowed, and the
            // params are signed as they stand.
            params.put("request", "/v1" + method);
            params.put("nonce", nextNonce().toString());
        } catch (Exception e) {
        }
        return buildSignedRequest(method, params.toString());
    }

    public static HttpPost buildSignedRequest(String method, String payload) {
        // The signature covers the base64 of the payload, and X-BFX-PAYLOAD carries that same
        // base64 text, so the header and the signed bytes agree.
        String signature = hmacSha384Hex(payload, getApiSecret());

        HttpPost httpPost = new HttpPost(BitfinexConfig.baseUrl + method);

        try {
            httpPost.setHeader("X-BFX-APIKEY", getApiKey());
            // NO_WRAP keeps the base64 on one line, so the header value has no line breaks.
            httpPost.setHeader("X-BFX-PAYLOAD", Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP));
            httpPost.setHeader("X-BFX-SIGNATURE", signature);
            httpPost.setEntity(new StringEntity(payload, "UTF-8"));
        } catch (Exception e) {
        }

        return httpPost;
    }

    public static Long nextNonce() {
        return nonceGenerator.createValue();
    }
}
