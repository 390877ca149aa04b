/*
 * Drives the mining tab end to end against the ApiServer returned by StandIn. It waits for the BTC
 * pool list to fill and checks its rows against the server's pool names plus a closing summary
 * row. It then switches to the LTC tab, opens the first pool's detail screen from the started
 * intent, and taps the text ad above the list. rowNames reads row texts through the adapter rather
 * than from laid-out children. poolList looks each list up through PoolFragmentFactory, so both
 * helpers see whatever fragment the factory currently returns for a coin.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.fragment.MiningFragment;
import com.privirex.app.fragment.PoolFragmentFactory;
import com.privirex.app.protocol.miner.PoolItem;
import com.privirex.app.util.MiningType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MiningPoolsTest {

    /**
     * The names in a pool list's rows (the header is position 0).
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starting at getHeaderViewsCount skips the header, because the list's adapter counts
        // header rows. With one header, three pools and the summary row, the count is 5 and
        // positions 1 to 4 are read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // Building each row with a null convertView gives a fresh view, so the texts do not
            // depend on which rows are on screen.
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private static ListView poolList(MiningType type) {
        return (ListView) PoolFragmentFactory.getPoolFragment(type).getView().findViewById(R.id.pool_list);
    }

    @Test
    public void btcAndLtcPoolListsShowTheStandInPoolsAndOneOpensItsDetail() throws Exception {
        ApiServer server = StandIn.server();
        ActivityController<MainActivity> main = StandIn.startMain();
        MainActivity activity = main.get();
        activity.findViewById(R.id.mining).performClick();
        StandIn.waitUntil("the BTC pools are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one row means pools have arrived, since the summary row alone gives a
                // size of 1.
                return rowNames(poolList(MiningType.BTC)).size() > 1;
            }
        });
        // The coin's pools, then the network total.
        List<String> btc = rowNames(poolList(MiningType.BTC));
        assertEquals(server.more.poolNames("BTC").size() + 1, btc.size());
        assertTrue(btc.containsAll(server.more.poolNames("BTC")));
        assertEquals(activity.getString(R.string.summary), btc.get(btc.size() - 1));

        ViewGroup tabs = (ViewGroup) MiningFragment.getInstance().getView().findViewById(R.id.buttons);
        // The second child of the buttons group is taken as the LTC tab.
        tabs.getChildAt(1).performClick();
        StandIn.waitUntil("the LTC pools are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowNames(poolList(MiningType.LTC)).size() > 1;
            }
        });
        ListView ltc = poolList(MiningType.LTC);
        assertEquals(server.more.poolNames("LTC").get(0), rowNames(ltc).get(0));

        // Position 1 is the first pool row after the header at position 0, so the started intent
        // carries the first LTC pool.
        ltc.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        PoolItem item = (PoolItem) detail.getSerializableExtra("item");
        assertEquals(server.more.poolNames("LTC").get(0), item.name);
        PoolDetailActivity screen = Robolectric.buildActivity(PoolDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item.name, screen.getTitle().toString());
        // The detail screen must show the same hash rate text as the list row it was opened from.
        assertEquals(((TextView) ltc.getAdapter().getView(1, null, ltc).findViewById(R.id.hash_rate)).getText(),
                ((TextView) screen.findViewById(R.id.hash_rate)).getText());

        // The text ad above the list opens its link.
        final TextView ad = (TextView) PoolFragmentFactory.getPoolFragment(MiningType.LTC).getView().findViewById(R.id.ad);
        StandIn.waitUntil("the ad is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad.getText().length() > 0;
            }
        });
        ad.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "ad/mining", web.getStringExtra("url"));
        // Tearing the main activity down ends its lifecycle before the next test runs.
        main.pause().stop().destroy();
    }
}
