package com.privirex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.privirex.app.fragment.ContentFragmentFactory;
import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.fragment.MoreFragment;
import com.privirex.app.fragment.NewsTabFragment;
import com.privirex.app.fragment.PriceFragment;
import com.privirex.app.fragment.TickerFragmentCache;
import com.privirex.app.protocol.privirex.PrivirexClient;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.HttpManager;
import com.privirex.app.util.SignUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.privirex.app.protocol.thirdparty.bitfinex.BitfinexConfig;
import com.privirex.app.protocol.thirdparty.btcchina.BtcchinaProvider;
import com.privirex.app.protocol.thirdparty.bter.BterExchange;
import com.privirex.app.protocol.thirdparty.oidc.OidcConfig;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiBtsProtocol;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import standin.ApiServer;
import standin.AccountArea;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The stand-in API server of the running test, on 127.0.0.1, with the app's main host and the
 * third-party exchanges' hosts pointed at it. Each test (each new application) gets a server of
 * its own, fresh from the seed, so no test sees what another left behind.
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
    private static Application serverApplication;

    private StandIn() {
    }

    public static synchronized ApiServer server() {
        if (server == null || serverApplication != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            try {
                server = ApiServer.start(0);
                // Retrofit's client keeps the host it was made with: the app makes it anew.
                Field client = PrivirexClient.class.getDeclaredField("sInstance");
                client.setAccessible(true);
                client.set(null, null);
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            serverApplication = RuntimeEnvironment.getApplication();
        }
        AppPreferences.getInstance().setMainHost(server.getBaseUrl());
        // The third-party exchanges' hosts (README), at their stand-ins on the same port.
        BterExchange.apiBaseUrl = server.getBaseUrl() + "bter/api/1";
        BtcchinaProvider.apiUrl = server.getBaseUrl() + "btcchina/api_trade_v1.php";
        OidcConfig.authorizeUrl = server.getBaseUrl() + "btcchina/ocs/authorize";
        OidcConfig.tokenUrl = server.getBaseUrl() + "btcchina/ocs/token";
        OidcConfig.userInfoUrl = server.getBaseUrl() + "btcchina/ocs/userinfo";
        YunbiBtsProtocol.baseUrl = server.getBaseUrl() + "yunbi";
        BitfinexConfig.baseUrl = server.getBaseUrl() + "bitfinex/v1";
        return server;
    }

    /**
     * A new e-mail account on the stand-in with this password (its digest, as sign-up sends it), for
     * a test that changes an account's state.
     */
    public static AccountArea.Account newAccount(String name, String email, String password) {
        return server().accounts.addAccount(name, email, "", "", SignUtil.signWithDefaultKey(AppUtils.md5(password)));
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
        long end = System.currentTimeMillis() + 30000;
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
        return signIn(EMAIL, PASSWORD);
    }

    /**
     * Signs an e-mail account in through LoginActivity's e-mail form.
     */
    public static LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity login = tapLogin(email, password);
        waitUntil("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.getInstance().isLoggedIn()
                        && server.accounts.find(email).id.equals(AppPreferences.getInstance().getUserId());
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

    /**
     * Types the e-mail and password into LoginActivity's e-mail form and taps login; the answer
     * is still on its way.
     */
    public static LoginActivity tapLogin(String email, String password) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_email).performClick();
        idle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Starts MainActivity as a new process would: the tabs' process-wide fragments (each tab's
     * getInstance(), the coin and news pages' caches) are let go first, as activities of earlier
     * tests in this JVM still hold them; signed out, the app holds no session cookie of an earlier
     * test.
     */
    public static ActivityController<MainActivity> startMain() {
        server();
        if (!AppPreferences.getInstance().isLoggedIn()) {
            HttpManager.getInstance().getHttpClient().getCookieStore().clear();
        }
        try {
            for (Class<?> tab : new Class<?>[]{PriceFragment.class, NewsTabFragment.class, ExchangeFragment.class,
                    MiningFragment.class, MoreFragment.class}) {
                Field instance = tab.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            for (Class<?> cache : new Class<?>[]{TickerFragmentCache.class, ContentFragmentFactory.class}) {
                Field pages = cache.getDeclaredField("fragments");
                pages.setAccessible(true);
                ((Map<?, ?>) pages.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
