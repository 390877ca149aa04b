/*
 * Signs up a new user by phone and by email and checks that each ends signed in as the account the
 * server now holds. The phone path takes two screens: SignupActivity finishes once the number is
 * accepted, and SignupAdditionInfoActivity, built from the intent it started, takes the code read
 * back from the server's records. Both tests wait on the same SIGNED_IN condition.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /**
     * Reads the preferences on each call, so one instance serves every wait in both tests.
     */
    private static final Callable<Boolean> SIGNED_IN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return AppPreferences.getInstance().isLoggedIn();
        }
    };

    @Test
    public void phoneSignupWithTheSmsCode() throws Exception {
        ApiServer server = StandIn.server();
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.area_code)).setText("+86");
        ((EditText) signup.findViewById(R.id.phone_number)).setText("13900000031");
        signup.findViewById(R.id.signup).performClick();
        // The first screen finishing shows it accepted the number and started the next step.
        StandIn.waitUntil("the next step opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signup.isFinishing();
            }
        });

        final SignupAdditionInfoActivity info = Robolectric.buildActivity(SignupAdditionInfoActivity.class,
                shadowOf(signup).getNextStartedActivity()).setup().get();
        // The code is looked up by the full number, 0086 plus the number typed, which is also the
        // key used to find the account later.
        String code = server.accounts.codeSentTo("008613900000031");
        assertNotNull(code);
        ((EditText) info.findViewById(R.id.verify_code)).setText(code);
        ((EditText) info.findViewById(R.id.name)).setText("Dave");
        ((EditText) info.findViewById(R.id.password)).setText("dave-pass-1");
        info.findViewById(R.id.signup).performClick();
        // Signing in is the sign that the code, name and password were accepted.
        StandIn.waitUntil("signed in", SIGNED_IN);

        AccountArea.Account account = server.accounts.find("008613900000031");
        assertEquals("Dave", account.name);
        assertEquals(account.id, AppPreferences.getInstance().getUserId());
        assertTrue(info.isFinishing());
    }

    @Test
    public void emailSignupSignsIn() throws Exception {
        ApiServer server = StandIn.server();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Idling after the email tap lets the email form be laid out before its fields are looked
        // up.
        signup.findViewById(R.id.signup_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) signup.findViewById(R.id.name)).setText("Erin");
        ((EditText) signup.findViewById(R.id.notification_email)).setText("erin@example.com");
        ((EditText) signup.findViewById(R.id.password)).setText("erin-pass-1");
        signup.findViewById(R.id.signup).performClick();
        StandIn.waitUntil("signed in", SIGNED_IN);

        AccountArea.Account account = server.accounts.find("erin@example.com");
        assertEquals("Erin", account.name);
        assertEquals(account.id, AppPreferences.getInstance().getUserId());
        // The email is stored in preferences as well as on the server's account.
        assertEquals("erin@example.com", AppPreferences.getInstance().getUserEmail());
        assertTrue(signup.isFinishing());
    }
}
