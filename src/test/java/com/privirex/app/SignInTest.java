package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Received;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void emailSignInKeepsTheAccount() throws Exception {
        // Other tests of the run may have registered devices before.
        final int registered = StandIn.server().received("POST", "account/m_register_push_device").size();
        LoginActivity login = StandIn.signIn();
        assertTrue(login.isFinishing());
        assertEquals(StandIn.server().accounts.find(StandIn.EMAIL).id, AppPreferences.getInstance().getUserId());
        // The session of the sign-in goes with the requests after it (here the push registration).
        StandIn.waitUntil("the push device is registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.server().received("POST", "account/m_register_push_device").size() > registered;
            }
        });
        List<Received> posts = StandIn.server().received("POST", "account/m_register_push_device");
        assertEquals(StandIn.EMAIL, StandIn.server().accounts.userOf(posts.get(posts.size() - 1)).email);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StandIn.server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.email)).setText(StandIn.EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("not-the-password");
        login.findViewById(R.id.login).performClick();
        StandIn.waitUntil("a message is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Wrong account or password"));
        assertFalse(AppPreferences.getInstance().isLoggedIn());
    }
}
