/*
 * Drives the person-to-person exchange through its Robolectric screens against the ApiServer that
 * StandIn.server() gives. Each test seeds accounts and orders on the server directly, signs in as
 * Bob by phone or Alice by email, then clicks through tabs, dialogs, keypads and detail screens.
 * The helpers poll with StandIn.waitUntil for screen or server conditions. They open each started
 * activity by hand with Robolectric.buildActivity, because the shadows only record the start.
 * Tests check both the shown text and the server's order phase, total and balances; the
 * Choreographer pause in @Before is what lets idling end.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.ExchangeMainFragment;
import com.privirex.app.fragment.ExchangeOrderTabsFragment;
import com.privirex.app.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.ApiServer;
import standin.ExchangeArea;

/**
 * The person-to-person exchange from its screens: Bob (phone account) buys from Alice, the seller
 * trader of the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * The plain digits typed on the keypad; readyToTrade stores them signed, so the two must stay
     * in step. Every character must be a digit, because enterSecurityPassword picks the key as
     * digit - '0'.
     */
    private static final String SECURITY_PASSWORD = "135790";

    /**
     * The screens show Iconify's spinning icons, which ask for a new frame in every frame; with
     * Choreographer running, Robolectric runs such frames back to back and an idle never ends. Paused,
     * a frame comes with each step of time that StandIn.idle lets pass.
     */
    @Before
    public void framesComeWithTime() {
        ShadowChoreographer.setPaused(true);
    }

    static AccountArea.Account bob() {
        // Bob's account is keyed by "86" put in front of StandIn.PHONE, the number signInByPhone
        // uses.
        return StandIn.server().accounts.find("86" + StandIn.PHONE);
    }

    static AccountArea.Account alice() {
        return StandIn.server().accounts.find(StandIn.EMAIL);
    }

    /**
     * Both seed users have a security password and have signed the user agreement.
     */
    static ApiServer readyToTrade() {
        ApiServer server = StandIn.server();
        for (AccountArea.Account user : new AccountArea.Account[]{alice(), bob()}) {
            // The server gets the signed form from SignUtil.signWithDefaultKey, not the plain
            // digits.
            server.accounts.setSecurityPassword(user, SignUtil.signWithDefaultKey(SECURITY_PASSWORD));
            // Tests that need the agreement flow, like the quick buy, unset this again for Bob
            // after this call.
            server.exchange.setLicenseSigned(user, true);
        }
        return server;
    }

    /**
     * An open (confirmed, unpaid) order of 0.2 BTC that Bob buys from Alice.
     */
    static ExchangeArea.Order openOrder(ApiServer server) {
        // Bob buys 0.2 against strategy "11". The returned Order is the object the server holds,
        // so tests read its phase after UI steps, and some set its phase directly to skip ahead.
        return server.exchange.placeOrder(bob(), server.exchange.strategy("11"), new BigDecimal("0.2"));
    }

    /**
     * MainActivity on the Exchange tab with the toolbar currency set to the code.
     */
    static ExchangeFragment exchangeTab(String currencyCode) throws Exception {
        final MainActivity main = StandIn.startMain().get();
        // Order states are named from the wordbook that the start fetches.
        StandIn.waitUntil("the wordbook is fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.server().wordbookVersion().equals(UserManager.getInstance().getWordbookGlobalVersion());
            }
        });
        // The Exchange tab is reached by clicking the bottom button, as a user would, not by
        // adding the fragment.
        main.findViewById(R.id.exchange).performClick();
        final ExchangeFragment tab = ExchangeFragment.getInstance();
        StandIn.waitUntil("the Exchange tab is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ExchangeFragment.getInstance() may still hold the fragment of an earlier
                // MainActivity when a test calls this twice. Checking getActivity() == main keeps
                // the wait from passing on that stale one.
                return tab.isResumed() && tab.getActivity() == main;
            }
        });
        Spinner currencies = tab.priceUnitSpinner;
        // Selects the spinner entry whose Currency code matches. With no match the selection stays
        // as it was, and the loop does not stop early, so the last match would win.
        for (int i = 0; i < currencies.getCount(); i++) {
            if (((Currency) currencies.getItemAtPosition(i)).getCurrencyCode().equals(currencyCode)) {
                currencies.setSelection(i);
            }
        }
        // Lets the selection's listener run and the page reload in the chosen currency before
        // callers read prices.
        StandIn.idle();
        return tab;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails here with both class names if the intent targets another screen, instead of
        // building the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume so its views exist at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The screen's next started activity, once it is of the class.
     */
    static Intent started(final Activity from, final Class<?> screen) throws Exception {
        StandIn.waitUntil(screen.getSimpleName() + " is started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks, so a non-matching intent at the head of the queue keeps the wait
                // false until it times out. Callers must consume earlier starts first.
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && screen.getName().equals(next.getComponent().getClassName());
            }
        });
        // Consumes the intent, so a later call sees the next start, not this one.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Waits for the latest dialog to be an alert and presses its positive button.
     */
    static void confirm() throws Exception {
        StandIn.waitUntil("a dialog asks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog can return an already dismissed dialog, so isShowing keeps an
                // earlier alert from being clicked again.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button's handler and whatever request it posts before the caller goes on.
        StandIn.idle();
    }

    /**
     * Types the security password on the keypad that the screen opened and hands its result back.
     */
    static void enterSecurityPassword(Activity from) {
        // Consumes the screen's next start-for-result request. open() then asserts it is the
        // keypad.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        SecurityPasswordDialog keypad = open(SecurityPasswordDialog.class, request.intent);
        int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
                R.id.num8, R.id.num9};
        for (char digit : SECURITY_PASSWORD.toCharArray()) {
            // Each character picks its key by offset, e.g. '3' - '0' = 3 gives R.id.num3. The idle
            // after each press lets the keypad handle it before the next one.
            keypad.findViewById(keys[digit - '0']).performClick();
            StandIn.idle();
        }
        // After the last digit the keypad is expected to have finished itself; if not, the
        // password was not taken.
        assertTrue(keypad.isFinishing());
        // Delivers the keypad's result code and intent to the requesting screen, as the system
        // would on return, using the same request intent to match.
        shadowOf(from).receiveResult(request.intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }

    static void waitForText(String what, final View root, final int id, final String expected) throws Exception {
        try {
            StandIn.waitUntil(what, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(text(root, id));
                }
            });
        } catch (AssertionError e) {
            // On timeout the current text is appended, e.g. "the order is paid: Waiting for
            // payment", so a failure shows what was on screen.
            throw new AssertionError(e.getMessage() + ": " + text(root, id), e);
        }
    }

    static void waitForToast(final String expected) throws Exception {
        try {
            StandIn.waitUntil("toast " + expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            // Adds the latest toast's text to the timeout message, which is null if no toast was
            // shown.
            throw new AssertionError(e.getMessage() + ", not " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /**
     * An order's detail screen, as its notice or list opens it, once the order is shown.
     */
    static ExchangeOrderDetailActivity orderDetail(String orderId) throws Exception {
        // Opens the detail directly with the "id" extra, the same key that the quick buy's start
        // carries.
        final ExchangeOrderDetailActivity detail = open(ExchangeOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeOrderDetailActivity.class).putExtra("id", orderId));
        StandIn.waitUntil("the order is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // History rows appear only once the order has loaded, so their presence marks the
                // detail as filled in.
                return ((ViewGroup) detail.findViewById(R.id.history)).getChildCount() > 0;
            }
        });
        return detail;
    }

    // ---- quick buy

    @Test
    public void buyFromTheBestTraderOnTheExchangeTabOpensTheConfirmedOrder() throws Exception {
        ApiServer server = readyToTrade();
        // With Bob's agreement unset, the first submit leads to the agreement dialog instead of
        // the order.
        server.exchange.setLicenseSigned(bob(), false);
        StandIn.signInByPhone();
        ExchangeFragment tab = exchangeTab("CNY");
        ExchangeMainFragment buy = (ExchangeMainFragment) tab.getFragment(0);
        View page = buy.getView();
        // The buy page fills in the best seller after a server fetch, so its name is waited for
        // before prices are read.
        waitForText("the best seller is shown", page, R.id.trader_name, "Alice");
        assertEquals("4242.51", text(page, R.id.trader_price));
        ((EditText) page.findViewById(R.id.amount)).setText("0.1");
        // The total is amount times price, 0.1 × 4242.51 = 424.251, shown to two places as 424.25.
        assertEquals("424.25", text(page, R.id.total));

        // The user agreement comes first; once agreed, the buy is asked again.
        page.findViewById(R.id.submit).performClick();
        // Agrees to the user agreement; the wait below then checks the server recorded it before
        // the buy is asked again.
        confirm();
        StandIn.waitUntil("the agreement is signed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.server().exchange.hasSignedLicense(bob());
            }
        });
        page.findViewById(R.id.submit).performClick();
        StandIn.waitUntil("the order is offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the order offer has R.id.peer, which tells it apart from the agreement
                // alert shown just before.
                return d != null && d.isShowing() && d.findViewById(R.id.peer) != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("0.1", ((TextView) offer.findViewById(R.id.amount)).getText().toString());
        // The peer shows the seller's name followed by the account id in parentheses.
        assertEquals("Alice(" + alice().id + ")", ((TextView) offer.findViewById(R.id.peer)).getText().toString());
        // OK places the order, which the server confirms and the app opens in its detail screen.
        offer.findViewById(R.id.ok).performClick();

        Intent opened = started(buy.getActivity(), ExchangeOrderDetailActivity.class);
        // Looks the order up on the server by the id the app passed on, so the checks below use
        // server state, not screen text.
        ExchangeArea.Order order = server.exchange.order(opened.getStringExtra("id"));
        assertEquals(ExchangeArea.UNPAID, order.phase);
        // The server's total equals the 424.25 the page showed.
        assertEquals(new BigDecimal("424.25"), order.total);
        // started() returns only the intent, so the detail is opened separately from the id.
        View detail = orderDetail(order.id).getWindow().getDecorView();
        assertEquals("Alice", text(detail, R.id.peer_name));
        assertEquals("Waiting for payment", text(detail, R.id.status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyer_unpaid_group).getVisibility());
    }

    // ---- my orders

    /**
     * The rows of the order list page (peer and status of each).
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no convertView, so rows are read without
            // the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Each entry is peer, status and amount joined by spaces, e.g. "Alice Waiting for
            // payment 0.2".
            rows.add(text(row, R.id.peer_name) + " " + text(row, R.id.status) + " " + text(row, R.id.amount));
        }
        return rows;
    }

    /**
     * The list of one page (0 unfinished, 1 closed) of the order list screen, once it is shown.
     */
    static ListView orderList(ExchangeOrderListActivity screen, final int page) throws Exception {
        final ExchangeOrderTabsFragment tabs = (ExchangeOrderTabsFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        StandIn.waitUntil("the order list page is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page fragment and its view may not exist yet when the screen opens, so both
                // are waited for.
                return tabs.getFragment(page) != null && tabs.getFragment(page).getView() != null;
            }
        });
        return (ListView) tabs.getFragment(page).getView().findViewById(R.id.list);
    }

    @Test
    public void buyerPaysAndSellerReleasesAndTheOrderIsFinishedWithTheBalancesMoved() throws Exception {
        ApiServer server = readyToTrade();
        // Placed before sign-in so the order is already there when the list first loads.
        final ExchangeArea.Order order = openOrder(server);
        // Balances are read before the trade so the final checks compare differences, not fixed
        // amounts.
        BigDecimal bobBefore = bob().balances.get("BTC");
        BigDecimal aliceBefore = alice().balances.get("BTC");

        // Bob finds the order under his buy orders and pays it with Alice's bank transfer.
        StandIn.signInByPhone();
        ExchangeFragment tab = exchangeTab("CNY");
        tab.ordersMenuItem.getActionView().performClick();
        // Item 0 of the orders popup is the buy-order list; item 1, used for Alice below, is the
        // sell-order list.
        tab.orderPopup.performItemClick(0);
        ExchangeOrderListActivity list = open(ExchangeOrderListActivity.class, started(tab.getActivity(), ExchangeOrderListActivity.class));
        final ListView unfinished = orderList(list, 0);
        StandIn.waitUntil("the open order is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unfinished.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Alice Waiting for payment 0.2", rows(unfinished).get(0));
        shadowOf(unfinished).performItemClick(0);
        Intent opened = started(list, ExchangeOrderDetailActivity.class);
        assertEquals(order.id, opened.getStringExtra("id"));
        ExchangeOrderDetailActivity buyer = orderDetail(order.id);
        Spinner methods = (Spinner) buyer.findViewById(R.id.payment_methods);
        // Position 1 of the payment methods is Alice's bank transfer, whose details then appear in
        // payment_desc.
        methods.setSelection(1);
        StandIn.idle();
        assertEquals("Sample Bank 6222 0000 0000 0001, Alice", text(buyer.getWindow().getDecorView(), R.id.payment_desc));
        // Marking as paid takes a confirmation, then the security password, then a second
        // confirmation.
        buyer.findViewById(R.id.paid).performClick();
        confirm();
        enterSecurityPassword(buyer);
        confirm();
        waitForText("the order is paid", buyer.getWindow().getDecorView(), R.id.status, "Paid");
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.buyer_unreleased_group).getVisibility());

        // Alice sees it paid and releases the coins.
        StandIn.signIn();
        ExchangeOrderDetailActivity seller = orderDetail(order.id);
        assertEquals(View.VISIBLE, seller.findViewById(R.id.seller_unreleased_group).getVisibility());
        // Release takes one confirmation and the password, with no second dialog, unlike the
        // buyer's pay.
        seller.findViewById(R.id.release).performClick();
        confirm();
        enterSecurityPassword(seller);
        waitForText("the order is completed", seller.getWindow().getDecorView(), R.id.status, "Completed");
        assertEquals(View.VISIBLE, seller.findViewById(R.id.finished_group).getVisibility());
        // The release moves exactly the order's 0.2 BTC from Alice to Bob.
        assertEquals(bobBefore.add(new BigDecimal("0.2")), bob().balances.get("BTC"));
        assertEquals(aliceBefore.subtract(new BigDecimal("0.2")), alice().balances.get("BTC"));

        // In Alice's sell orders it is closed.
        tab = exchangeTab("CNY");
        tab.ordersMenuItem.getActionView().performClick();
        tab.orderPopup.performItemClick(1);
        list = open(ExchangeOrderListActivity.class, started(tab.getActivity(), ExchangeOrderListActivity.class));
        ((ViewGroup) list.findViewById(R.id.buttons)).getChildAt(1).performClick();
        final ListView closed = orderList(list, 1);
        StandIn.waitUntil("the order is listed as closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closed.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Bob Completed 0.2", rows(closed).get(0));
    }

    @Test
    public void buyerCancelsAnOpenOrder() throws Exception {
        ExchangeArea.Order order = openOrder(readyToTrade());
        StandIn.signInByPhone();
        ExchangeOrderDetailActivity detail = orderDetail(order.id);
        detail.findViewById(R.id.cancel).performClick();
        confirm();
        enterSecurityPassword(detail);
        // The view is looked up once and then polled, since the group is hidden, not removed, when
        // the order is cancelled.
        final View unpaid = detail.findViewById(R.id.buyer_unpaid_group);
        StandIn.waitUntil("the order is shown cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unpaid.getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(detail.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // The server changed the phase of the same Order object that openOrder returned.
        assertEquals(ExchangeArea.CANCELLED, order.phase);
    }

    @Test
    public void buyerRatesACompletedOrder() throws Exception {
        ExchangeArea.Order order = openOrder(readyToTrade());
        // Setting the phase directly skips payment and release, giving a finished order to rate.
        order.phase = ExchangeArea.FINISHED;
        StandIn.signInByPhone();
        ExchangeOrderDetailActivity detail = orderDetail(order.id);
        detail.findViewById(R.id.rate).performClick();
        ExchangeRateActivity rate = open(ExchangeRateActivity.class, started(detail, ExchangeRateActivity.class));
        // Lets the rating screen finish its load before its fields are filled in.
        StandIn.idle();
        ((RatingBar) rate.findViewById(R.id.rate)).setRating(4);
        ((EditText) rate.findViewById(R.id.comment)).setText("Smooth trade");
        rate.findViewById(R.id.submit).performClick();
        waitForToast(rate.getString(R.string.msg_success));
        assertTrue(rate.isFinishing());
        // The server keeps the rating as the string "4", not a number.
        assertEquals("4", order.buyerRate);
        assertEquals("Smooth trade", order.buyerComment);

        // Opened again, the screen shows the rating given.
        final ExchangeRateActivity again = open(ExchangeRateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeRateActivity.class).putExtra("order_id", order.id));
        waitForText("the rating is shown", again.getWindow().getDecorView(), R.id.comment, "Smooth trade");
        // Zero delta: the stored "4" must come back as exactly 4 stars.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.rate)).getRating(), 0f);
    }

    @Test
    public void buyerAsksForArbitrationAndWritesInIt() throws Exception {
        ExchangeArea.Order order = openOrder(readyToTrade());
        // UNRELEASED puts the order in the paid, awaiting-release phase from which the buyer can
        // ask for arbitration.
        order.phase = ExchangeArea.UNRELEASED;
        StandIn.signInByPhone();
        ExchangeOrderDetailActivity detail = orderDetail(order.id);
        detail.findViewById(R.id.buyer_arbitrate).performClick();
        confirm();
        ExchangeRequestArbitrationActivity request = open(ExchangeRequestArbitrationActivity.class,
                started(detail, ExchangeRequestArbitrationActivity.class));
        assertEquals("Our staff will look at the order and both sides' messages within one day.", text(request.getWindow().getDecorView(), R.id.tip));
        ((EditText) request.findViewById(R.id.contact)).setText("+86 13800000002");
        request.findViewById(R.id.submit).performClick();
        waitForToast(request.getString(R.string.msg_success));
        // The request changes the phase of the same Order object directly on the server.
        assertEquals(ExchangeArea.ARBITRATING, order.phase);

        // The detail is opened again so it loads the order in its new arbitration phase.
        detail = orderDetail(order.id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.arbitrating_group).getVisibility());
        detail.findViewById(R.id.view_arbitrate).performClick();
        final ExchangeArbitrationDetailActivity arbitration = open(ExchangeArbitrationDetailActivity.class,
                started(detail, ExchangeArbitrationDetailActivity.class));
        waitForText("the arbitration is shown", arbitration.getWindow().getDecorView(), R.id.initiator, "Bob");
        assertEquals("I have paid but the seller does not release", text(arbitration.getWindow().getDecorView(), R.id.reason));
        final ListView messages = (ListView) arbitration.findViewById(R.id.list);
        // The list's count includes header views, so they are subtracted. One message is there
        // before Bob writes.
        assertEquals(1, messages.getAdapter().getCount() - messages.getHeaderViewsCount());
        // List rows also contain R.id.message, so the input field is searched for only inside the
        // send button's parent.
        View inputBar = (View) arbitration.findViewById(R.id.send).getParent();
        ((EditText) inputBar.findViewById(R.id.message)).setText("The receipt is in my bank app.");
        arbitration.findViewById(R.id.send).performClick();
        StandIn.waitUntil("the message is listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getAdapter().getCount() - messages.getHeaderViewsCount() == 2;
            }
        });
        // The newly sent message is the last adapter position.
        View last = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        // Bob's own message is drawn in the row's right-hand part.
        assertEquals("The receipt is in my bank app.", text(last.findViewById(R.id.right), R.id.message));
    }

    // ---- chat

    @Test
    public void chatListOpensAChatWithTheOtherSide() throws Exception {
        // Brings up the server before signing in; this test seeds nothing beyond what it already
        // holds.
        StandIn.server();
        StandIn.signInByPhone();
        ExchangeFragment tab = exchangeTab("CNY");
        tab.chatMenuItem.getActionView().performClick();
        ChatListActivity chats = open(ChatListActivity.class, started(tab.getActivity(), ChatListActivity.class));
        final ListView list = (ListView) chats.findViewById(R.id.list);
        StandIn.waitUntil("the chats are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", text(row, R.id.name));
        // Tapping a chat starts WebViewActivity with the conversation page in the "url" extra.
        shadowOf(list).performItemClick(0);
        Intent page = started(chats, WebViewActivity.class);
        String url = page.getStringExtra("url");
        // The url is a data URI: everything after its first comma is Base64, decoded here as UTF-8
        // HTML.
        String html = new String(android.util.Base64.decode(url.substring(url.indexOf(',') + 1), android.util.Base64.DEFAULT), "UTF-8");
        // The HTML is the failure message, so a mismatch prints the page that was built.
        assertTrue(html, html.contains("Chat with Alice") && html.contains("Yes, any time today."));
    }
}
