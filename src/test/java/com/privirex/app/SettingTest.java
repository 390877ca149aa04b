/*
 * Checks that choices made in SettingActivity reach the screens that use them: currency, exchange
 * rate and refresh interval on the BTC price page, a language chosen and then chosen back, and the
 * floating window's market and modes. Screens are built from the intents other screens start, with
 * their results handed back by hand, and the test moves main-looper time forward itself so timed
 * refreshes can be observed. Two tests switch on Robolectric's real spinner selection and clear it
 * in finally, so later tests run with the default behaviour.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privirex.app.fragment.TickerListFragment;
import com.privirex.app.service.FloatingService;
import com.privirex.app.util.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What is chosen in SettingActivity is kept and used by the screens that read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The property is cleared, and the user's market data forgotten, even when an assertion fails,
     * so tests after this one do not inherit either.
     */
    @Test
    public void currencyRateAndRefreshChosenInSettingsAreWhatTheCoinPageUses() throws Exception {
        final ApiServer server = StandIn.server();
        StandIn.signIn();
        // As on a device, a spinner tells its listener of a new selection only, at its next
        // layout: the rate screen selects its spinner again from inside the listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            choose(server);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
            // forgetUser is keyed by the account id found for StandIn.EMAIL, so choices saved here
            // do not reach other tests that sign in with that email.
            server.markets.forgetUser(server.accounts.find(StandIn.EMAIL).id);
        }
    }

    private void choose(final ApiServer server) throws Exception {
        // The controller is kept so main can be paused, stopped and then restarted with the intent
        // that settings sends back.
        ActivityController<MainActivity> main = StandIn.startMain();
        final ListView list = btcList(main.get());
        StandIn.waitUntil("the BTC markets are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && Screens.texts(list).get(1).startsWith("\uffe5");
            }
        });

        // Idling after the More tap lets the settings entry be laid out before it is clicked.
        main.get().findViewById(R.id.more).performClick();
        Screens.idle();
        main.get().findViewById(R.id.settings).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped, as it would be when covered by settings, so it can be
        // restarted later.
        main.pause().stop();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, open).setup();
        final SettingActivity settings = controller.get();
        ((Spinner) settings.findViewById(R.id.preferred_currency)).setSelection(0);
        // With real spinner selection the listener runs only at the next layout, which these 100
        // ms of looper time allow to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The option is found by its tag, 30000, read as milliseconds: the checks at the end
        // expect no refresh after 20 seconds and one after 30.
        settings.findViewById(R.id.auto_refresh_group).findViewWithTag("30000").performClick();
        // The signed-in user's rate: the system's until the user's own is chosen and typed.
        final EditText rate = (EditText) settings.findViewById(R.id.exchange_rate);
        StandIn.waitUntil("the rate is loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The system rate of 6.5 is shown with the field disabled until the user picks
                // their own rate type.
                return rate.getText().toString().equals("6.5") && !rate.isEnabled();
            }
        });
        ((Spinner) settings.findViewById(R.id.exchange_rate_type)).setSelection(1);
        // Rate type 1 enables the field once its listener has run in this looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(rate.isEnabled());
        rate.setText("7.1");
        // The count is taken before leaving, so the wait below sees only the post sent as the
        // screen closes.
        final int saved = server.received("POST", "price/m_set_rate").size();
        // The rate is not sent as it is typed; it is sent after back is pressed and the screen is
        // destroyed.
        settings.onBackPressed();
        controller.pause().stop().destroy();
        StandIn.waitUntil("the rate is saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("POST", "price/m_set_rate").size() > saved;
            }
        });

        // Back on the main screen, the list shows dollars first, converted at the user's rate, and
        // refreshes every 30 seconds.
        Intent back = shadowOf(settings).getNextStartedActivity();
        // Settings asks for main to be restarted; the test delivers that intent with newIntent and
        // restarts main itself.
        assertTrue(back.getBooleanExtra("restart", false));
        main.newIntent(back).restart().resume();
        // Tapping the Price tab and idling brings its pages back after the restart, before btcList
        // reads the BTC page.
        main.get().findViewById(R.id.price).performClick();
        Screens.idle();
        final ListView again = btcList(main.get());
        StandIn.waitUntil("the BTC page shows dollars first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Dollars first at index 1 follows from selection 0 of the preferred-currency
                // spinner.
                return Screens.texts(again).get(1).startsWith("$");
            }
        });
        // The fields are looked up from the root view, so the ones found first in the whole window
        // are read.
        final View page = again.getRootView();
        StandIn.waitUntil("the price is converted at the user's rate", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "591.61".equals(((TextView) page.findViewById(R.id.last)).getText().toString());
            }
        });
        assertEquals("\uffe54200.50", ((TextView) page.findViewById(R.id.last_second)).getText().toString());
        // Requests counted after the page settles are the base for both refresh checks.
        final int asked = server.received("GET", "price/api/btc").size();
        // 20 s is under the 30 s interval, so no request may appear; the real 500 ms sleep gives
        // any request sent off the main thread time to arrive before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(500);
        assertEquals(asked, server.received("GET", "price/api/btc").size());
        // 11 more seconds bring the total to 31, past the 30 s interval, so a new request has to
        // come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StandIn.waitUntil("the page refreshes after 30 seconds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", "price/api/btc").size() > asked;
            }
        });
    }

    /**
     * Checks that a screen left before its rate loads sends no m_set_rate post at all.
     */
    @Test
    public void leavingBeforeTheRateLoadsSendsNoRate() throws Exception {
        final ApiServer server = StandIn.server();
        StandIn.signIn();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Left while the stand-in still holds back the user's rate.
            synchronized (server.markets) {
                // The whole lifecycle, create through destroy, runs while the lock on
                // server.markets is held.
                Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
            }
            // The requests run one after another, so a rate saved on leaving is sent before the
            // next screen's own load.
            final EditText rate = (EditText) Robolectric.buildActivity(SettingActivity.class).setup().get()
                    .findViewById(R.id.exchange_rate);
            // Seeing 6.5 on the second screen is what makes the zero count after the finally
            // conclusive.
            StandIn.waitUntil("the next screen shows its rate", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rate.getText().toString().equals("6.5");
                }
            });
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals(0, server.received("POST", "price/m_set_rate").size());
    }

    @Test
    public void languageChosenAndChosenBackIsKept() throws Exception {
        StandIn.server();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Spinner positions are taken to match LocaleUtils ordinals, so the stored language's
        // ordinal selects it.
        LocaleUtils first = AppPreferences.getInstance().getLanguageOfApp();
        Spinner languages = (Spinner) settings.findViewById(R.id.language);
        // The modulo wraps to position 0 from the last language, e.g. with three languages and
        // ordinal 2, (2 + 1) % 3 = 0.
        languages.setSelection((first.ordinal() + 1) % languages.getCount());
        // Each selection is idled so its listener runs before the next one is made.
        Screens.idle();
        languages.setSelection(first.ordinal());
        Screens.idle();
        assertEquals(first, AppPreferences.getInstance().getLanguageOfApp());
    }

    @Test
    public void floatingWindowShowsTheChosenMarketAndTheCustomList() throws Exception {
        StandIn.server();
        MainActivity main = StandIn.startMain().get();
        final ListView custom = (ListView) Screens.pricePage(main, 0).getView().findViewById(R.id.custom_ticker_list);
        StandIn.waitUntil("the custom list is loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows are what the MEDIUM window is later expected to flip through.
                return custom.getChildCount() == 2;
            }
        });
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Mode tag 2 is checked below as SMALL, and tag 3 as MEDIUM.
        settings.findViewById(R.id.floating_mode_group).findViewWithTag("2").performClick();
        settings.findViewById(R.id.floating_market).performClick();
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        MarketSearchActivity picker = Robolectric.buildActivity(MarketSearchActivity.class, search.intent).setup().get();
        ExpandableListView markets = (ExpandableListView) picker.findViewById(R.id.market_list);
        // The LTC group's first market, Sample Exchange A.
        markets.performItemClick(null, markets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        shadowOf(settings).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Sample Exchange A", ((TextView) settings.findViewById(R.id.floating_market)).getText().toString());

        // SMALL: the chosen market's price in the preferred currency.
        assertTrue(startedServices().contains(FloatingService.class.getName()));
        // floatingWindow starts a fresh service instance and returns the last view it added.
        final View small = floatingWindow();
        StandIn.waitUntil("the window shows the price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 28.310 is the price the MEDIUM window also shows for the LTC market of Sample
                // Exchange A.
                return Screens.texts(small).contains("28.310");
            }
        });

        // MEDIUM: every market of the custom list, with its coin and name.
        settings.findViewById(R.id.floating_mode_group).findViewWithTag("3").performClick();
        // A fresh service is started after the mode change, so the last added view is the MEDIUM
        // window.
        final ViewGroup pages = (ViewGroup) floatingWindow().findViewById(R.id.flipper);
        StandIn.waitUntil("the window flips through the custom list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < pages.getChildCount(); i++) {
                    shown.add(((TextView) pages.getChildAt(i).findViewById(R.id.price)).getText() + " "
                            + ((TextView) pages.getChildAt(i).findViewById(R.id.info)).getText());
                }
                // The order matters: the pages have to follow the custom list, BTC first and then
                // LTC.
                return shown.equals(Arrays.asList("4200.50 [BTC]Sample Exchange A", "28.310 [LTC]Sample Exchange A"));
            }
        });

        // After a reboot the window comes back.
        startedServices();
        // The call just before this drains the record of started services, so the check after the
        // boot broadcast sees only services it started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertTrue(startedServices().contains(FloatingService.class.getName()));
    }

    /**
     * The services started since the last call, by class name.
     */
    private static List<String> startedServices() {
        List<String> started = new ArrayList<String>();
        // getNextStartedService removes one intent per call and returns null when none are left,
        // so each call empties the record.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    /**
     * Starts the floating service as the system would and returns the window it shows.
     */
    private static View floatingWindow() {
        // startCommand(0, 1) passes no flags and start id 1.
        FloatingService service = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1).get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // Views added later come later in the list; an empty list would throw here.
        return views.get(views.size() - 1);
    }

    /**
     * Index 1 is the BTC page button; pricePage idles the looper after tapping it.
     */
    private static ListView btcList(MainActivity activity) {
        TickerListFragment btc = Screens.pricePage(activity, 1);
        return (ListView) btc.getView().findViewById(R.id.list);
    }
}
