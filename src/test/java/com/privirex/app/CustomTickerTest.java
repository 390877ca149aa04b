/*
 * Drives the custom price page: markets are added through MarketSearchActivity, reordered and
 * removed in edit mode on its DragSortListView, and must come back in that order after
 * MainActivity is destroyed and started again. awaitMarkets polls the list rows until their names
 * match and every price is filled, pick finds a child of the picker's expandable list by its two
 * texts and clicks it, and the new order is checked both on screen and in the last body POSTed to
 * custom/m_data/3.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import standin.ApiServer;
import standin.Received;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The custom page lists the markets picked in MarketSearchActivity, in the order the
 * user leaves them in edit mode, and keeps them across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTickerTest {

    @Test
    public void pickedMarketsAreListedInTheChosenOrderAndKept() throws Exception {
        final ApiServer server = StandIn.server();
        ActivityController<MainActivity> controller = StandIn.startMain();
        MainActivity activity = controller.get();
        final DragSortListView list = customList(activity);
        // The page starts with two rows from the same exchange, for different coins.
        awaitMarkets(list, "Sample Exchange A", "Sample Exchange A");

        shadowOf(activity).clickMenuItem(R.id.add_market);
        // The add menu starts the picker for a result; the picker is built from that intent and
        // its result is fed back by hand.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        MarketSearchActivity picker = Robolectric.buildActivity(MarketSearchActivity.class, search.intent).setup().get();
        pick(picker, "Sample Exchange B", "BTC");
        pick(picker, "Sample Exchange C", "BTC");
        // Back ends the picker, and receiveResult passes its result code and intent to
        // MainActivity.
        picker.onBackPressed();
        shadowOf(activity).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitMarkets(list, "Sample Exchange A", "Sample Exchange A", "Sample Exchange B", "Sample Exchange C");

        // In edit mode the last market is dragged to the top and the LTC one removed.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // After moving index 3 to the top the rows read C, A, A, B, so removing index 2 takes the
        // second A row, leaving C, A, B.
        list.moveItem(3, 0);
        list.removeItem(2);
        // The row slides out before it is removed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Screens.idle();
        // Leaving edit mode is followed by a POST whose market_id_list is checked below.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        awaitMarkets(list, "Sample Exchange C", "Sample Exchange A", "Sample Exchange B");
        StandIn.waitUntil("the new order reaches the stand-in", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the latest POST is read, so an earlier one carrying an older order does not
                // end the wait.
                List<Received> sent = server.received("POST", "custom/m_data/3");
                return !sent.isEmpty() && new JSONObject(sent.get(sent.size() - 1).body)
                        .getJSONArray("market_id_list").toString().equals("[4,1,2]");
            }
        });

        // Destroying the activity and starting a new one shows the order is read back on start
        // rather than held by the old activity.
        controller.pause().stop().destroy();
        MainActivity restarted = StandIn.startMain().get();
        awaitMarkets(customList(restarted), "Sample Exchange C", "Sample Exchange A", "Sample Exchange B");
        // The first row's first text is the coin of the market moved to the top.
        assertEquals("BTC", Screens.rows(customList(restarted)).get(0).get(0));
    }

    private static DragSortListView customList(MainActivity activity) {
        return (DragSortListView) Screens.pricePage(activity, 0).getView().findViewById(R.id.custom_ticker_list);
    }

    /**
     * Waits until the rows show these markets, in order, with prices from the stand-in.
     */
    private static void awaitMarkets(final ListView list, final String... markets) throws Exception {
        // The rows are kept outside the poll so that a timeout can report what was last shown.
        final List<List<String>> shown = new ArrayList<List<String>>();
        try {
            StandIn.waitUntil("the custom page shows " + Arrays.toString(markets), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    shown.clear();
                    shown.addAll(Screens.rows(list));
                    List<String> names = new ArrayList<String>();
                    for (List<String> row : shown) {
                        // A price column still starting with this zero text counts as not yet
                        // priced, so the poll keeps waiting even when the names already match.
                        if (row.get(2).startsWith("\uffe50.0")) {
                            return false;
                        }
                        names.add(row.get(1));
                    }
                    // Names come from each row's second text and must match in both count and
                    // order.
                    return names.equals(Arrays.asList(markets));
                }
            });
        } catch (AssertionError e) {
            // The last rows seen are added to the message, and the original error is kept as the
            // cause.
            throw new AssertionError(e.getMessage() + ", not " + shown, e);
        }
    }


    /**
     * Taps the market of this name and coin in the picker.
     */
    private static void pick(MarketSearchActivity picker, String name, String coin) {
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.market_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child view is built through the adapter rather than found on screen, so
                // children of collapsed groups are searched too.
                List<String> texts = Screens.texts(adapter.getChildView(g, c, false, null, list));
                if (texts.get(0).equals(name) && texts.get(1).equals(coin)) {
                    // The packed child position is turned into the flat list position that
                    // performItemClick needs, along with the child id.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        // Reached only when no child in any group matched both texts.
        throw new AssertionError("no market " + name + " " + coin);
    }
}
