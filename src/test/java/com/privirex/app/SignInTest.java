/*
 * Signs in by email and by phone, checks what the app keeps afterwards, and checks that a wrong
 * password is refused. The email cases go through StandIn.signIn and tapLogin. The phone case goes
 * from the More tab through LoginActivity and CountrySelectActivity, each built from the intent
 * the screen before it started, with the result handed back by hand. Server-side checks read the
 * requests that the ApiServer from StandIn.server() has received.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.Received;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void emailSignInKeepsTheAccount() throws Exception {
        // The count taken before signing in marks where this sign-in's posts begin in the received
        // list.
        final int before = StandIn.server().received("POST", "account/m_register_push_device").size();
        LoginActivity login = StandIn.signIn();
        assertTrue(login.isFinishing());
        assertEquals(StandIn.server().accounts.find(StandIn.EMAIL).id, AppPreferences.getInstance().getUserId());
        // The session of the sign-in goes with the requests after it (here the push registration;
        // one that an earlier test left on its way may come first).
        StandIn.waitUntil("the push device is registered in the session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Received> posts = StandIn.server().received("POST", "account/m_register_push_device");
                // subList skips posts recorded before the sign-in; a post that maps to no user
                // gives null and is passed over.
                for (Received post : posts.subList(before, posts.size())) {
                    AccountArea.Account user = StandIn.server().accounts.userOf(post);
                    if (user != null && StandIn.EMAIL.equals(user.email)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StandIn.tapLogin(StandIn.EMAIL, "not-the-password");
        StandIn.waitUntil("a message is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait; the text is checked next, and a different message is
                // reported as the assertion's message.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Wrong account or password"));
        // Besides the message, the app must still hold no signed-in state.
        assertFalse(AppPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void phoneSignInFromTheMoreTabShowsTheUser() throws Exception {
        StandIn.server();
        ActivityController<MainActivity> main = StandIn.startMain();
        final MainActivity activity = main.get();
        activity.findViewById(R.id.more).performClick();
        // Idling lets the More tab lay out its login entry before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.login).performClick();
        // Main stays paused while login is on top and is resumed only after sign-in, when the More
        // tab is expected to show the user.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // The country comes from CountrySelectActivity, which fills in its area code.
        login.findViewById(R.id.area_name).performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.list);
        int china = 0;
        // The scan runs past the list's end if no item equals China.
        while (!"China".equals(list.getItemAtPosition(china))) {
            china++;
        }
        shadowOf(list).performItemClick(china);
        shadowOf(login).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("China", ((TextView) login.findViewById(R.id.area_name)).getText().toString());
        // The area code is filled in from the chosen country, not typed.
        assertEquals("+86", ((EditText) login.findViewById(R.id.area_code)).getText().toString());

        ((EditText) login.findViewById(R.id.phone_number)).setText(StandIn.PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(StandIn.PHONE_PASSWORD);
        login.findViewById(R.id.login).performClick();
        StandIn.waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn();
            }
        });
        assertTrue(login.isFinishing());
        // The app stores the number with 0086 in front of the number typed.
        assertEquals("008613800000002", AppPreferences.getInstance().getUserPhone());

        main.resume();
        StandIn.waitUntil("the More tab shows the user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Bob".equals(((TextView) activity.findViewById(R.id.user_name)).getText().toString());
            }
        });
        // The server's account is found by 86 plus the number, without the leading 00 the app
        // keeps.
        assertEquals("ID:" + StandIn.server().accounts.find("86" + StandIn.PHONE).id,
                ((TextView) activity.findViewById(R.id.user_id)).getText().toString());
    }
}
