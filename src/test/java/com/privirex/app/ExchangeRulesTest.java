/*
 * Tests the exchange rules through ExchangeTest's helpers and the ApiServer's exchange area: the
 * buy form's conversion between amount and total and its refusals, the status text and action
 * group shown for each order phase, the refusal of an order whose signed reply was altered, and
 * the screens a user without a bound phone or payment method is sent to. Choreographer frames are
 * paused before each test, so frame callbacks run only as the test advances time. Answers are
 * awaited with StandIn.waitUntil, waitForText and waitForToast.
 */
package com.privirex.app;

import static com.privirex.app.ExchangeTest.alice;
import static com.privirex.app.ExchangeTest.bob;
import static com.privirex.app.ExchangeTest.confirm;
import static com.privirex.app.ExchangeTest.exchangeTab;
import static com.privirex.app.ExchangeTest.open;
import static com.privirex.app.ExchangeTest.openOrder;
import static com.privirex.app.ExchangeTest.orderDetail;
import static com.privirex.app.ExchangeTest.readyToTrade;
import static com.privirex.app.ExchangeTest.started;
import static com.privirex.app.ExchangeTest.text;
import static com.privirex.app.ExchangeTest.waitForText;
import static com.privirex.app.ExchangeTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.ExchangeMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import standin.ApiServer;
import standin.ExchangeArea;

/**
 * The rules under the exchange screens: the buy form and its refusals, the order's phases and
 * status texts, the check of an order's signed data, and the codes that send the user elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest {

    @Before
    public void framesComeWithTime() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void buyFormConvertsAmountAndTotalAndRefusesOverLimitEmptyAndZero() throws Exception {
        readyToTrade();
        StandIn.signInByPhone();
        ExchangeFragment tab = exchangeTab("CNY");
        // Page 0 of the currency tab is the buy page.
        ExchangeMainFragment buy = (ExchangeMainFragment) tab.getFragment(0);
        final View page = buy.getView();
        waitForText("the best seller is shown", page, R.id.trader_name, "Alice");

        // The trader's own page: amount and total follow each other at the trader's price.
        page.findViewById(R.id.best_trader_layout).performClick();
        ExchangeTraderDetailActivity trader = open(ExchangeTraderDetailActivity.class,
                started(buy.getActivity(), ExchangeTraderDetailActivity.class));
        View form = trader.getWindow().getDecorView();
        waitForText("the price is shown", form, R.id.price, "4242.51");
        // The form follows the typing once the trader's currency is in.
        waitForText("the currency is shown", form, R.id.price_unit_text, "CNY");
        assertEquals("100 - 20000", text(form, R.id.limit));
        EditText amount = (EditText) form.findViewById(R.id.amount);
        EditText total = (EditText) form.findViewById(R.id.total);
        amount.setText("0.5");
        // Total follows amount at the trader's price: 0.5 × 4242.51 = 2121.255, shown to two
        // places as 2121.25.
        assertEquals("2121.25", total.getText().toString());
        total.requestFocus();
        // With focus on total the conversion runs the other way: 1000 / 4242.51 is about 0.23571,
        // shown to four places as 0.2357.
        total.setText("1000");
        assertEquals("0.2357", amount.getText().toString());

        // Focus returns to amount so that it drives the total again.
        amount.requestFocus();
        amount.setText("2");
        // Two coins come to 8485.02 CNY, over the user's 5000 CNY buy limit, so after confirming
        // the user is sent to raise the limit for CNY.
        form.findViewById(R.id.submit).performClick();
        confirm();
        assertEquals("CNY", started(trader, ImproveLimitationActivity.class).getStringExtra("PARAM_ID"));

        amount.setText("");
        form.findViewById(R.id.submit).performClick();
        // An empty amount is refused with a local toast.
        assertEquals(trader.getString(R.string.msg_amount_can_not_none), ShadowToast.getTextOfLatestToast());
        StandIn.idle();

        int orders = StandIn.server().exchange.orders().size();
        amount.setText("0");
        form.findViewById(R.id.submit).performClick();
        waitForToast("Please enter an amount greater than zero");
        // The zero-amount refusal arrives as a toast that has to be waited for, and the unchanged
        // order count shows no order was placed.
        assertEquals(orders, StandIn.server().exchange.orders().size());

        // Over Bob's buy limit of 5000 CNY the quick page shows the limit, which offers to raise it.
        ((EditText) page.findViewById(R.id.amount)).setText("1.5");
        page.findViewById(R.id.submit).performClick();
        StandIn.waitUntil("the limit is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.exceed_limit_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("The total exceeds your buy limit of 5000 CNY per order", text(page, R.id.exceed_limit_text));
        page.findViewById(R.id.customer_service).performClick();
        assertEquals("CNY", started(buy.getActivity(), ImproveLimitationActivity.class).getStringExtra("PARAM_ID"));
    }

    @Test
    public void orderDetailShowsEachPhaseWithItsStatusTextAndActions() throws Exception {
        ApiServer server = readyToTrade();
        StandIn.signInByPhone();
        exchangeTab("CNY");
        // Bob buys from Alice's sell offer (11) and sells to her buy offer (13).
        Object[][] cases = {
                {ExchangeArea.UNPAID, "11", "Waiting for payment", R.id.buyer_unpaid_group},
                {ExchangeArea.UNPAID, "13", "Waiting for payment", R.id.seller_unpaid_group},
                {ExchangeArea.UNRELEASED, "11", "Paid", R.id.buyer_unreleased_group},
                {ExchangeArea.UNRELEASED, "13", "Paid", R.id.seller_unreleased_group},
                {ExchangeArea.FINISHED, "11", "Completed", R.id.finished_group},
                {ExchangeArea.ARBITRATING, "13", "In arbitration", R.id.arbitrating_group},
                {ExchangeArea.CANCELLED, "11", "Cancelled", 0},
        };
        // Every group other than the case's own must be INVISIBLE; the cancelled case, with 0,
        // expects all of them hidden.
        int[] groups = {R.id.buyer_unpaid_group, R.id.seller_unpaid_group, R.id.buyer_unreleased_group,
                R.id.seller_unreleased_group, R.id.finished_group, R.id.arbitrating_group};
        for (Object[] c : cases) {
            ExchangeArea.Order order = server.exchange.placeOrder(bob(), server.exchange.strategy((String) c[1]),
                    new BigDecimal("0.05"));
            order.phase = (Integer) c[0];
            // The status is indexed by phase: phases 0 and 1 both give 0, phase 2 gives 1, and so
            // up to phase 5 giving 4.
            order.status = new int[]{0, 0, 1, 2, 3, 4}[order.phase];
            // Each case places a new order and opens a fresh detail screen for it.
            View detail = orderDetail(order.id).getWindow().getDecorView();
            assertEquals(c[2], text(detail, R.id.status));
            for (int group : groups) {
                // The message names the status text and offer id, so a failure shows which case it
                // was.
                assertEquals(c[2] + " " + c[1], group == (Integer) c[3] ? View.VISIBLE : View.INVISIBLE,
                        detail.findViewById(group).getVisibility());
            }
        }
    }

    @Test
    public void orderDetailWithTamperedSignedDataIsRefused() throws Exception {
        ApiServer server = readyToTrade();
        ExchangeArea.Order order = openOrder(server);
        StandIn.signInByPhone();
        // Only the next signed reply is altered, so the first detail screen receives it and the
        // second one a reply that checks out.
        server.exchange.tamperNextSignedReply();
        final ExchangeOrderDetailActivity tampered = org.robolectric.Robolectric.buildActivity(ExchangeOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeOrderDetailActivity.class).putExtra("id", order.id)).setup().get();
        StandIn.waitUntil("the order is refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.endsWith("signed data verify fail");
            }
        });
        // The refused order leaves the total empty.
        assertEquals("", text(tampered.getWindow().getDecorView(), R.id.total));

        View detail = orderDetail(order.id).getWindow().getDecorView();
        // The accepted screen's total ends with the order total without trailing zeros, so 12.50
        // would read 12.5.
        assertTrue(text(detail, R.id.total).endsWith(order.total.stripTrailingZeros().toPlainString()));
    }

    @Test
    public void quickPagesSendAUserWithoutPhoneOrPaymentMethodToSetThemUp() throws Exception {
        readyToTrade();
        // Alice has no phone bound: her buy asks her to bind one.
        StandIn.signIn();
        ExchangeFragment tab = exchangeTab("CNY");
        final ExchangeMainFragment buy = (ExchangeMainFragment) tab.getFragment(0);
        waitForText("a seller is shown", buy.getView(), R.id.trader_name, "Bob");
        ((EditText) buy.getView().findViewById(R.id.amount)).setText("0.2");
        buy.getView().findViewById(R.id.submit).performClick();
        // The binding screen is started for a result; peek leaves it in the queue for the
        // assertion below to take.
        StandIn.waitUntil("the phone binding opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(buy.getActivity()).peekNextStartedActivityForResult() != null;
            }
        });
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(buy.getActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Bob has no USD payment method: his sell asks him to add one.
        StandIn.signInByPhone();
        tab = exchangeTab("USD");
        // Page 1 is the sell page, and idling lets the page change settle before its fragment is
        // read.
        tab.selectPage(1);
        StandIn.idle();
        ExchangeMainFragment sell = (ExchangeMainFragment) tab.getFragment(1);
        waitForText("a buyer is shown", sell.getView(), R.id.trader_name, "Alice");
        ((EditText) sell.getView().findViewById(R.id.amount)).setText("0.1");
        sell.getView().findViewById(R.id.submit).performClick();
        confirm();
        started(sell.getActivity(), ExchangePaymentSettingActivity.class);
        // alice() still has no phone, so the binding screen was only opened, never completed.
        assertTrue(alice().phone == null || alice().phone.isEmpty());
    }
}
