/*
 * Walks the exchange's negotiation and settings screens end to end under Robolectric. Each test
 * seeds data with ExchangeTest.readyToTrade, signs in, clicks through activities, and checks both
 * the screens and the ApiServer's records. Shared helpers reach the settings screen through the
 * More tab, load a requirement list page, wait for the payment-method rows, and type the security
 * password once the looper has run; ExchangeSettingsRulesTest imports that last one. Changes pass
 * through the security-password keypad and end on a success toast, which each test waits for
 * before reading the server. Seeded records a test alters, such as a limit or a strategy's enabled
 * flag, are put back in finally blocks.
 */
package com.privirex.app;

import static com.privirex.app.ExchangeTest.alice;
import static com.privirex.app.ExchangeTest.exchangeTab;
import static com.privirex.app.ExchangeTest.open;
import static com.privirex.app.ExchangeTest.started;
import static com.privirex.app.ExchangeTest.text;
import static com.privirex.app.ExchangeTest.waitForText;
import static com.privirex.app.ExchangeTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.privirex.app.fragment.ExchangeFragment;
import com.privirex.app.fragment.ExchangeNegotiationFragment;
import com.privirex.app.fragment.TraderSettingsFragment;
import com.privirex.app.util.HttpManager;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.ApiServer;
import standin.ExchangeArea;
import standin.ExchangeSettingsArea;

/**
 * The exchange's negotiation and settings from their screens: requirements, payment methods,
 * amount limits and trader strategies.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSettingsTest {

    @Before
    public void framesComeWithTime() {
        // Frame callbacks are held until the main looper's clock moves, so screens draw only while
        // the tests idle or wait.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Types the security password on the keypad the screen opened, once the looper has run: the
     * click that opened it holds ButterKnife's clicks back until then.
     */
    static void typeSecurityPassword(Activity from) {
        StandIn.idle();
        ExchangeTest.enterSecurityPassword(from);
    }

    /**
     * The requirement list of the Exchange tab's page (2 buy requests, 3 sell requests), loaded.
     */
    static ListView requirementList(String currencyCode, int page) throws Exception {
        // The tab's page is cast to ExchangeNegotiationFragment, so only negotiation pages fit.
        // The wait ends at the first non-empty adapter, which means a page with no requirements
        // fails it.
        ExchangeFragment tab = exchangeTab(currencyCode);
        final ListView list = (ListView) ((ExchangeNegotiationFragment) tab.getFragment(page)).getView().findViewById(R.id.list);
        StandIn.waitUntil("the requirements are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    // ---- requirements

    @Test
    public void publishABuyRequirementSeeItListedAndCloseIt() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        StandIn.signIn();
        ExchangeFragment tab = exchangeTab("CNY");
        // Page 3 lists sell requests, and a buy requirement is published from it through the
        // create dialog's buy button.
        ExchangeNegotiationFragment page = (ExchangeNegotiationFragment) tab.getFragment(3);
        page.getView().findViewById(R.id.create).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_btn).performClick();
        ReleaseRequirementActivity release = open(ReleaseRequirementActivity.class, started(tab.getActivity(), ReleaseRequirementActivity.class));
        // The limit field's hint carries the least total of 100.
        assertEquals(">=100", ((EditText) release.findViewById(R.id.limit_edit)).getHint().toString());
        ((EditText) release.findViewById(R.id.price_edit)).setText("4150");
        ((EditText) release.findViewById(R.id.amount_edit)).setText("3000");
        ((EditText) release.findViewById(R.id.limit_edit)).setText("500");
        ((WheelView) release.findViewById(R.id.hour_edit)).setSelection(5);
        // Idling after moving the hour wheel to position 5 lets its selection settle before the
        // submit reads it.
        StandIn.idle();
        ((EditText) release.findViewById(R.id.remark_edit)).setText("Paying by bank transfer");
        release.findViewById(R.id.submit).performClick();
        // The form opens the new requirement's detail screen. Its int id extra is turned back into
        // the server's String key, and a missing extra would look up id 0.
        Intent opened = started(release, ExchangeRequirementDetailActivity.class);
        ExchangeSettingsArea.Requirement requirement = server.exchangeSettings.requirement(String.valueOf(opened.getIntExtra("id", 0)));
        assertEquals(alice(), requirement.owner);
        // A buysell of 0 marks a buy, and the whole 3000 is still available because nothing has
        // been traded yet.
        assertEquals(0, requirement.buysell);
        assertEquals(new BigDecimal("3000"), requirement.available);

        // Sellers find it on the sell requests page; its publisher opens it there and closes it.
        ListView list = requirementList("CNY", 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", text(row, R.id.username));
        assertEquals("500~3000", text(row, R.id.quota_amount));
        shadowOf(list).performItemClick(0);
        ExchangeRequirementDetailActivity detail = open(ExchangeRequirementDetailActivity.class,
                started((Activity) list.getContext(), ExchangeRequirementDetailActivity.class));
        View screen = detail.getWindow().getDecorView();
        waitForText("the requirement is shown", screen, R.id.remarks, "Paying by bank transfer");
        assertEquals("4150 CNY", text(screen, R.id.price));
        // The owner layout is shown because the viewer is the publisher. Its close button asks for
        // the security password before the server marks the record closed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.owner_layout).getVisibility());
        detail.findViewById(R.id.close).performClick();
        typeSecurityPassword(detail);
        waitForToast(detail.getString(R.string.msg_success));
        assertTrue(requirement.closed);

        // After closing, the requirement is still listed first, but its remaining-time text ends
        // with the invalid status.
        list = requirementList("CNY", 3);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", text(row, R.id.username));
        assertTrue(text(row, R.id.remaining_time_icon).endsWith(release.getString(R.string.requirement_status_invalid)));
    }

    // ---- payment methods

    /**
     * The exchange settings screen, as the signed-in user opens it from the More tab.
     */
    static ExchangeSettingsActivity exchangeSettings() throws Exception {
        // The wait compares the server's wordbook version with the one UserManager stored, so it
        // ends only once the fetched wordbook has been saved.
        final MainActivity main = StandIn.startMain().get();
        // The screens' state texts come from the wordbook that the start fetches.
        StandIn.waitUntil("the wordbook is fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.server().wordbookVersion().equals(UserManager.getInstance().getWordbookGlobalVersion());
            }
        });
        main.findViewById(R.id.more).performClick();
        // The More tab's views appear only after the click, so the settings entry is waited for
        // before it is clicked.
        StandIn.waitUntil("the More tab is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.exchange_settings) != null;
            }
        });
        main.findViewById(R.id.exchange_settings).performClick();
        return open(ExchangeSettingsActivity.class, started(main, ExchangeSettingsActivity.class));
    }

    /**
     * Waits for the payment method list to show these rows ("title: details" each).
     */
    static void waitForRows(final ListView list, String... expected) throws Exception {
        // Each pass builds fresh row views from the adapter and compares them, in order, with the
        // expected ones. With no expected rows it waits for an empty list.
        final List<String> rows = Arrays.asList(expected);
        StandIn.waitUntil("the payment methods listed are " + rows, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    shown.add(text(row, R.id.title) + ": " + text(row, R.id.desc));
                }
                return shown.equals(rows);
            }
        });
    }

    @Test
    public void addEditAndRemoveAPaymentMethodEachBehindTheSecurityPassword() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        StandIn.signIn();
        ExchangeSettingsActivity settings = exchangeSettings();
        settings.findViewById(R.id.payment_setting).performClick();
        // The screen is built with its own ActivityController rather than open, so the test can
        // later pause and resume it, after which the list is expected to show the changes.
        ActivityController<ExchangePaymentSettingActivity> screen = Robolectric.buildActivity(ExchangePaymentSettingActivity.class,
                started(settings, ExchangePaymentSettingActivity.class)).setup();
        ExchangePaymentSettingActivity methods = screen.get();
        // The currency spinner starts on USD, and Alice has no USD methods before the add.
        assertEquals("USD", ((Currency) ((Spinner) methods.findViewById(R.id.currency_select)).getSelectedItem()).getCurrencyCode());
        ListView list = (ListView) methods.findViewById(R.id.list);
        waitForRows(list);

        // Added: the title names a payment the meta knows, so its automatic link is offered.
        methods.findViewById(R.id.add_payment).performClick();
        final ExchangePaymentEditorActivity editor = open(ExchangePaymentEditorActivity.class, started(methods, ExchangePaymentEditorActivity.class));
        // The section shows until the meta arrives and finds no payment named in the empty form.
        StandIn.waitUntil("the payment meta is loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.findViewById(R.id.auto_config_layout).getVisibility() == View.GONE;
            }
        });
        ((EditText) editor.findViewById(R.id.title)).setText("Alipay");
        ((EditText) editor.findViewById(R.id.desc)).setText("alice@example.com");
        // Typing Alipay, a payment the meta knows, brings the automatic-link section back, and its
        // param field takes the account.
        StandIn.waitUntil("the automatic link is offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.findViewById(R.id.auto_config_layout).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) editor.findViewById(R.id.param)).setText("alice-pay");
        editor.findViewById(R.id.submit).performClick();
        typeSecurityPassword(editor);
        waitForToast(editor.getString(R.string.msg_success));
        assertTrue(editor.isFinishing());
        // The stored link is made of the server's base URL, the payment's path and the param as
        // its account.
        ExchangeArea.PaymentMethod added = server.exchange.methodsOf(alice(), "USD").get(0);
        assertEquals(server.getBaseUrl() + "pay/alipay?account=alice-pay", added.openLinkLink);
        screen.pause().resume();
        waitForRows(list, "Alipay: alice@example.com");

        // Edited from its row.
        shadowOf(list).performItemClick(0);
        // The editor opened from the row is filled from the stored method, including its param.
        ExchangePaymentEditorActivity edit = open(ExchangePaymentEditorActivity.class, started(methods, ExchangePaymentEditorActivity.class));
        assertEquals("alice-pay", ((EditText) edit.findViewById(R.id.param)).getText().toString());
        ((EditText) edit.findViewById(R.id.desc)).setText("alice@example.org");
        // The add's success toast is still the latest; the edit's own is waited for.
        ShadowToast.reset();
        edit.findViewById(R.id.submit).performClick();
        typeSecurityPassword(edit);
        waitForToast(edit.getString(R.string.msg_success));
        screen.pause().resume();
        waitForRows(list, "Alipay: alice@example.org");

        // Removed through the row's context menu.
        list.getChildAt(0).performLongClick();
        StandIn.idle();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        typeSecurityPassword(methods);
        waitForToast(methods.getString(R.string.msg_success));
        waitForRows(list);
        assertTrue(server.exchange.methodsOf(alice(), "USD").isEmpty());
    }

    // ---- amount limits

    @Test
    public void raiseTheLimitAndSeeTheNewStateThenTheNextStepAsksForVerification() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        // Bob's CNY limit record is read directly so that its buy and sell values can be restored
        // in finally after the raise changes them.
        ExchangeArea.AmountLimit limit = server.exchange.limit(ExchangeTest.bob(), "CNY");
        BigDecimal buy = limit.buy;
        BigDecimal sell = limit.sell;
        try {
            StandIn.signInByPhone();
            ExchangeSettingsActivity settings = exchangeSettings();
            settings.findViewById(R.id.raise_the_limit).performClick();
            ImproveLimitationActivity improve = open(ImproveLimitationActivity.class, started(settings, ImproveLimitationActivity.class));
            Spinner currencies = (Spinner) improve.findViewById(R.id.spinner);
            // Searches the currency spinner for CNY by its code and selects that position.
            for (int i = 0; i < currencies.getCount(); i++) {
                if (((Currency) currencies.getItemAtPosition(i)).getCurrencyCode().equals("CNY")) {
                    currencies.setSelection(i);
                }
            }
            View page = improve.getWindow().getDecorView();
            // Before the raise, the page shows the limit in BTC per order, the next step of 20000
            // CNY, and that nothing has been applied.
            waitForText("the CNY limit is shown", page, R.id.tip, "Next: 20000 CNY per order");
            assertEquals("1.1903", text(page, R.id.number));
            assertEquals("BTC/order", text(page, R.id.unit));
            assertEquals("Not applied", text(page, R.id.improve));

            improve.findViewById(R.id.improve).performClick();
            // Raising sets Bob's buy limit to the next step's 20000, and the BTC figure grows from
            // 1.1903 to 4.7613.
            waitForText("the raised limit is shown", page, R.id.number, "4.7613");
            assertEquals("Raised", text(page, R.id.improve));
            assertEquals(new BigDecimal("20000"), limit.buy);
            assertEquals("Real-name verification comes first", text(page, R.id.info));

            // The next step takes real-name verification, which the dialog offers.
            improve.findViewById(R.id.improve).performClick();
            ExchangeTest.confirm();
            started(improve, IdentityAuthenticationActivity.class);
        } finally {
            limit.buy = buy;
            limit.sell = sell;
        }
    }

    // ---- trader strategies

    @Test
    public void addATraderStrategyEnableItAndSeeItOfferedOnQuickBuy() throws Exception {
        ApiServer server = ExchangeTest.readyToTrade();
        StandIn.signIn();
        ExchangeSettingsActivity settings = exchangeSettings();
        settings.findViewById(R.id.exchange_trader_setting).performClick();
        ExchangeTraderSettingsActivity traderSettings = open(ExchangeTraderSettingsActivity.class,
                started(settings, ExchangeTraderSettingsActivity.class));
        // Idling lets TraderSettingsFragment and its pages attach before they are read.
        StandIn.idle();
        TraderSettingsFragment pages = (TraderSettingsFragment) traderSettings.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewGroup) pages.getView().findViewById(R.id.buttons)).getChildAt(1).performClick();
        StandIn.idle();
        View sellPage = pages.getFragment(1).getView();
        final ListView strategies = (ListView) sellPage.findViewById(R.id.list);
        StandIn.waitUntil("the sell strategies are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strategies.getAdapter().getCount() == 1;
            }
        });
        assertEquals("CNY", text(strategies.getAdapter().getView(0, null, strategies), R.id.currency));

        sellPage.findViewById(R.id.add_strategy).performClick();
        // The editor is started for a result, so the request is kept and its result is handed back
        // to the settings screen by hand later on.
        ShadowActivity.IntentForResult editorRequest = shadowOf(traderSettings).getNextStartedActivityForResult();
        final ExchangeTraderCurrencyStrategyEditorActivity editor = open(ExchangeTraderCurrencyStrategyEditorActivity.class, editorRequest.intent);
        final Spinner references = (Spinner) editor.findViewById(R.id.reference_select);
        // The first currency's references load twice (the screen's start, the spinner's first
        // selection); a later answer would replace the list, so both come back first.
        StandIn.waitUntil("the CNY references are offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", "exchange_v1/trader/m_price_reference").size() >= 2
                        && HttpManager.getInstance().getClient().dispatcher().runningCallsCount() == 0
                        && references.getCount() == 1 && references.getSelectedItem().toString().startsWith("Sample Exchange A");
            }
        });
        Spinner currencies = (Spinner) editor.findViewById(R.id.currency_select);
        // Position 1 is USD, whose references load after the selection and are checked by the name
        // of the one selected.
        currencies.setSelection(1);
        StandIn.idle();
        StandIn.waitUntil("the USD references are offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return references.getCount() == 1 && references.getSelectedItem().toString().startsWith("Sample Exchange B");
            }
        });
        ((EditText) editor.findViewById(R.id.float_ratio)).setText("2");
        ((EditText) editor.findViewById(R.id.min)).setText("50");
        ((EditText) editor.findViewById(R.id.max)).setText("2000");
        ((EditText) editor.findViewById(R.id.ad_title)).setText("Alice sells for dollars");
        ((EditText) editor.findViewById(R.id.ad_desc)).setText("PayPal only");
        // A locale that writes a decimal comma still sends the ratio as a number.
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY decimals are written with a comma. The submit, keypad and toast all
        // run under it, and the former default is restored even if they fail.
        Locale.setDefault(Locale.GERMANY);
        try {
            editor.findViewById(R.id.submit).performClick();
            typeSecurityPassword(editor);
            waitForToast(editor.getString(R.string.msg_success));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(editor.isFinishing());
        final ExchangeArea.Strategy added = server.exchange.strategyOf(alice(), ExchangeArea.SELL, "USD");
        try {
            // The typed 2 is stored as 0.02. compareTo ignores scale, so a stored 0.020 would also
            // pass.
            assertEquals(0, new BigDecimal("0.02").compareTo(added.floatRatio));
            assertEquals("Alice sells for dollars", server.exchange.ad(alice(), "USD", ExchangeArea.SELL).title);
            // Delivers the editor's result code to the settings screen, as a return from the
            // editor would. After that the sell list is expected to show two rows.
            shadowOf(traderSettings).receiveResult(editorRequest.intent, shadowOf(editor).getResultCode(), null);
            StandIn.waitUntil("the new strategy is listed", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return strategies.getAdapter().getCount() == 2;
                }
            });

            // Enabled by its switch, behind the security password.
            strategies.getAdapter().getView(1, null, strategies).findViewById(R.id.enable).performClick();
            typeSecurityPassword(traderSettings);
            waitForToast(traderSettings.getString(R.string.exchange_strategy_enabled));
            assertTrue(added.enabled);

            // Bob finds Alice on the quick buy page for dollars, at the reference price plus 2 %.
            StandIn.signInByPhone();
            ExchangeFragment tab = exchangeTab("USD");
            // Fragment 0 of the USD tab is the quick buy page, where Alice appears at the
            // reference price raised by 2 %.
            View buy = tab.getFragment(0).getView();
            waitForText("Alice sells for dollars", buy, R.id.trader_name, "Alice");
            assertEquals("652.9", text(buy, R.id.trader_price));
        } finally {
            // The strategy is switched off again so that later tests do not find Alice offering
            // USD on quick buy.
            added.enabled = false;
        }
    }
}
