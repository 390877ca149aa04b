/*
 * Drives the app's screens under Robolectric against an in-process ApiServer and checks the
 * exchange's gatekeeping and form validation. Each test seeds data, either through
 * ExchangeTest.readyToTrade or with a new account. It then signs in, as Alice by e-mail or Bob by
 * phone in the seeded tests, opens an activity with an Intent and clicks its views. Finally it
 * asserts both on the shown texts and toasts and on the server's records. Static helpers find
 * Alice's seeded negotiable sell requirement, open its detail screen, and read the purpose
 * recorded for the last customer-service conversation. A test that changes seeded records puts
 * them back in a finally block.
 */
package com.privirex.app;

import static com.privirex.app.ExchangeSettingsTest.typeSecurityPassword;
import static com.privirex.app.ExchangeTest.alice;
import static com.privirex.app.ExchangeTest.bob;
import static com.privirex.app.ExchangeTest.confirm;
import static com.privirex.app.ExchangeTest.exchangeTab;
import static com.privirex.app.ExchangeTest.open;
import static com.privirex.app.ExchangeTest.started;
import static com.privirex.app.ExchangeTest.text;
import static com.privirex.app.ExchangeTest.waitForText;
import static com.privirex.app.ExchangeTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.TraderSettingsFragment;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AccountArea;
import standin.ApiServer;
import standin.ExchangeArea;
import standin.ExchangeSettingsArea;

/**
 * The rules behind the exchange's negotiation and settings: who may publish or trade against a
 * requirement, and the checks of the requirement, payment-method and strategy forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSettingsRulesTest {

    /**
     * Pausing the Choreographer holds frame callbacks until the main looper's clock moves, so
     * screens lay out and draw only while a test idles or waits, the same way in every test.
     */
    @Before
    public void framesComeWithTime() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The seed's requirement: Alice sells for CNY at a negotiable price.
     */
    static ExchangeSettingsArea.Requirement alicesRequirement(ApiServer server) {
        // Returns the first requirement owned by Alice that sells at price type 1. The owner is
        // compared by reference, so it must be the same Account object that alice() returns. With
        // no match the test fails with an AssertionError rather than getting null.
        for (ExchangeSettingsArea.Requirement r : server.exchangeSettings.requirements()) {
            if (r.owner == alice() && r.buysell == ExchangeArea.SELL && r.priceType == 1) {
                return r;
            }
        }
        throw new AssertionError("no seed requirement of Alice");
    }

    /**
     * The id arrives as a String and is parsed to the int extra the screen reads, so a non-numeric
     * id throws NumberFormatException. The wait for the creator row naming Alice with her id means
     * this helper suits only Alice's requirements, though it also works in Bob's session because
     * the creator stays Alice.
     */
    static ExchangeRequirementDetailActivity requirementDetail(String id) throws Exception {
        ExchangeRequirementDetailActivity detail = open(ExchangeRequirementDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeRequirementDetailActivity.class).putExtra("id", Integer.parseInt(id)));
        waitForText("the requirement is shown", detail.getWindow().getDecorView(), R.id.creator, "Alice (" + alice().id + ")");
        return detail;
    }

    /**
     * The customer-service page opened from the screen, and the purpose the stand-in got.
     */
    static String customerServicePurpose(Activity from) throws Exception {
        // started yields the WebViewActivity intent the screen launched. The purpose is then the
        // second element of the server's last recorded conversation, so it reflects the click just
        // made, and an empty record list throws IndexOutOfBoundsException.
        started(from, WebViewActivity.class);
        List<String[]> conversations = StandIn.server().more.conversations();
        return conversations.get(conversations.size() - 1)[1];
    }

    @Test
    public void publishingTakesVerificationOrACertifiedTraderElseCustomerServiceHelps() throws Exception {
        // Bob, signed in by phone, tries to publish from the create button of page 2 by choosing
        // sell in the dialog. He is led to customer service with purpose "8", and the unchanged
        // requirement count shows nothing was added.
        ApiServer server = ExchangeTest.readyToTrade();
        int before = server.exchangeSettings.requirements().size();
        StandIn.signInByPhone();
        ExchangeFragment tab = exchangeTab("CNY");
        tab.getFragment(2).getView().findViewById(R.id.create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sell_btn).performClick();
        assertEquals("8", customerServicePurpose(tab.getActivity()));
        assertEquals(before, server.exchangeSettings.requirements().size());
    }

    @Test
    public void theRequirementFormChecksItsFieldsAndTheStandInTheLeastTotal() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        ExchangeSettingsArea.Requirement requirement = alicesRequirement(server);
        // Minutes left before expiry, cut to whole minutes from the seconds-based expireTime
        // before the form opens. For example, 7265 seconds left gives 121. The last assertion
        // allows a difference of one because a minute boundary may pass during the test.
        long remainingMinutes = (requirement.expireTime - System.currentTimeMillis() / 1000) / 60;
        StandIn.signIn();
        ExchangeRequirementDetailActivity detail = requirementDetail(requirement.id);
        detail.findViewById(R.id.modify).performClick();
        final ReleaseRequirementActivity form = open(ReleaseRequirementActivity.class, started(detail, ReleaseRequirementActivity.class));
        EditText price = (EditText) form.findViewById(R.id.price_edit);
        EditText limit = (EditText) form.findViewById(R.id.limit_edit);
        // The limit field starts from the requirement's own min of 500, not blank.
        assertEquals("500", limit.getText().toString());

        // A blank price is refused on the screen before any other field is looked at.
        price.setText("");
        form.findViewById(R.id.submit).performClick();
        waitForToast(form.getString(R.string.msg_price_can_not_none));
        price.setText("4280");
        limit.setText("50");
        form.findViewById(R.id.submit).performClick();
        // The toast text is a literal, not a string resource, and min still being 500 shows the
        // limit of 50 was not stored.
        waitForToast("The least total of a trade is 100 CNY");
        assertEquals(new BigDecimal("500"), requirement.min);

        limit.setText("600");
        form.findViewById(R.id.submit).performClick();
        // Waiting until the form is finishing orders the record checks below after the submit has
        // been answered.
        StandIn.waitUntil("the requirement is modified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals(new BigDecimal("4280"), requirement.price);
        assertEquals(new BigDecimal("600"), requirement.min);
        assertEquals("the negotiable price stays negotiable", 1, requirement.priceType);
        // The validity that the wheels show is sent again.
        assertEquals(remainingMinutes, (requirement.expireTime - System.currentTimeMillis() / 1000) / 60, 1);
    }

    @Test
    public void aPermittedCustomerBuysAtTheGrantedPriceUntilThePermissionIsRemoved() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        ExchangeSettingsArea.Requirement requirement = alicesRequirement(server);
        // Kept so the finally block can restore the seed's available amount after Bob's order
        // reduces it.
        BigDecimal available = requirement.available;

        // Alice permits Bob, who has chatted with her, at 4250 CNY.
        StandIn.signIn();
        ExchangeRequirementDetailActivity detail = requirementDetail(requirement.id);
        detail.findViewById(R.id.add_customer).performClick();
        ExchangeRequirementAddPermissionActivity permission = open(ExchangeRequirementAddPermissionActivity.class,
                started(detail, ExchangeRequirementAddPermissionActivity.class));
        ListView customers = (ListView) permission.findViewById(R.id.custom_list);
        assertEquals("Bob", text(customers.getAdapter().getView(0, null, customers), R.id.name));
        // Picking the first row selects Bob. The granted price then takes a confirmation dialog
        // and the security password before the server stores it.
        shadowOf(customers).performItemClick(0);
        ((EditText) permission.findViewById(R.id.price_edit)).setText("4250");
        permission.findViewById(R.id.submit).performClick();
        confirm();
        typeSecurityPassword(permission);
        waitForToast(permission.getString(R.string.msg_success));
        assertEquals(new BigDecimal("4250"), requirement.customer(bob()).price);

        // Bob sees his price and buys 0.2 BTC at it.
        StandIn.signInByPhone();
        // In Bob's session the same detail screen shows his granted price rather than the
        // requirement's own, and it shows the customer trading layout.
        detail = requirementDetail(requirement.id);
        assertEquals("4250 CNY", text(detail.getWindow().getDecorView(), R.id.price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.customer_layout).getVisibility());
        ((EditText) detail.findViewById(R.id.trade_amount)).setText("0.2");
        detail.findViewById(R.id.trade).performClick();
        // 0.2 BTC at 4250 CNY gives the order total of 850.00. The order screen's id extra is used
        // to find that order on the server.
        Intent order = started(detail, ExchangeOrderDetailActivity.class);
        ExchangeArea.Order placed = server.exchange.order(order.getStringExtra("id"));
        // Everything after placing the order sits in try, so the finally block cancels the order
        // and restores the available amount even when an assertion fails.
        try {
            assertEquals(alice(), placed.seller);
            assertEquals(new BigDecimal("850.00"), placed.total);
            assertEquals(available.subtract(placed.total), requirement.available);

            // Alice removes the permission from her requirement's customer list.
            StandIn.signIn();
            detail = requirementDetail(requirement.id);
            // Alice's own detail screen lists her granted customers. Clicking Bob's row and
            // confirming removes him, and the wait lets the list reload empty before the record is
            // checked.
            final ListView granted = (ListView) detail.findViewById(R.id.customers);
            shadowOf(granted).performItemClick(0);
            confirm();
            StandIn.waitUntil("the customer is removed", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return granted.getAdapter().getCount() == 0;
                }
            });
            assertNull(requirement.customer(bob()));
        } finally {
            placed.phase = ExchangeArea.CANCELLED;
            requirement.available = available;
        }
    }

    @Test
    public void thePaymentEditorRefusesABlankTitleOrDetailsOnTheScreen() throws Exception {
        ExchangeTest.readyToTrade();
        StandIn.signIn();
        ExchangePaymentEditorActivity editor = open(ExchangePaymentEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangePaymentEditorActivity.class).putExtra("currency_code", "USD"));
        // With both fields blank, the first submit reports the title, so the title is checked
        // before the details. Both checks stop the submit before any screen is started.
        editor.findViewById(R.id.submit).performClick();
        waitForToast(editor.getString(R.string.msg_title_can_not_null));
        ((EditText) editor.findViewById(R.id.title)).setText("Bank transfer");
        editor.findViewById(R.id.submit).performClick();
        waitForToast(editor.getString(R.string.msg_detail_can_not_null));
        assertNull("no security password is asked", shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void theStrategyEditorWantsTheMaximumAboveTheMinimum() throws Exception {
        ExchangeTest.readyToTrade();
        StandIn.signInByPhone();
        // The editor opens for a buy strategy by its TradeType code. Choosing position 1 of the
        // currency spinner loads that currency's references, which are waited for until the
        // selection names Sample Exchange B.
        final ExchangeTraderCurrencyStrategyEditorActivity editor = open(ExchangeTraderCurrencyStrategyEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeTraderCurrencyStrategyEditorActivity.class)
                        .putExtra("trade_type", TradeType.BUY.getCode()));
        ((Spinner) editor.findViewById(R.id.currency_select)).setSelection(1);
        StandIn.waitUntil("the USD references are offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner references = (Spinner) editor.findViewById(R.id.reference_select);
                return references.getCount() > 0 && references.getSelectedItem().toString().startsWith("Sample Exchange B");
            }
        });
        ((EditText) editor.findViewById(R.id.float_ratio)).setText("5");
        ((EditText) editor.findViewById(R.id.min)).setText("300");
        ((EditText) editor.findViewById(R.id.max)).setText("300");
        // A minimum and maximum both of 300 are refused, because the maximum must be strictly
        // greater.
        editor.findViewById(R.id.submit).performClick();
        waitForToast(editor.getString(R.string.msg_max_must_greater_than_min));
        assertNull("no security password is asked", shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aUserWhoIsNoTraderIsLedToCustomerServiceToApply() throws Exception {
        ApiServer server = StandIn.server();
        // Carol is a new account with no trader role. Her security password is stored signed with
        // SignUtil's default key before she signs in by e-mail.
        AccountArea.Account carol = StandIn.newAccount("Carol", "carol.trader@example.com", "carol-pass-1");
        server.accounts.setSecurityPassword(carol, SignUtil.signWithDefaultKey("135790"));
        StandIn.signIn("carol.trader@example.com", "carol-pass-1");
        ExchangeTraderSettingsActivity screen = open(ExchangeTraderSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeTraderSettingsActivity.class));
        // Idling lets TraderSettingsFragment and its pages attach before page 0's view is read.
        StandIn.idle();
        TraderSettingsFragment pages = (TraderSettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        View page = pages.getFragment(0).getView();
        waitForText("the tip is shown", page, R.id.tip, "You are not a trader yet. Apply through customer service to offer your own prices.");
        // INVISIBLE keeps the trader layout's space while hiding its fields. The customer-service
        // button then opens a conversation with purpose "3".
        assertEquals(View.INVISIBLE, page.findViewById(R.id.trader_layout).getVisibility());
        page.findViewById(R.id.customer_service).performClick();
        assertEquals("3", customerServicePurpose(screen));
    }
}
