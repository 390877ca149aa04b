/*
 * Tests the BTC ticker list fragment inside a test activity. setUp adds the fragment to the
 * content container and keeps its list. The refresh test pulls the list, fetches BTC tickers
 * independently with the test account, and matches each displayed row to a ticker by market name.
 */
package com.privirex.apptests;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.TestFragmentActivity;
import com.privirex.app.fragment.TickerListFragment;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.protocol.ticker.Tickers;
import com.privirex.app.util.CoinType;

import java.util.Arrays;

public class TickerListFragmentTest extends ActivityInstrumentationTestCase2<TestFragmentActivity> {

    private TestFragmentActivity mActivity;
    private TickerListFragment mFragment;
    private ListView mListView;

    public TickerListFragmentTest() {
        super(TestFragmentActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mActivity = getActivity();
        // The fragment is built through its factory with the coin type, the same one the refresh
        // test later fetches.
        mFragment = (TickerListFragment) startFragment(
                TickerListFragment.newInstance(CoinType.BTC));
        mListView = (ListView) mFragment.getView().findViewById(R.id.list);
    }

    /**
     * Waiting for idle lets the commit run so the fragment's view exists before setUp reads it.
     * The fragment is then read back by its fixed tag.
     */
    private Fragment startFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, fragment, "tag");
        fragmentTransaction.commit();
        getInstrumentation().waitForIdleSync();
        return mActivity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    public void testRefresh() throws Throwable {
        TestUtils.pullToRefresh(this, mActivity, mFragment.getView());
        Tickers tickers = TestUtils.waitGetTickerTaskResult
                (this, TestUtils.EMAIL1, TestUtils.PASSWORD1, CoinType.BTC);

        assertNotNull(tickers);

        // The loop runs over data rows from last to first, passing each index straight to the
        // lookup helper.
        for (int i = mListView.getCount() - mListView.getHeaderViewsCount() - 1; i >= 0; --i) {
            View listItem = TestUtils.getListItemViewByPosition(mListView, i);
            TextView marketName = (TextView) listItem.findViewById(R.id.market);
            TextView priceInCny = (TextView) listItem.findViewById(R.id.preferred_currency_price);
            TextView priceInUsd = (TextView) listItem.findViewById(R.id.second_currency_price);

            compareListItem(tickers, marketName.getText().toString(),
                    priceInCny.getText().toString(), priceInUsd.getText().toString());
        }

        // Logs how many tickers the independent fetch returned.
        Log.d("***", String.valueOf(tickers.size()));
    }

    /**
     * Finds the ticker by the displayed market name; every row must have one. Prices are asserted
     * only for names in marketsForTest, comparing the fetched values exactly with numbers
     * extracted from the row's text. The log line pairs displayed and fetched values for every
     * row.
     */
    private void compareListItem(Tickers tickers, String marketNameForDisplay,
                                 String priceCny, String priceUsd) {
        String[] marketsForTest = {"796Week", "OKQuarter"};

        Ticker ticker = tickers.getItemByMarketName(marketNameForDisplay);
        assertNotNull(ticker);
        if (Arrays.asList(marketsForTest).contains(marketNameForDisplay)) {  // for debug
            Log.d("***", "asserting " + marketNameForDisplay);
            assertEquals(Double.valueOf(ticker.last.cny), TestUtils.extractNumberFromString(priceCny));
            assertEquals(Double.valueOf(ticker.last.usd), TestUtils.extractNumberFromString(priceUsd));
        }
        Log.d("***", marketNameForDisplay + "(" + ticker.name + "), "
                + priceCny + "(" + String.valueOf(ticker.last.cny) + "), "
                + priceUsd + "(" + String.valueOf(ticker.last.usd) + ") "
        );
    }

}
