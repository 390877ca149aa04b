/*
 * Builds signed POST requests for private API calls. The JSONObject overload adds the request path
 * and a nonce to the params, serializes them, and hands the text to the String overload. That
 * overload signs the body with HMAC-SHA384 under the secret key and attaches the key, the base64
 * payload and the signature as headers next to the body. Every nonce comes from one static
 * NonceFactory shared by all callers.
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

public class Authentication {

    private static NonceFactory sNonceFactory = new NonceFactory();

    private static final String SIGNATURE_ALGORITHM = "HmacSHA384";

    public static String getSignature(String data, String key) {
        String signature = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), SIGNATURE_ALGORITHM);
            Mac mac = Mac.getInstance(SIGNATURE_ALGORITHM);
            mac.init(signingKey);
            // The HMAC is computed over the base64-encoded payload
            String base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
            mac.update(base64.getBytes());

            // Signum 1 makes the 48-byte digest an unsigned number, and %096x pads it back to 96
            // hex digits, because BigInteger drops leading zero bytes; a digest starting 0x00 0x0f
            // still prints as "000f...". Any exception leaves the empty string as the result.
            signature = String.format("%096x", new BigInteger(1, mac.doFinal()));
        } catch (Exception e) {
        }
        return signature;
    }

    public static String getAccessKey() {
        return "YOUR_BITFINEX_API_KEY";

    }

    public static String getSecretKey() {
        return "YOUR_BITFINEX_API_SECRET";
    }

    /**
     * Mutates the caller's params by adding "request" and "nonce"; if either put throws, the body
     * is still sent without that field.
     */
    public static HttpPost makePrivateApiRequestPost(String address, JSONObject params) {
        try {
            params.put("request", "/v1" + address);
            params.put("nonce", getNonce().toString());
        } catch (Exception e) {
        }
        return makePrivateApiRequestPost(address, params.toString());
    }

    public static HttpPost makePrivateApiRequestPost(String address, String postBody){
        // The signed text and the X-BFX-PAYLOAD header come from the same body, because
        // getSignature base64-encodes the body before hashing it.
        String sign = getSignature(postBody, getSecretKey());
        HttpPost httpPost = new HttpPost(BitfinexTradeMarket.HOST + address);

        try {
            httpPost.setHeader("X-BFX-APIKEY", getAccessKey());
            httpPost.setHeader("X-BFX-PAYLOAD",
                    Base64.encodeToString(postBody.getBytes("UTF-8"), Base64.NO_WRAP));
            httpPost.setHeader("X-BFX-SIGNATURE", sign);
            httpPost.setEntity(new StringEntity(postBody, "UTF-8"));
        } catch (Exception e) {
        }

        return httpPost;
    }

    public static Long getNonce() {
        return sNonceFactory.createValue();
    }
}
