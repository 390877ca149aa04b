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

import standin.ApiServer;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private ApiServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void openMoreTab() {
        server = StandIn.server();
        main = StandIn.startMain();
        main.get().findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    @Test
    public void signedOutEntriesThatNeedAnAccountOpenTheSignIn() {
        MainActivity activity = main.get();
        int[] entries = {R.id.avatar, R.id.wallet, R.id.notification, R.id.message, R.id.invite,
                R.id.exchange_settings};
        for (int entry : entries) {
            activity.findViewById(entry).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getResources().getResourceEntryName(entry),
                    LoginOrSignupActivity.class.getName(), next.getComponent().getClassName());
        }
        // The sign-in screen opens from that intent; the version text names this build.
        Robolectric.buildActivity(LoginOrSignupActivity.class, new Intent(activity, LoginOrSignupActivity.class)).setup();
        assertEquals("Version 3.4.1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void feedbackOpensTheCustomerServicePageForFeedback() throws Exception {
        final MainActivity activity = main.get();
        // The device's id, by which customer service knows a visitor who is not signed in.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a67");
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
        assertEquals("device 5f3a9c0e1d2b4a67", conversations.get(before)[0]);
        assertEquals("1", conversations.get(before)[1]);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        String html = new String(Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT), "UTF-8");
        assertTrue(html, html.contains("<h1>Feedback</h1>"));
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
    }
}
