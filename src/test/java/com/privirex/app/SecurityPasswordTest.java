/*
 * Drives one account through setting up, changing and resetting its security password from the
 * user panel, then checks the result in the server's own account records. Each screen is built by
 * Robolectric from the intent the screen before it started, and every started-for-result child
 * hands its result back by hand through receiveResult, so each step has to finish before the next
 * screen is read. Six-digit passwords go in by tapping the SecurityPasswordDialog keypad through
 * KEYS, and the last check signs request envelopes with SignUtil and passes their signedData to
 * checkSecurityPassword.
 */
package com.privirex.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okio.Buffer;
import standin.AccountArea;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityPasswordTest {
    /**
     * Keypad button ids indexed by digit, so KEYS[d] is the key for digit d. Only the characters
     * '0' to '9' map to a key; any other character gives an index outside 0..9 and throws.
     */
    private static final int[] KEYS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    /**
     * One test covers the whole sequence because each stage needs what the stage before it left:
     * the change needs a password already set, and the reset needs the questions answered at
     * set-up.
     */
    @Test
    public void setUpChangeAndResetWithTheAnswers() throws Exception {
        final ApiServer server = StandIn.server();
        final AccountArea.Account account = StandIn.newAccount("Ivy", "ivy@example.com", "ivy-pass-1");
        StandIn.signIn("ivy@example.com", "ivy-pass-1");
        // setup() takes the panel through create, start and resume; the controller is kept so the
        // panel can be paused and resumed later to reload its rows.
        ActivityController<UserPanelActivity> controller = Robolectric.buildActivity(UserPanelActivity.class).setup();
        final UserPanelActivity panel = controller.get();
        // The row becomes visible only after setup() returns, so it is waited for rather than
        // tapped at once.
        waitUntilShown(panel, R.id.setup_sp_layout);

        // Set up: three questions from the signed list, answered; then the login and security
        // passwords.
        panel.findViewById(R.id.setup_sp_layout).performClick();
        // The panel only records the intent it started; building the questions screen from it
        // gives that screen the same extras.
        final SetupSecurityQuestionsActivity questions = Robolectric.buildActivity(SetupSecurityQuestionsActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        answer(questions);
        questions.findViewById(R.id.submit).performClick();
        // The request intent is kept because the passwords screen's result has to be routed back
        // to the questions screen with it.
        Intent request = shadowOf(questions).getNextStartedActivityForResult().intent;
        SetupSecurityPasswordActivity passwords = Robolectric.buildActivity(SetupSecurityPasswordActivity.class, request).setup().get();
        ((EditText) passwords.findViewById(R.id.login_password)).setText("ivy-pass-1");
        ((EditText) passwords.findViewById(R.id.security_password)).setText("123456");
        passwords.findViewById(R.id.submit).performClick();
        // Robolectric does not deliver a child's result by itself; handing over the result code
        // and intent here is what lets the questions screen go on and finish.
        shadowOf(questions).receiveResult(request, shadowOf(passwords).getResultCode(), shadowOf(passwords).getResultIntent());
        StandIn.waitUntil("set up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return questions.isFinishing();
            }
        });
        assertTrue(account.spEnabled);

        // Change: the old one, then the new one; the old one no longer serves.
        controller.pause().resume();
        // The pause and resume above reload the panel, after which the change row is waited for.
        waitUntilShown(panel, R.id.change_sp_layout);
        // Clearing earlier toasts means waitForToast matches only toasts shown from this point on.
        ShadowToast.reset();
        // Each row is old password, new password, expected toast. The second row tries 123456
        // again after the first row replaced it with 654321, so it must be refused.
        String[][] changes = {{"123456", "654321", panel.getString(R.string.msg_success)},
                {"123456", "222222", "Wrong security password"}};
        // Each change opens the dialog twice, first for the old password and then for the new one,
        // and each dialog is picked up from the panel's next started-for-result intent.
        for (String[] change : changes) {
            panel.findViewById(R.id.change_sp_layout).performClick();
            typeSecurityPassword(panel, change[0]);
            typeSecurityPassword(panel, change[1]);
            waitForToast(change[2]);
        }

        // Reset with the answers to the user's own questions.
        panel.findViewById(R.id.forget_sp_layout).performClick();
        final ForgotSecurityPasswordActivity forgot = Robolectric.buildActivity(ForgotSecurityPasswordActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        // The forgot screen shows the account's own questions; answer builds the same "answer to "
        // text from each question as at set-up, so the answers match whichever questions were
        // chosen.
        answer(forgot);
        forgot.findViewById(R.id.submit).performClick();
        // Once the answers are accepted, the forgot screen opens the dialog for the new password.
        typeSecurityPassword(forgot, "111111");
        StandIn.waitUntil("reset", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.isFinishing();
            }
        });
        // The reset password now checks out, and 654321, the one set by the change, no longer
        // does.
        assertTrue(server.accounts.checkSecurityPassword(account, signedWith("111111")));
        assertFalse(server.accounts.checkSecurityPassword(account, signedWith("654321")));
    }

    /**
     * Waits for the questions, then answers them by their text.
     */
    private static void answer(final Activity screen) throws Exception {
        // A non-empty third question is taken as the sign that the questions have arrived.
        StandIn.waitUntil("the questions are shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.question3)).getText().length() > 0;
            }
        });
        int[][] pairs = {{R.id.question1, R.id.answer1}, {R.id.question2, R.id.answer2}, {R.id.question3, R.id.answer3}};
        for (int[] pair : pairs) {
            // The answer comes from the question text, e.g. question Q gets "answer to Q", so
            // set-up and reset give the same answers without storing them.
            String question = ((TextView) screen.findViewById(pair[0])).getText().toString();
            ((EditText) screen.findViewById(pair[1])).setText("answer to " + question);
        }
    }

    /**
     * Types six digits on the SecurityPasswordDialog that the screen opened, and hands its result back.
     */
    private static void typeSecurityPassword(Activity screen, String digits) {
        // This takes the next intent the screen started for a result, which has to be the
        // dialog's; any earlier one left unclaimed would be taken instead.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SecurityPasswordDialog dialog = Robolectric.buildActivity(SecurityPasswordDialog.class, request).setup().get();
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into its keypad index, e.g. '6' gives 6.
            dialog.findViewById(KEYS[digit - '0']).performClick();
            // The keypad ignores a tap until the one before it is through (ButterKnife debounces).
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Handing the dialog's result back is the only way the typed password reaches the screen.
        shadowOf(screen).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /**
     * The signedData of an envelope that the signed-in user's app makes with this security password.
     */
    private static JsonObject signedWith(String securityPassword) throws Exception {
        Buffer body = new Buffer();
        // The envelope is built with the code 1003 and empty params; only its signedData is used
        // in the check.
        SignUtil.buildRequestBody(1003, new RequestParams(), securityPassword).writeTo(body);
        // signedData is itself a JSON string inside the outer object, so it is parsed a second
        // time.
        String signedData = new JsonParser().parse(body.readUtf8()).getAsJsonObject().get("signedData").getAsString();
        return new JsonParser().parse(signedData).getAsJsonObject();
    }

    /**
     * findViewById has to find the view, or the check throws a NullPointerException instead of
     * waiting.
     */
    private static void waitUntilShown(final Activity screen, final int id) throws Exception {
        StandIn.waitUntil("the row is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * showedToast matches the exact text of any toast shown since the last ShadowToast.reset, not
     * only the latest one.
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
