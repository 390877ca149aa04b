// Stands in for the app's own API server (the real one cannot be had): the checks of what the app
// signs.
package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature of the app's HttpClient tasks (util/SimpleHttpTask): every POST carries
 * BK-TIMESTAMP and BK-SIGN = lowercase hex HmacSHA256(body text + timestamp), keyed with the app id
 * (Config.APP_ID), which the server shares with the app. Also the encryption of the fields that the
 * app encrypts under the server's key (EHUP, esign): AES-256-CBC, key SHA-256(server key bytes +
 * UTF-8 of a secret, empty for esign and EHUP), Base64 of IV + cipher text.
 */
final class AppSign {
    /**
     * The app id the app signs with (Config.APP_ID).
     */
    static final String APP_ID = "YOUR_APP_ID";

    /**
     * The server's key for encrypted fields (the app's SignUtil holds the same), 32 bytes in hex.
     */
    static final String SERVER_KEY = "1eb7bad056bbe5c5b68eb6bd5e57541c047822258f95d23778ca321dc1f5a7f9";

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

    /**
     * Lowercase hex md5 of the text's bytes, as the app's Misc.md5 writes it.
     */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a field the app encrypted under the server's key and the secret; null when it does
     * not decrypt.
     */
    static String decrypt(String secret, String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(secret), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String secret, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(secret), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec aesKey(String secret) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int i = 0; i < SERVER_KEY.length(); i += 2) {
            sha256.update((byte) Integer.parseInt(SERVER_KEY.substring(i, i + 2), 16));
        }
        sha256.update(secret.getBytes("UTF-8"));
        return new SecretKeySpec(sha256.digest(), "AES");
    }
}
