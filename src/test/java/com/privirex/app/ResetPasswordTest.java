/*
 * Covers both password-recovery routes against the ApiServer. One resets by phone with an SMS code
 * in ResetPasswordActivity, then signs in with the old and the new password. The other uses
 * LoginActivity's e-mail "forgot" dialog with an unknown and a known address. Codes are read back
 * from the server's accounts through codeSentTo. waitForToast polls for the toast each step ends
 * with, since the requests complete asynchronously. forgot and signInByPhone fill in and submit
 * the login screen's fields.
 */
package com.privirex.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetByPhoneThenOnlyTheNewPasswordSignsIn() throws Exception {
        ApiServer server = StandIn.server();
        // The old password is stored as its md5 signed with the default key, so a later sign-in
        // can be checked against it.
        server.accounts.addAccount("Fay", "", "86", "13900000041", SignUtil.signWithDefaultKey(AppUtils.md5("fay-old-1")));
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.area_code)).setText("+86");
        ((EditText) reset.findViewById(R.id.phone_number)).setText("13900000041");
        // resend opens a dialog of ways to get the code; its sms choice sends one.
        reset.findViewById(R.id.resend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sms).performClick();
        waitForToast(reset.getString(R.string.msg_verify_code_has_been_sent));

        ((EditText) reset.findViewById(R.id.verify_code)).setText(server.accounts.codeSentTo("008613900000041"));
        ((EditText) reset.findViewById(R.id.password)).setText("fay-new-1");
        // The code typed above is the one the server recorded for this phone, keyed as 00 followed
        // by the area code and number.
        reset.findViewById(R.id.reset_password).performClick();
        waitForToast(reset.getString(R.string.msg_reset_password_success));
        // A successful reset finishes the activity.
        assertTrue(reset.isFinishing());

        signInByPhone("fay-old-1");
        // The old password must now fail and leave the app signed out.
        waitForToast("Wrong account or password");
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        signInByPhone("fay-new-1");
        StandIn.waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn();
            }
        });
    }

    @Test
    public void emailForgotMailsACodeToAKnownAddressOnly() throws Exception {
        ApiServer server = StandIn.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_email).performClick();
        // Lets the switch to the e-mail form take effect before the forgot link is used.
        shadowOf(Looper.getMainLooper()).idle();

        forgot(login, "nobody@example.com");
        // An unknown address gets an error and no code.
        waitForToast("No account with this e-mail");
        forgot(login, StandIn.EMAIL);
        waitForToast(login.getString(R.string.msg_forgot_password_success));
        // The server keeps the code it mailed to the known address.
        assertNotNull(server.accounts.codeSentTo(StandIn.EMAIL));
    }

    /**
     * Each call opens a new dialog and uses the latest one, so it can be called repeatedly.
     */
    private static void forgot(LoginActivity login, String email) {
        login.findViewById(R.id.forget_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(email);
        dialog.findViewById(R.id.positive).performClick();
    }

    /**
     * Builds a fresh LoginActivity each time, so fields from an earlier attempt don't carry over.
     */
    private static void signInByPhone(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.area_code)).setText("+86");
        ((EditText) login.findViewById(R.id.phone_number)).setText("13900000041");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * showedToast matches any toast shown so far in the test, not only the latest one.
     */
    private static void waitForToast(final String text) throws Exception {
        StandIn.waitUntil("\"" + text + "\" is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }
}
