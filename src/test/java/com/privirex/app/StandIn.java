package com.privirex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import com.privirex.app.protocol.thirdparty.bitfinex.BitfinexConfig;
import com.privirex.app.protocol.thirdparty.btcchina.BtcchinaProvider;
import com.privirex.app.protocol.thirdparty.bter.BterExchange;
import com.privirex.app.protocol.thirdparty.oidc.OidcConfig;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiBtsProtocol;

import standin.ApiServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * One stand-in API server for the test run, on 127.0.0.1, with the app's main host and the
 * third-party exchanges' hosts pointed at it.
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
     * Runs the main looper until the condition holds: background requests end on it.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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
}
