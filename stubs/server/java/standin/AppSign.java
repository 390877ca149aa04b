// Stands in for the app's own API server (the real one cannot be had): the checks of what the app
// signs.
package standin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature of the app's HttpClient tasks (util/SimpleHttpTask): every POST carries
 * BK-TIMESTAMP and BK-SIGN = lowercase hex HmacSHA256(body text + timestamp), keyed with the app id
 * (Config.APP_ID), which the server shares with the app.
 */
final class AppSign {
    /**
     * The app id the app signs with (Config.APP_ID).
     */
    static final String APP_ID = "YOUR_APP_ID";

    private AppSign() {
    }

    /**
     * Null when the request's BK-SIGN matches, else what is wrong with it.
     */
    static String checkBkSign(Received request) {
        String sign = request.header("BK-SIGN");
        String timestamp = request.header("BK-TIMESTAMP");
        if (sign == null || timestamp == null) {
            return "missing BK-SIGN or BK-TIMESTAMP";
        }
        String expected = hmacSha256(request.body + timestamp, APP_ID);
        if (!expected.equalsIgnoreCase(sign.trim())) {
            return "BK-SIGN does not match the body";
        }
        return null;
    }

    /**
     * Lowercase hex HmacSHA256. Key and data are turned into bytes with the platform charset, as
     * the app's Misc.getSignature does.
     */
    static String hmacSha256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            byte[] raw = mac.doFinal(data.getBytes());
            StringBuilder hex = new StringBuilder(raw.length * 2);
            for (byte b : raw) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
