package com.privirex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.fragment.MoreFragment;
import com.privirex.app.fragment.NewsTabFragment;
import com.privirex.app.fragment.PriceFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

import java.io.IOException;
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
     * Runs the main looper until the condition holds: background requests end on it.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn();
            }
        });
        return login;
    }

    /**
     * Starts MainActivity. Its tabs are process-wide fragments (the getInstance() of each), so a tab
     * that a MainActivity left open by an earlier test still shows is taken off it first. Destroy
     * the returned controller when done.
     */
    public static ActivityController<MainActivity> startMain() {
        Fragment[] tabs = {PriceFragment.getInstance(), NewsTabFragment.getInstance(),
                ExchangeFragment.getInstance(), MiningFragment.getInstance(), MoreFragment.getInstance()};
        for (Fragment tab : tabs) {
            if (tab.getFragmentManager() != null) {
                tab.getFragmentManager().beginTransaction().remove(tab).commitNowAllowingStateLoss();
            }
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
