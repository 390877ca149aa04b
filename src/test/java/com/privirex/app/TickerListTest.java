package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.fragment.TickerListFragment;
import com.privirex.app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A coin page of the Price tab lists the markets of its coin with the stand-in's prices.
 */
@RunWith(RobolectricTestRunner.class)
public class TickerListTest {

    @Test
    public void coinPageListsItsMarketsAndItsMenusHideAddAndMoveThem() throws Exception {
        final ApiServer server = StandIn.server();
        StandIn.signIn();
        try {
            useCoinPage(server);
        } finally {
            server.markets.forgetUser(server.accounts.find(StandIn.EMAIL).id);
        }
    }

    private void useCoinPage(final ApiServer server) throws Exception {
        // startMain() resets the tabs' cached fragments, so pricePage returns pages of this
        // activity.
        MainActivity activity = StandIn.startMain().get();
        // Page 2 is the LTC page, as the price/api/ltc requests and the CoinType.LTC check below
        // show; page 0 holds the custom list.
        TickerListFragment ltc = Screens.pricePage(activity, 2);
        final View page = ltc.getView();
        final ListView list = (ListView) page.findViewById(R.id.list);
        StandIn.waitUntil("the LTC markets are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two markets give one list child, because the first market sits in the page
                // header.
                return list.getChildCount() == 1;
            }
        });
        // The first market heads the page in its own currency (CNY), the other is a row in CNY
        // converted at 6.5 and in its own USD.
        assertEquals("Sample Exchange A", text(page, R.id.name));
        // The header's second figure is the same price in USD: 28.310 / 6.5 = 4.3554, shown as
        // $4.355.
        assertEquals("28.310", text(page, R.id.last));
        assertEquals("$4.355", text(page, R.id.last_second));
        List<String> row = Screens.texts(list.getChildAt(0));
        assertEquals("Sample Exchange B", row.get(0));
        // The row's CNY figure is its USD last times 6.5: 4.371 × 6.5 = 28.4115, shown as 28.412.
        assertEquals("\uffe528.412", row.get(1));
        assertEquals("$4.371", row.get(2));

        // The page refreshes by itself: a higher price shows, coloured as rising.
        server.markets.setLast("5", 4.5);
        // Fifteen seconds of looper time lets the page's own refresh timer fire; market "5" is
        // Sample Exchange B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.waitUntil("the new price shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(list).contains("$4.500");
            }
        });
        TextView price = (TextView) list.getChildAt(0).findViewById(R.id.preferred_currency_price);
        // The price colour is compared with the colour of the theme's text_up attribute.
        assertEquals(activity.getResources().getColor(AppUtils.resolveAttributeResourceId(activity, R.attr.text_up)),
                price.getCurrentTextColor());

        // Hidden, the market leaves the page, and the stand-in leaves it out from then on.
        Screens.contextMenu(Screens.row(list, "Sample Exchange B"), "Hide");
        // The adapter's count shows the row is gone from the data, not only from the screen.
        assertEquals(0, list.getAdapter().getCount());
        // The wait needs a new ltc request after hiding and the spinner stopped, so the empty list
        // must come from the server's answer as well.
        final int asked = server.received("GET", "price/api/ltc").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StandIn.waitUntil("the page refreshes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("GET", "price/api/ltc").size() > asked && !ltcRefreshing(page);
            }
        });
        assertEquals(0, list.getAdapter().getCount());

        // "Add market" offers the markets of the coin not shown; the one picked comes back.
        shadowOf(activity).clickMenuItem(R.id.add_market);
        StandIn.waitUntil("the markets to add are offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the hidden market is offered.
        assertEquals(1, offered.getAdapter().getCount());
        assertEquals("Sample Exchange B", offered.getAdapter().getItem(0));
        // A null view and position 0 picks the single offered entry.
        offered.performItemClick(null, 0, 0);
        StandIn.waitUntil("the market is back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // $4.500 shows the market came back with its updated price.
                return list.getChildCount() == 1 && Screens.texts(list).contains("$4.500");
            }
        });

        Screens.contextMenu(Screens.row(list, "Sample Exchange B"), "Move to Top");
        assertEquals("Sample Exchange B", text(page, R.id.name));
        assertEquals("Sample Exchange A", Screens.texts(list.getChildAt(0)).get(0));
        assertEquals("5", AppPreferences.getInstance().getPrimaryMarketId(com.privirex.app.util.CoinType.LTC));
        StandIn.waitUntil("the top market reaches the stand-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(server.topMarkets().get("ltc"));
            }
        });

        // The header's market goes to the custom list, and the custom page then shows it.
        Screens.contextMenu(page.findViewById(R.id.primary), "Add to Custom");
        final ListView custom = (ListView) Screens.pricePage(activity, 0).getView().findViewById(R.id.custom_ticker_list);
        StandIn.waitUntil("the custom page shows the market", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.rows(custom).size() == 3;
            }
        });
        // The added market is expected as the third row, index 2, of the custom page.
        List<String> added = Screens.rows(custom).get(2);
        assertEquals("Sample Exchange B", added.get(1));
        // Its last of 4.5 shows with five decimals.
        assertEquals("\uff044.50000", added.get(3));
    }
    /**
     * True while the page's pull-to-refresh spinner shows.
     */
    private static boolean ltcRefreshing(View page) {
        return ((SwipeRefreshLayout) page.findViewById(R.id.refresh_layout)).isRefreshing();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
