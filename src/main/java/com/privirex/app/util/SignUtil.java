package com.privirex.app.util;

import android.util.Base64;

import com.privirex.app.Config;
import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Signing and encryption of the newer generation's requests: the tonce, HMAC-SHA256 digests, the
 * encryption of secrets under the server's key (EHUP, EHSP, ESHSP, esign), the check of signed
 * replies, and the request bodies of the exchange actions, built on RequestBuilder.
 */
public class SignUtil {
    /**
     * The server's key for encrypted fields, 32 bytes in hex.
     */
    private static final String PUBLIC_KEY = "1eb7bad056bbe5c5b68eb6bd5e57541c047822258f95d23778ca321dc1f5a7f9";

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * The tonce: the current time in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /**
     * Lowercase hex HMAC-SHA256 of data under key.
     */
    public static String hmacSha256(String data, String key) {
        return Misc.getSignature(Misc.SIGNATURE_ALGORITHM_HMAC_SHA256, data, key);
    }

    /**
     * Digest of a secret under the app's key, so the secret itself never leaves the device.
     */
    public static String signWithDefaultKey(String data) {
        return hmacSha256(data, Config.APP_ID);
    }

    /**
     * AES-256-CBC with a fresh IV. The AES key is SHA-256 of the public key's bytes followed by the
     * UTF-8 bytes of key, so a non-empty key binds the text to a secret the server also holds.
     * Returns Base64 of IV followed by cipher text, or "" when encryption fails.
     */
    public static String encryptBytes(byte[] data, String key, String publicKey) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key, publicKey), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The text as encryptBytes makes it. A non-empty key follows after ":", encrypted under the
     * public key alone: the server keeps the digests that set-up sends as keys (EHSP under the
     * login password's, each EHSA under an answer's) and could not learn them otherwise.
     */
    public static String encryptString(String key, String text, String publicKey) {
        try {
            String encrypted = encryptBytes(text.getBytes("UTF-8"), key, publicKey);
            return key.isEmpty() ? encrypted : encrypted + ":" + encryptBytes(key.getBytes("UTF-8"), "", publicKey);
        } catch (Exception e) {
            return "";
        }
    }

    private static String decryptString(String key, String encrypted, String publicKey) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key, publicKey), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    private static SecretKeySpec aesKey(String key, String publicKey) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(hexToBytes(publicKey));
        sha256.update(key.getBytes("UTF-8"));
        return new SecretKeySpec(sha256.digest(), "AES");
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The request signature of AppUtils.signRequest, encrypted under the public key: the "esign"
     * of a signed envelope.
     */
    public static String signAndEncrypt(String data, String password) {
        return encryptString("", AppUtils.signRequest(data, password), PUBLIC_KEY);
    }

    /**
     * Checks a signed reply: its esign must decrypt to the signature of signedData under the
     * signed-in user's password. Throws when it does not, so a converter gives no model.
     */
    public static void verifySignedData(SignedDataDao dao) throws Exception {
        String expected = AppUtils.signRequest(dao.signedData, UserManager.getInstance().getUserPassword());
        if (dao.esign == null || !expected.equals(decryptString("", dao.esign, PUBLIC_KEY))) {
            throw new Exception("signed data verify fail");
        }
    }

    /**
     * Unsigned body {"data":{"msgId":…, params…}}: no user id, no password.
     */
    public static RequestBody buildPlainRequestBody(int msgId, RequestParams params) {
        RequestBuilder builder = new RequestBuilder().setMsgId(msgId);
        putParams(builder, params);
        return RequestBody.create(MediaType.parse("text/plain"), builder.toJson2());
    }

    /**
     * Envelope addressed to the signed-in user with a fresh tonce and esign'd with the login
     * password. A non-blank security password adds ESHSP (the login password encrypted under a key
     * from the security password and the tonce), as a transfer does; a null one leaves it out.
     */
    public static RequestBody buildRequestBody(int msgId, RequestParams params, String securityPassword) {
        String userId = UserManager.getInstance().getUserId();
        String loginPassword = UserManager.getInstance().getUserPassword();
        long tonce = now();

        RequestBuilder builder = new RequestBuilder()
                .setAccessOnly(userId)
                .setNonce(tonce)
                .setMsgId(msgId);
        if (!AppUtils.isBlank(securityPassword)) {
            builder.putEncryptedPayload(securityPassword, tonce, loginPassword, PUBLIC_KEY);
        }
        putParams(builder, params);
        return RequestBody.create(MediaType.parse("text/plain"), builder.esignData(loginPassword));
    }

    private static void putParams(RequestBuilder builder, RequestParams params) {
        Iterator it = params.paramIterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            builder.putData((String) pair.getKey(), pair.getValue());
        }
    }
}
