/*
 * Shows mining profitability for one mining type, BTC or LTC, taken from the type argument: a
 * header with current and next per-day yield and the days to the next adjustment, then a list of
 * pools for that coin. loadData fetches a MinerSummary, fills the header fields for that type and
 * rebuilds poolItems from the pools whose coin matches. onResume separately fetches a text ad into
 * the header. Which header views exist depends on poolType, so each switch fills only the views
 * its case looked up.
 */
package com.privirex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PoolDetailActivity;
import com.privirex.app.R;
import com.privirex.app.WebViewActivity;
import com.privirex.app.protocol.miner.GetMinerTask;
import com.privirex.app.protocol.miner.GetMinerTextAdTask;
import com.privirex.app.protocol.miner.MinerSummary;
import com.privirex.app.protocol.miner.MinerTextAd;
import com.privirex.app.protocol.miner.PoolItem;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.MiningType;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoolFragment extends BaseRefreshFragment {

    /**
     * Argument key holding a MiningType name, read back with valueOf in onCreate.
     */
    public static final String ARG_TYPE = "type";

    ListView poolList;
    /**
     * BTC header views; left null when the fragment shows LTC.
     */
    TextView currentTDay;
    TextView nextTDay;
    TextView btcAdjust;

    /**
     * LTC header views; left null for BTC.
     */
    TextView ltcCurrentMDay;
    TextView ltcNextMDay;
    TextView ltcAdjust;

    /**
     * Ad line found in both header layouts; filled by onResume.
     */
    TextView adText;

    /**
     * Last non-null summary from GetMinerTask.
     */
    MinerSummary poolInfo;
    private List<Map<String,Object>> poolItems;
    private SimpleAdapter poolAdapter;

    private MiningType poolType;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[] { R.id.pool_list };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored string must be an exact MiningType constant name, as written by
            // PoolFragmentFactory.
            poolType = MiningType.valueOf(getArguments().getString(ARG_TYPE));
        }

        poolItems = new ArrayList<Map<String, Object>>();
        // Maps the four row keys built in loadData onto list_item_pool; the "item" key carries the
        // PoolItem for clicks and is not bound.
        poolAdapter = new SimpleAdapter(getActivity(), poolItems, R.layout.list_item_pool,
                new String[]{"item_name", "hash_rate", "income_btc", "income"},
                new int[]{R.id.item_name, R.id.hash_rate, R.id.income_btc, R.id.income});

        // 3600 * 1000 / 60 = 60000 ms, one minute.
        setMinInterval(3600 * 1000 / 60);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mining_list, container, false);

        View header = null;
        // Only BTC and LTC inflate a header; each case looks up its own value views plus the
        // shared ad view.
        switch (poolType) {
            case BTC:
                header = inflater.inflate(R.layout.list_header_mining_btc, null);
                currentTDay = (TextView) header.findViewById(R.id.current_t_day);
                nextTDay = (TextView) header.findViewById(R.id.next_t_day);
                btcAdjust = (TextView) header.findViewById(R.id.adjust);
                adText = (TextView) header.findViewById(R.id.ad);
                break;
            case LTC:
                header = inflater.inflate(R.layout.list_header_mining_ltc, null);
                ltcCurrentMDay = (TextView) header.findViewById(R.id.ltc_current_m_day);
                ltcNextMDay = (TextView) header.findViewById(R.id.ltc_next_m_day);
                ltcAdjust = (TextView) header.findViewById(R.id.ltc_adjust);
                adText = (TextView) header.findViewById(R.id.ad);
                break;
        }

        poolList = (ListView) v.findViewById(R.id.pool_list);
        // The header becomes list position 0, which the click handler below allows for.
        poolList.addHeaderView(header);
        poolList.setAdapter(poolAdapter);
        poolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header, so position n maps to poolItems.get(n - 1); tapping
                // the first pool gives position 1 and index 0.
                if (position > 0) {
                    Map map = poolItems.get(position - 1);
                    if (map != null) {
                        PoolItem item = (PoolItem)map.get("item");
                        if (item != null) {
                            Intent intent = new Intent(getActivity(), PoolDetailActivity.class);
                            intent.putExtra("item", item);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void loadData() {
        GetMinerTask task = new GetMinerTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                // Results that arrive after the fragment is detached are dropped entirely,
                // stopRefreshing included.
                if (isAdded()) {
                    if (result != null) {
                        poolInfo = (MinerSummary)result;

                        switch (poolType) {
                            case BTC:
                                String cnyPerGday;
                                String nextcnyPerGday;
                                // BTC figures are multiplied by 1000 before formatting, so 0.0004
                                // is passed as 0.4; the CNY string gets no symbol while USD gets a
                                // leading dollar sign.
                                if (AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)) {
                                    cnyPerGday = AmountFormatter.formatCoinPrice2(CoinType.BTC, poolInfo.cnyPerGday * 1000);
                                    nextcnyPerGday = AmountFormatter.formatCoinPrice2(CoinType.BTC, poolInfo.nextCnyPerGday * 1000);
                                } else {
                                    cnyPerGday = "$" + AmountFormatter.formatCoinPrice2(CoinType.BTC, poolInfo.usdPerGday * 1000);
                                    nextcnyPerGday = "$" + AmountFormatter.formatCoinPrice2(CoinType.BTC, poolInfo.nextUsdPerGday * 1000);
                                }
                                currentTDay.setText(AmountFormatter.formatCoinPrice4(CoinType.BTC, poolInfo.btcPerGday * 1000) + " = " + cnyPerGday);
                                nextTDay.setText(AmountFormatter.formatCoinPrice4(CoinType.BTC, poolInfo.nextBtcPerGday * 1000) + " = " + nextcnyPerGday);
                                // days_later is a format string filled with nextDifficultyTime.
                                btcAdjust.setText(String.format(getString(R.string.days_later), poolInfo.nextDifficultyTime));
                                break;
                            case LTC:
                                String cnyPerDay;
                                String nextcnyPerDay;
                                // LTC figures are formatted as received, with no scaling, unlike
                                // the BTC branch.
                                if (AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)) {
                                    cnyPerDay = AmountFormatter.formatCoinPrice2(CoinType.LTC, poolInfo.cnyPerDay);
                                    nextcnyPerDay = AmountFormatter.formatCoinPrice2(CoinType.LTC, poolInfo.nextCnyPerDay);
                                } else {
                                    cnyPerDay = "$" + AmountFormatter.formatCoinPrice2(CoinType.LTC, poolInfo.usdPerDay);
                                    nextcnyPerDay = "$" + AmountFormatter.formatCoinPrice2(CoinType.LTC, poolInfo.nextUsdPerDay);
                                }
                                ltcCurrentMDay.setText(AmountFormatter.formatCoinPrice4(CoinType.LTC, poolInfo.speedPerDay) + " = " + cnyPerDay);
                                ltcNextMDay.setText(AmountFormatter.formatCoinPrice4(CoinType.LTC, poolInfo.nextSpeedPerDay) + " = " + nextcnyPerDay);
                                ltcAdjust.setText(String.format(getString(R.string.days_later), poolInfo.adjustTime));
                                break;
                        }

                        // The list is rebuilt from scratch on each non-null result, so pools no
                        // longer reported disappear.
                        poolItems.clear();
                        Iterator iter = poolInfo.iteratePools();
                        if (iter.hasNext()) {
                            while(iter.hasNext()) {
                                PoolItem item = (PoolItem) iter.next();
                                Map<String, Object> map = new HashMap<String, Object>();

                                // Pools for other coins are skipped, and the map built before the
                                // test is discarded.
                                if (item.coinType == MiningType.getCoin(poolType)) {
                                    // A blank pool name is shown as the unknown string.
                                    map.put("item_name", AppUtils.isBlank(item.name) ? AppUtils.getAppString(R.string.unknown) : item.name);
                                    map.put("hash_rate", AmountFormatter.formatHashRate(item.coinType, item.hashRate));
                                    map.put("income_btc", AmountFormatter.formatCoinPrice4(item.coinType, item.incomeBtc));
                                    // Row income uses the yuan sign for CNY and the dollar sign
                                    // otherwise, unlike the header, which shows no symbol for CNY.
                                    if (AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)) {
                                        map.put("income", "￥" + AmountFormatter.formatCoinPrice2(item.coinType, item.incomeCny));
                                    } else {
                                        map.put("income", "$" + AmountFormatter.formatCoinPrice2(item.coinType, item.incomeUsd));
                                    }
                                    map.put("item", item);
                                    poolItems.add(map);
                                }
                            }
                        }
                        poolAdapter.notifyDataSetChanged();
                    }

                    // Called whether or not a result came back, so the refresh indicator stops
                    // even when result is null.
                    stopRefreshing();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen-view name has a fixed suffix and does not include poolType.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.minerSummary + "_?");

        // Fetched again on every resume; a null result leaves the previous ad text and click
        // handler in place.
        GetMinerTextAdTask task = new GetMinerTextAdTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (isAdded() && result != null) {
                    // final so the click listener below can reach the ad's link.
                    final MinerTextAd ad = (MinerTextAd) result;
                    adText.setText(ad.desc);
                    adText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link opens inside WebViewActivity rather than in an external
                            // browser.
                            WebViewActivity.start(getActivity(), ad.link);
                        }
                    });
                }
            }
        });
        task.execute();
    }
}
