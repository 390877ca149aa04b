/*
 * Checks that AppPreferences, Config and UserManager share their settings: a host and a sign-in
 * saved through AppPreferences are read back by Config, and a logout through Config clears the
 * login that AppPreferences reports and leaves UserManager with an empty user id.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.util.SignInUpWay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void bothGenerationsShareOneSettingsStore() {
        AppPreferences.getInstance().setMainHost("http://127.0.0.1:1/");
        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, "ann@example.org", "pw",
                new AccountInfo("Ann", "42", true));
        assertEquals("http://127.0.0.1:1/", Config.getInstance().getHost());
        assertTrue(Config.getInstance().getUserIsLogin());

        Config.getInstance().clearUserLogin();
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertEquals("", UserManager.getInstance().getUserId());
    }
}
