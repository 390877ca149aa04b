package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.privirex.app.fragment.TickerListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Job J30: what is chosen in SettingActivity is kept and used by the screens that read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void currencyAndRefreshChosenInSettingsAreWhatTheCoinPageUses() throws Exception {
        final ApiServer server = StandIn.server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = btcList(main.get());
        StandIn.waitUntil("the BTC markets are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && Screens.texts(list).get(1).startsWith("\uffe5");
            }
        });

        main.get().findViewById(R.id.more).performClick();
        Screens.idle();
        main.get().findViewById(R.id.settings).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        ((Spinner) settings.findViewById(R.id.preferred_currency)).setSelection(0);
        settings.findViewById(R.id.auto_refresh_group).findViewWithTag("30000").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settings.onBackPressed();

        // Back on the main screen, the list shows dollars first and refreshes every 30 seconds.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("restart", false));
        main.newIntent(back).restart().resume();
        main.get().findViewById(R.id.price).performClick();
        Screens.idle();
        final ListView again = btcList(main.get());
        StandIn.waitUntil("the BTC page shows dollars first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(again).get(1).startsWith("$");
            }
        });
        final int asked = server.received("GET", "price/api/btc").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(500);
        assertEquals(asked, server.received("GET", "price/api/btc").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StandIn.waitUntil("the page refreshes after 30 seconds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", "price/api/btc").size() > asked;
            }
        });
    }

    private static ListView btcList(MainActivity activity) {
        TickerListFragment btc = Screens.pricePage(activity, 1);
        return (ListView) btc.getView().findViewById(R.id.list);
    }
}
