package com.privirex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import standin.ApiServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * One stand-in API server for the test run, on 127.0.0.1, with the app's main host pointed at it.
 * Retrofit's client keeps the first host it sees, so every test shares this one server.
 */
public final class StandIn {
    /**
     * The seed's e-mail account (stubs/server/seed.json holds the digest of this password).
     */
    public static final String EMAIL = "alice@example.com";
    public static final String PASSWORD = "alice-pass-1";
    /**
     * The seed's phone account: area code 86.
     */
    public static final String PHONE = "13800000002";
    public static final String PHONE_PASSWORD = "bob-pass-1";

    private static ApiServer server;

    private StandIn() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppPreferences.getInstance().setMainHost(server.getBaseUrl());
        return server;
    }

    /**
     * Runs what is due on the main looper. While a test keeps Choreographer paused (frames only as
     * time passes), one frame of time passes first.
     */
    public static void idle() {
        if (ShadowChoreographer.isPaused()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: background requests end on it.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    /**
     * Signs the seed e-mail account in as a user does: LoginActivity, its e-mail form, login.
     */
    public static LoginActivity signIn() throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_email).performClick();
        idle();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn()
                        && server.accounts.find(EMAIL).id.equals(AppPreferences.getInstance().getUserId());
            }
        });
        return login;
    }

    /**
     * Signs the seed phone account in as a user does: LoginActivity's phone form, login.
     */
    public static LoginActivity signInByPhone() throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.area_code)).setText("+86");
        ((EditText) login.findViewById(R.id.phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PHONE_PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil("signed in by phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn()
                        && server.accounts.find("86" + PHONE).id.equals(AppPreferences.getInstance().getUserId());
            }
        });
        return login;
    }
}
