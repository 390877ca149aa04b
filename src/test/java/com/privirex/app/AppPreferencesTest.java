package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.util.AppTheme;
import com.privirex.app.util.SignInUpWay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void settingsOutliveTheStoreAndReachTheOlderGeneration() {
        AppPreferences.getInstance().setMainHost("http://127.0.0.1:1/");
        AppPreferences.getInstance().setTheme(AppTheme.LIGHT);
        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, "ann@example.org", "pw",
                new AccountInfo("Ann", "42", true));

        // A new store object reads the same file, as after a restart.
        AppPreferences restarted = new AppPreferences();
        assertEquals("http://127.0.0.1:1/", restarted.getMainHost());
        assertEquals(AppTheme.LIGHT, restarted.getTheme());
        assertTrue(restarted.isLoggedIn());
        assertEquals("42", UserManager.getInstance().getUserId());
        assertEquals("pw", UserManager.getInstance().getUserPassword());
        assertEquals("http://127.0.0.1:1/", Config.getInstance().getHost());
        assertTrue(Config.getInstance().getUserIsLogin());

        Config.getInstance().clearUserLogin();
        assertFalse(restarted.isLoggedIn());
        assertEquals("", UserManager.getInstance().getUserId());
    }
}
