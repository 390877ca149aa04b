package com.privirex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.privirex.app.AppPreferences;
import com.privirex.app.Config;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void signaturesAreHexHmacSha256() {
        // RFC 4231, test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                SignUtil.hmacSha256("what do ya want for nothing?", "Jefe"));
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
        dao.esign = SignUtil.signAndEncrypt(dao.signedData, "pw");
        SignUtil.verifySignedData(dao);

        dao.signedData = "{\"amount\":2}";
        try {
            SignUtil.verifySignedData(dao);
            fail("a tampered reply must be refused");
        } catch (Exception expected) {
        }
    }
}
