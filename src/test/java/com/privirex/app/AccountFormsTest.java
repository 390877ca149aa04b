/*
 * Checks that the signup, login, reset-password, modify-password and security-password screens
 * each refuse a bad form with a toast. Each screen is built with Robolectric, its fields are
 * filled through type, and its submit button is pressed through assertRefused, which drains the
 * main looper and compares the latest toast with the expected string resource. The ApiServer's
 * count of account POSTs is taken before and after, so a request sent by any refusing screen fails
 * the last assertion.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
        ApiServer server = StandIn.server();
        // The baseline is taken here so that only requests made by the screens below can change
        // the count.
        int requests = accountRequests(server);

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Pressing the signup_email view and draining the main looper lets the work it posts run
        // before the fields are filled.
        signup.findViewById(R.id.signup_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(signup, R.id.name, "Kim");
        // The address has no @, and the name and password are acceptable, so the email is the only
        // fault the screen can report.
        type(signup, R.id.notification_email, "kim-at-example.com");
        type(signup, R.id.password, "kim-pass-1");
        assertRefused(signup, R.id.signup, R.string.msg_signup_not_valid_email);
        type(signup, R.id.notification_email, "kim@example.com");
        // The email is now valid, so the three-character password is what brings the too-short
        // message.
        type(signup, R.id.password, "abc");
        assertRefused(signup, R.id.signup, R.string.msg_signup_password_too_short);

        // The area code field keeps its "+", which alone counts as empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.area_code, "86");
        assertEquals("+", ((EditText) login.findViewById(R.id.area_code)).getText().toString());
        type(login, R.id.phone_number, StandIn.PHONE);
        type(login, R.id.password, StandIn.PHONE_PASSWORD);
        // Phone and password are filled, so the refusal can only come from the area code field
        // holding just its plus sign.
        assertRefused(login, R.id.login, R.string.msg_area_code_can_not_be_empty);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Typed with its plus, the area code passes, and the form stops at the verify code, which
        // is never entered.
        type(reset, R.id.area_code, "+86");
        type(reset, R.id.phone_number, StandIn.PHONE);
        type(reset, R.id.password, "new-pass-1");
        assertRefused(reset, R.id.reset_password, R.string.msg_verify_code_can_not_empty);

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.old_pwd_edit, "old-pass-1");
        type(modify, R.id.new_pwd_edit, "new-pass-1");
        // The two new passwords differ only in their last digit, which the match check must catch.
        type(modify, R.id.again_pwd_edit, "new-pass-2");
        assertRefused(modify, R.id.submit, R.string.msg_two_password_not_match);

        SetupSecurityPasswordActivity setup = Robolectric.buildActivity(SetupSecurityPasswordActivity.class).setup().get();
        type(setup, R.id.login_password, "old-pass-1");
        type(setup, R.id.security_password, "12345");
        // Five digits is one short of the six-digit rule, and the screen must stay open after
        // refusing.
        assertRefused(setup, R.id.submit, R.string.msg_security_password_must_6_number);
        assertFalse(setup.isFinishing());

        // None of the five refusals may have added an account POST.
        assertEquals(requests, accountRequests(server));
    }

    /**
     * Counts only POST requests whose path begins with v1/account/, so other traffic to the server
     * does not affect the comparison.
     */
    private static int accountRequests(ApiServer server) {
        int n = 0;
        for (standin.Received request : server.received()) {
            n += request.method.equals("POST") && request.path.startsWith("v1/account/") ? 1 : 0;
        }
        return n;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void assertRefused(Activity screen, int button, int message) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
