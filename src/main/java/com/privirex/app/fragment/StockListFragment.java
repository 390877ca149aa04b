/*
 * Lists stock tickers grouped by market in an ExpandableListView under the pull-to-refresh frame
 * of BaseRefreshFragment. A SimpleExpandableListAdapter is bound once to marketList and stockList.
 * loadData runs StockTickerTask, refills those same lists, expands every group and clears the
 * refresh indicator. Auto-refresh runs no more often than every 60 seconds.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.privirex.app.R;
import com.privirex.app.protocol.stock.StockMarketData;
import com.privirex.app.protocol.stock.StockTickerTask;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockListFragment extends BaseRefreshFragment {

    /**
     * Stays null when the fragment has no arguments.
     */
    private CoinType coinType ;
    public static final String ARG_COIN = "coin";

    private ExpandableListView listView = null;
    private boolean isFirstView = true;
    private List<Map<String,String>> marketList;
    private List<List<Map<String,String>>> stockList;

    private SimpleExpandableListAdapter adapter;
    @Override
    protected int[] getSwipeableChildIds() {
        // Must be the id of the list in createContentView so swipes on the list start a refresh.
        return new int[] {R.id.stock_list};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null)
            coinType = CoinType.valueOf(getArguments().getString(ARG_COIN));
        marketList = new ArrayList<>();
        stockList = new ArrayList<>();
        // The adapter keeps references to these two lists, so loadData clears and refills them
        // instead of replacing them.
        adapter = new SimpleExpandableListAdapter(
                getActivity(),
                marketList,
                R.layout.list_item_stock_group_header,
                new String[] { "market_name" },
                new int[] { R.id.stock_market_name },
                stockList,
                R.layout.list_item_stock,
                new String[] { "stock_name", "stock_last", "stock_vol", "stock_detail" },
                new int[] { R.id.stock_name, R.id.stock_last, R.id.stock_vol, R.id.stock_detail });
        // 60 * 1000 = 60000 ms; a non-forced interval of 30000 is raised to 60000.
        setMinInterval(60 * 1000);
    }

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        isFirstView = true;
        final View view = inflater.inflate(R.layout.fragment_stock_list, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.stock_list);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void loadData() {
        StockTickerTask task = new StockTickerTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object data) {
                // Null data leaves the last rows in place; only the indicator is cleared.
                if (data != null) {
                    StockMarketData marketData  = (StockMarketData) data;
                    marketList.clear();
                    stockList.clear();
                    marketList.addAll(marketData.buildMarketTabs());
                    stockList.addAll(marketData.buildStockRows());
                    adapter.notifyDataSetChanged();

                    // Expands each group by zero-based index; with 3 groups, i runs 1 to 3 and
                    // expands 0, 1 and 2.
                    int sum = adapter.getGroupCount();
                    for(int i=1;i<=sum;i++)
                        listView.expandGroup(i-1);
                }
                // Turning the indicator off lets the isRefreshing guard in startRefreshing accept
                // the next refresh.
                refreshLayout.setRefreshing(false);
            }
        });

        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A separate screen name is recorded each time the fragment resumes.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.priceSummary + "_stock");
    }

}
