/*
 * Signs data with HMAC-SHA1 and reads the access and secret keys from the Config authentication
 * data stored under "0".
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Authentication {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final String ACCESS_KEY = "YOUR_BTCCHINA_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_BTCCHINA_SECRET_KEY";

    /**
     * Errors from key setup or algorithm lookup propagate to the caller rather than producing a
     * default.
     */
    public static String getSignature(String data, String key) throws Exception {
        // Both the key and the data are turned into bytes with the platform default charset, so
        // the signature depends on that charset for non-ASCII input.
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);

        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(data.getBytes());

        // The 20-byte SHA-1 digest is handed to Misc.bytesToHex.
        return Misc.bytesToHex(rawHmac);
    }

    public static String getAccessKey() {
        return (String) Config.getInstance().getTradeMarketBoundAuthenticationData("0").get("ptk_access");
    }

    public static String getSecretKey() {
        return (String) Config.getInstance().getTradeMarketBoundAuthenticationData("0").get("ptk_secret");
    }
}
