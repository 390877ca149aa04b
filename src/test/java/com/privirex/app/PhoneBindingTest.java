/*
 * Robolectric tests that drive the phone-binding screens against the ApiServer from StandIn,
 * checking both what the screens show and the server's account record. The first test binds a
 * number from UserPanelActivity through BindPhoneActivity, then unbinds it through
 * VerifyCodeActivity. The second replaces a bound number through ReplaceBindPhoneActivity and
 * UnBindPhoneActivity. Robolectric does not launch started activities, so each test builds the
 * next screen from the recorded intent, pauses and resumes the parent, and hands results back
 * itself. Network work finishes later, so every check polls with StandIn.waitUntil, and
 * waitForText does the same for a TextView.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

    @Test
    public void bindThenUnbindFromTheUserPanel() throws Exception {
        // The account is made and signed in before the panel is built, so the panel loads this
        // account.
        final ApiServer server = StandIn.server();
        final AccountArea.Account account = StandIn.newAccount("Gus", "gus@example.com", "gus-pass-1");
        StandIn.signIn("gus@example.com", "gus-pass-1");
        ActivityController<UserPanelActivity> controller = Robolectric.buildActivity(UserPanelActivity.class).setup();
        final UserPanelActivity panel = controller.get();
        // A new account has no phone, so the row first shows the bind_phone label.
        waitForText(panel, R.id.phone_number, panel.getString(R.string.bind_phone));

        // Bind: the number gets a code, which the bind sends back.
        panel.findViewById(R.id.phone_layout).performClick();
        // Pausing the panel here pairs with the resume after binding; the test relies on that
        // resume to show the new number.
        controller.pause();
        // The panel only records the intent it started, so the bind screen is built from that
        // intent by hand.
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(panel).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) bind.findViewById(R.id.area_code)).setText("+86");
        ((EditText) bind.findViewById(R.id.phone_number)).setText("13900000051");
        bind.findViewById(R.id.send_code).performClick();
        // The server keeps codes by the number as it receives it, "0086" followed by the digits,
        // so the test polls under that key.
        StandIn.waitUntil("a code is sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts.codeSentTo("008613900000051") != null;
            }
        });
        ((EditText) bind.findViewById(R.id.verify_code)).setText(server.accounts.codeSentTo("008613900000051"));
        // Clicking bind sends the typed code back with the number.
        bind.findViewById(R.id.bind).performClick();
        // The bind screen finishing is the only sign the test has that binding succeeded.
        StandIn.waitUntil("bound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        controller.resume();
        waitForText(panel, R.id.phone_number, "+86 13900000051");

        // Unbind: a code to the bound phone, typed into VerifyCodeActivity.
        panel.findViewById(R.id.phone_layout).performClick();
        // With a phone bound, the same row now starts VerifyCodeActivity for a result, which may
        // happen only after asynchronous work.
        StandIn.waitUntil("the code screen opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(panel).peekNextStartedActivityForResult() != null;
            }
        });
        Intent request = shadowOf(panel).getNextStartedActivityForResult().intent;
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, request).setup().get();
        // Once its wait is over, Resend sends a new code by the way checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        verify.findViewById(R.id.voice).performClick();
        // Choosing voice unchecks sms, so only one way is selected.
        assertFalse(((RadioButton) verify.findViewById(R.id.sms)).isChecked());
        // Counting the send requests first lets the new one be read at index sent.
        final int sent = server.received("POST", "account/m_send_code/").size();
        verify.findViewById(R.id.resend).performClick();
        StandIn.waitUntil("a new code is sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("POST", "account/m_send_code/").size() > sent;
            }
        });
        // With voice checked, the resent request carries verify_way "1".
        assertEquals("1", server.received("POST", "account/m_send_code/").get(sent).form().get("verify_way"));
        ((EditText) verify.findViewById(R.id.code)).setText(server.accounts.codeSentTo("008613900000051"));
        verify.findViewById(R.id.verify).performClick();
        // Robolectric does not deliver results, so the code screen's result code and intent go
        // back to the panel under the original request.
        shadowOf(panel).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        StandIn.waitUntil("unbound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The panel finishing after the result marks the unbind as done.
                return panel.isFinishing();
            }
        });
        assertEquals(panel.getString(R.string.unbind_phone_success), ShadowToast.getTextOfLatestToast());
        // The server's record has its phone emptied, not just the screen.
        assertEquals("", account.phone);
    }

    @Test
    public void replacingThePhoneUnbindsItWithACodeAndOpensTheBindScreen() throws Exception {
        final ApiServer server = StandIn.server();
        final AccountArea.Account account = StandIn.newAccount("Hal", "hal@example.com", "hal-pass-1");
        // The phone is set on the server's record before sign-in, so the account starts out bound.
        account.areaCode = "86";
        account.phone = "13900000061";
        StandIn.signIn("hal@example.com", "hal-pass-1");

        // The extras carry the area code with its plus sign, and the screen joins the two with a
        // space.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaceBindPhoneActivity.class)
                .putExtra("phone", "13900000061").putExtra("areaCode", "+86");
        ReplaceBindPhoneActivity replace = Robolectric.buildActivity(ReplaceBindPhoneActivity.class, intent).setup().get();
        assertEquals("+86 13900000061", ((TextView) replace.findViewById(R.id.phone)).getText().toString());
        replace.findViewById(R.id.unbind).performClick();

        // Unlike the panel, this screen starts the unbind screen without asking for a result.
        final UnBindPhoneActivity unbind = Robolectric.buildActivity(UnBindPhoneActivity.class,
                shadowOf(replace).getNextStartedActivity()).setup().get();
        unbind.findViewById(R.id.send_code).performClick();
        StandIn.waitUntil("a code is sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts.codeSentTo("008613900000061") != null;
            }
        });
        ((EditText) unbind.findViewById(R.id.code)).setText(server.accounts.codeSentTo("008613900000061"));
        unbind.findViewById(R.id.next).performClick();
        StandIn.waitUntil("the bind screen opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unbind.isFinishing();
            }
        });
        // After a successful unbind, the next screen started is BindPhoneActivity.
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(unbind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", account.phone);
    }

    /**
     * Finds the view again on each poll and compares its whole text; the description passed to
     * waitUntil is the text followed by " is shown".
     */
    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        StandIn.waitUntil(text + " is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }
}
