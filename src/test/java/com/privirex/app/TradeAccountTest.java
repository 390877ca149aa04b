package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.fragment.OrderListFragment;
import com.privirex.app.fragment.TabContainerFragment;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.thirdparty.WebviewBindAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * A third-party exchange account bound from a market's detail screen, then traded on.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void startApp() {
        server = StandIn.server();
        // Built directly rather than through startMain(); it only launches the detail screens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void unbind() {
        MarketRegistry.clearAllCaches();
    }

    /**
     * The market's detail screen as the price list of the main screen opens it.
     */
    static PriceDetailActivity openDetail(MainActivity main, String marketId) {
        // launch() starts the screen from main; next() takes that intent and builds the activity,
        // so its extras carry the market id.
        PriceDetailActivity.launch(main, marketId);
        return next(main, PriceDetailActivity.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * "name price" of a row of the order book; -1 is the last row.
     */
    static String depthRow(View page, int listId, int index) {
        ListView list = (ListView) page.findViewById(listId);
        // A negative index counts from the end: with 5 rows, -1 gives 5 + -1 = 4, the last row. A
        // null convertView makes a fresh row, so rows off screen can be read too.
        View row = list.getAdapter().getView(index < 0 ? list.getAdapter().getCount() + index : index, null, list);
        return text(row, R.id.name) + " " + text(row, R.id.price);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and point (1, 1) register as a tap inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Types on the trade page's own keypad, as its fields take no system keyboard.
     */
    private static void key(View page, EditText field, String digits) {
        // The tap and the focus make the page's keypad write into this field.
        touch(field);
        field.requestFocus();
        for (char c : digits.toCharArray()) {
            // '.' maps to R.id.dot, and a digit d to the id named "num" + d in the app's package.
            // So "4100" presses num4, num1, num0, num0.
            int id = c == '.' ? R.id.dot : page.getResources().getIdentifier("num" + c, "id", page.getContext().getPackageName());
            page.findViewById(id).performClick();
        }
    }

    private static Dialog waitForDialog(final Dialog before) throws Exception {
        StandIn.waitUntil("a dialog shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Excluding before lets a caller wait for the dialog that follows one still
                // showing, as after the cancel confirmation.
                return d != null && d != before && d.isShowing() && d instanceof AlertDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void bterAccountIsBoundByKeysThenBoughtOnAndTheOrderCancelled() throws Exception {
        // Market 7 is not bound yet, so its detail screen offers the bind button.
        PriceDetailActivity detail = openDetail(main, "7");
        detail.findViewById(R.id.bind).performClick();
        final InputKeyBindActivity keys = next(detail, InputKeyBindActivity.class);

        // A wrong secret: the stand-in refuses the signature, and the screen says so.
        ((EditText) keys.findViewById(R.id.access_key)).setText("bter-sample-access");
        ((EditText) keys.findViewById(R.id.secret_key)).setText("not-the-secret");
        keys.findViewById(R.id.bind).performClick();
        // With null, any showing AlertDialog counts.
        Dialog refused = waitForDialog(null);
        assertEquals(keys.getString(R.string.msg_get_account_info_fail_maybe_key_error), message(refused));
        ok(refused);
        // Accepting the error closes the key screen and leaves the market unbound; next() below
        // takes the new key screen it started.
        assertTrue(keys.isFinishing());
        assertFalse(MarketRegistry.getMarket("7").isBound());

        // Again: the access key typed, the secret scanned, the help page one tap away.
        final InputKeyBindActivity again = next(keys, InputKeyBindActivity.class);
        again.findViewById(R.id.whats_this).performClick();
        Intent help = shadowOf(again).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "help/bind_trade_account/7", help.getStringExtra("url"));
        ((EditText) again.findViewById(R.id.access_key)).setText("bter-sample-access");
        again.findViewById(R.id.scan_secret_key).performClick();
        Intent scan = shadowOf(again).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // A scan result is made up by hand: qr_code holds the secret, and param1 is copied back
        // from the scan intent as the screen sent it.
        Intent scanned = new Intent().putExtra("qr_code", "bter-sample-secret").putExtra("param1", scan.getIntExtra("param1", 0));
        // Delivers the result to the screen with the request code it used for the scan.
        shadowOf(again).receiveResult(scan, Activity.RESULT_OK, scanned);
        assertEquals("bter-sample-secret", ((EditText) again.findViewById(R.id.secret_key)).getText().toString());
        again.findViewById(R.id.bind).performClick();
        StandIn.waitUntil("the keys are accepted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // Once the keys are accepted, the app goes on to LockSetupActivity.
        assertEquals(LockSetupActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Bound, the detail screen is the trade screen: balances from the stand-in.
        PriceDetailActivity trade = openDetail(main, "7");
        final TabContainerFragment tabs = (TabContainerFragment) trade.getSupportFragmentManager().findFragmentById(R.id.container);
        final View buyPage = tabs.getFragment(0).getView();
        StandIn.waitUntil("the balances show", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(buyPage, R.id.cny_available).startsWith("20");
            }
        });
        assertEquals("20000.00", text(buyPage, R.id.cny_available));
        // The buy list's first row is the best bid; the sell list's last row (-1) is the best ask.
        assertEquals("Bid1 4199.00", depthRow(buyPage, R.id.buy_list, 0));
        assertEquals("Ask1 4201.00", depthRow(buyPage, R.id.sell_list, -1));

        // A limit buy below the book's asks rests as an open order.
        key(buyPage, (EditText) buyPage.findViewById(R.id.price), "4100");
        key(buyPage, (EditText) buyPage.findViewById(R.id.amount), "0.5");
        buyPage.findViewById(R.id.btn_trade).performClick();
        Dialog placed = waitForDialog(null);
        assertEquals(trade.getString(R.string.msg_trade_success), message(placed));
        placed.dismiss();

        // Tab 2 holds the open orders.
        tabs.selectPage(2);
        final OrderListFragment orders = (OrderListFragment) tabs.getFragment(2);
        final ListView list = (ListView) orders.getView().findViewById(R.id.order_list);
        StandIn.waitUntil("the order is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4100.00", text(row, R.id.order_price));
        // The price shows with two decimals and the amount with four.
        assertEquals("0.5000", text(row, R.id.order_amount));
        row.findViewById(R.id.cancel_order).performClick();
        // The cancel confirmation shows at once, so it is taken without waiting.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ok(confirm);
        // Waits for the dialog that follows the confirmation, not the confirmation itself.
        Dialog cancelled = waitForDialog(confirm);
        assertEquals(trade.getString(R.string.msg_cancel_order_success), message(cancelled));
        StandIn.waitUntil("the order is gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void btcchinaAccountIsBoundThroughItsLoginPageAndItsAccountLoaded() throws Exception {
        // Market 0 has no key form; its bind button opens a web login.
        PriceDetailActivity detail = openDetail(main, "0");
        detail.findViewById(R.id.bind).performClick();
        final WebviewBindAccountActivity login = next(detail, WebviewBindAccountActivity.class);
        WebView webView = (WebView) login.findViewById(R.id.WebView);
        // The web view fetches nothing here, so the test takes the URL it was asked to load and
        // calls the page callbacks itself.
        String page = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);

        // What the web view shows and sends: the provider's login form, filled in and submitted.
        assertTrue(http(page, null).contains("scope_ptk_access"));
        Uri authorize = Uri.parse(page);
        // The form carries the login, both scope boxes and the four query parameters of the
        // authorize URL, URL-encoded.
        StringBuilder form = new StringBuilder("username=sampletrader&password=sample-password"
                + "&scope_ptk_access=on&scope_ptk_secret=on&authorize=Authorize");
        for (String name : new String[]{"client_id", "redirect_uri", "scope", "response_type"}) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(authorize.getQueryParameter(name), "UTF-8"));
        }
        String callback = http(page.substring(0, page.indexOf('?')), form.toString());
        // The redirect target must carry a code parameter.
        assertTrue(callback, callback.startsWith("http://www.baidu.com/?code="));
        // Hands the redirect to the client as the web view would when it follows it; the client
        // then exchanges the code and closes the screen.
        client.onPageStarted(webView, callback, null);
        StandIn.waitUntil("the code is exchanged and the screen closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The bound account's name is stored in the preferences under market id "0".
        assertEquals("sampletrader", AppPreferences.getInstance().getTradeMarketAccount("0"));

        // The bound account's balances, read with the key pair that the login handed over.
        PriceDetailActivity trade = openDetail(main, "0");
        TabContainerFragment tabs = (TabContainerFragment) trade.getSupportFragmentManager().findFragmentById(R.id.container);
        final View buyPage = tabs.getFragment(0).getView();
        StandIn.waitUntil("the balances show", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(buyPage, R.id.cny_available).startsWith("15");
            }
        });
        assertEquals("2.0000", text(buyPage, R.id.btc_available));
        assertEquals("Bid1 4198.00", depthRow(buyPage, R.id.buy_list, 0));
        assertEquals("Ask1 4202.00", depthRow(buyPage, R.id.sell_list, -1));
    }

    /**
     * GETs the page, or POSTs the form to it; a redirect gives its target.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 returns its target instead of the page it points
        // to.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body makes the request a POST; getResponseCode then sends it and reads
            // the status.
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        if (connection.getResponseCode() == 302) {
            return connection.getHeaderField("Location");
        }
        // With \A as the delimiter, the Scanner returns the whole body as one token.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
