/*
 * Tests the signing helpers by their results: the default-key signature must match a plain HMAC
 * over the app id, encryption must differ on each call, signed data must verify and then be
 * refused once its text changes, and request bodies must have the expected JSON shape. The two
 * sign-in tests first store a signed-in account in the AppPreferences singleton, because the
 * signed body takes its user id from there. Bodies are read back as text through the helper at the
 * end.
 */
package com.privirex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privirex.app.AppPreferences;
import com.privirex.app.Config;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android framework classes, including the Android org.json, so this runs
 * as a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void signaturesAreHexHmacSha256() {
        // For the same text, signWithDefaultKey must give what hmacSha256 gives with Config.APP_ID
        // as its second argument.
        assertEquals(SignUtil.hmacSha256("secret", Config.APP_ID), SignUtil.signWithDefaultKey("secret"));
        // A fresh IV each time, so the same text never encrypts the same way twice.
        assertNotEquals(SignUtil.encryptString("", "text", SignUtil.getPublicKey()),
                SignUtil.encryptString("", "text", SignUtil.getPublicKey()));
    }

    @Test
    public void signedDataVerifiesAndATamperedCopyIsRefused() throws Exception {
        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, "ann@example.org", "pw",
                new AccountInfo("Ann", "42", false));
        SignedDataDao dao = new SignedDataDao();
        dao.signedData = "{\"amount\":1}";
        // The password matches the one saved above, and verification of this untouched pair must
        // return without throwing.
        dao.esign = SignUtil.signAndEncrypt(dao.signedData, "pw");
        SignUtil.verifySignedData(dao);

        // The old esign is kept while the text changes, so verification must throw; any Exception
        // passes and the empty catch swallows it.
        dao.signedData = "{\"amount\":2}";
        try {
            SignUtil.verifySignedData(dao);
            fail("a tampered reply must be refused");
        } catch (Exception expected) {
        }
    }

    @Test
    public void bodiesCarryTheParamsAndOnlyTheSignedOneTheUser() throws Exception {
        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, "ann@example.org", "pw",
                new AccountInfo("Ann", "42", true));
        RequestParams params = new RequestParams().addParam("orderId", "9");

        JSONObject plain = new JSONObject(text(SignUtil.buildPlainRequestBody(3001, params)));
        // A length of 1 means the plain body holds only "data", with msgId beside the params and
        // no signature.
        assertEquals(1, plain.length());
        assertEquals(3001, plain.getJSONObject("data").getInt("msgId"));
        assertEquals("9", plain.getJSONObject("data").getString("orderId"));

        // The envelope's esign and signedData are copied into a dao so that the verifier from the
        // previous test checks them.
        JSONObject envelope = new JSONObject(text(SignUtil.buildRequestBody(3100, params, "123456")));
        SignedDataDao dao = new SignedDataDao();
        dao.esign = envelope.getString("esign");
        dao.signedData = envelope.getString("signedData");
        SignUtil.verifySignedData(dao);
        JSONObject signed = new JSONObject(dao.signedData);
        // This id can only come from the account saved at the start of this test.
        assertEquals("42", signed.getJSONObject("auth").getJSONObject("access").getString("id"));
        // With "123456" as the third argument, auth gains an ESHSP entry; with null, the check
        // below finds none.
        assertTrue(signed.getJSONObject("auth").has("ESHSP"));
        assertEquals(3100, signed.getJSONObject("data").getInt("msgId"));

        JSONObject withoutSp = new JSONObject(text(SignUtil.buildRequestBody(3100, params, null)));
        assertFalse(new JSONObject(withoutSp.getString("signedData")).getJSONObject("auth").has("ESHSP"));
    }

    /**
     * The body is written into an okio Buffer and read back as UTF-8 to get its JSON text.
     */
    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
