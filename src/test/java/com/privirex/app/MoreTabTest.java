/*
 * Checks the More tab of MainActivity against the ApiServer from StandIn, both signed out and
 * signed in. openMoreTab starts the main activity, waits until the app holds the server's wordbook
 * version, then taps the More button; closeMain tears down whatever openMoreTab started. Signed
 * out, each account-bound entry must lead to the sign-in screen. Feedback must add a customer
 * service conversation and start a WebViewActivity whose URL carries an HTML page after a comma.
 * Signed in, the test waits for the profile header and then maps each entry to its screen.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AccountArea;
import standin.ApiServer;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private ApiServer server;
    /**
     * Set by openMoreTab and torn down by closeMain; it stays null in a test that never opens the
     * tab, which is why closeMain checks for null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void pointAtStandIn() {
        server = StandIn.server();
    }

    private MainActivity openMoreTab() throws Exception {
        main = StandIn.startMain();
        // The header's KYC title comes from the wordbook that the start fetches.
        StandIn.waitUntil("the wordbook is fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling stops once the global wordbook version the app has stored equals the
                // server's, which marks the start-up fetch as done.
                return server.wordbookVersion().equals(UserManager.getInstance().getWordbookGlobalVersion());
            }
        });
        main.get().findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void signedOutEntriesThatNeedAnAccountOpenTheSignIn() throws Exception {
        MainActivity activity = openMoreTab();
        int[] entries = {R.id.avatar, R.id.wallet, R.id.notification, R.id.message, R.id.invite,
                R.id.exchange_settings};
        for (int entry : entries) {
            activity.findViewById(entry).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The entry's resource name is the assertion message, so a failure names the entry
            // that opened the wrong screen.
            assertEquals(activity.getResources().getResourceEntryName(entry),
                    LoginOrSignupActivity.class.getName(), next.getComponent().getClassName());
        }
        // The sign-in screen opens from that intent; the version text names this build.
        Robolectric.buildActivity(LoginOrSignupActivity.class, new Intent(activity, LoginOrSignupActivity.class)).setup();
        // The version text is read from the main activity's More tab, not from the sign-in screen
        // built just before.
        assertEquals("Version 3.4.1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void feedbackOpensTheCustomerServicePageForFeedback() throws Exception {
        final MainActivity activity = openMoreTab();
        // The device's id, by which customer service knows a visitor who is not signed in.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a67");
        // Counting conversations first lets the test find the one this click adds at index before,
        // whatever earlier tests left behind.
        final int before = server.more.conversations().size();
        activity.findViewById(R.id.feedback).performClick();
        StandIn.waitUntil("a page is opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        List<String[]> conversations = server.more.conversations();
        assertEquals(before + 1, conversations.size());
        // Each conversation is a string array: element 0 holds the visitor label built from the
        // device id, and element 1 must be the string 1.
        assertEquals("device 5f3a9c0e1d2b4a67", conversations.get(before)[0]);
        assertEquals("1", conversations.get(before)[1]);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The URL is a data URL, so everything after the first comma is Base64, decoded here as
        // UTF-8 HTML.
        String html = new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT), "UTF-8");
        assertTrue(html, html.contains("<h1>Feedback</h1>"));
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
    }

    @Test
    public void signedInHeaderShowsTheProfileAndEachEntryOpensItsScreen() throws Exception {
        StandIn.signIn();
        final AccountArea.Account account = server.accounts.find(StandIn.EMAIL);
        final MainActivity activity = openMoreTab();
        final AppPreferences prefs = AppPreferences.getInstance();
        // The expected level text is read with getWord from the kyc title words, keyed by the
        // account's KYC level as the server reports it.
        final String level = prefs.getWord("kyc", "title", String.valueOf(server.kyc.level(account)), null);
        StandIn.waitUntil("the profile is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.name.equals(((TextView) activity.findViewById(R.id.user_name)).getText().toString())
                        && level.equals(((TextView) activity.findViewById(R.id.level)).getText().toString());
            }
        });
        assertEquals("ID:" + account.id, ((TextView) activity.findViewById(R.id.user_id)).getText().toString());
        StandIn.waitUntil("the avatar's address is kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().getUserAvatarUrl() != null;
            }
        });
        assertTrue(prefs.getUserAvatarUrl().startsWith(server.getBaseUrl()));

        int[] entries = {R.id.user_panel_layout, R.id.wallet, R.id.notification, R.id.message, R.id.invite,
                R.id.share_earn, R.id.exchange_settings, R.id.settings, R.id.privacy};
        Class<?>[] screens = {UserPanelActivity.class, WalletActivity.class, NotificationActivity.class,
                MessageActivity.class, InviteActivity.class, ShareListActivity.class,
                ExchangeSettingsActivity.class, SettingActivity.class, WebViewActivity.class};
        // entries and screens are paired by index; the last entry, privacy, opens WebViewActivity.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
