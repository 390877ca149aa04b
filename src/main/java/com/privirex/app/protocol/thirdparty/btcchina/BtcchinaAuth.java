package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.FormatHelper;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BtcchinaAuth {
    private static final String HMAC_ALGORITHM = "HmacSHA1";

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public static String hmacSha1Hex(String value, String key) throws Exception {
        // get an hmac_sha1 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_ALGORITHM);

        // get an hmac_sha1 Mac instance and initialize with the signing key
        Mac mac;
        mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(signingKey);

        // compute the hmac on input data bytes
        byte[] rawHmac = mac.doFinal(value.getBytes());

        // hex-encode the hmac
        return FormatHelper.bytesToHex(rawHmac);
    }

    public static String getAccessKey() {
        Map<String, String> authorization = AppPreferences.getInstance().getTradeMarketAuthentication("0");
        return authorization.get("ptk_access");
    }

    public static String getSecretKey() {
        Map<String, String> authorization = AppPreferences.getInstance().getTradeMarketAuthentication("0");
        return authorization.get("ptk_secret");
    }
}
