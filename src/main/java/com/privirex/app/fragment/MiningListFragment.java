/*
 * Shows mining income for one coin type: a header with current and next daily income and time to
 * the next adjustment, above a list of monitored items for that coin, plus a clickable text ad.
 * onCreate reads the type from the arguments and builds an adapter over mListItems, and
 * onCreateContentView inflates the header for that type and binds its TextViews. onRefresh fetches
 * Mining data with the stored user credentials, fills the header and rebuilds the list. onResume
 * loads the ad into mAd, which both header layouts contain, and tapping a row opens
 * PoolDetailActivity with that row's MonitorItem.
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

import com.privirex.app.Config;
import com.privirex.app.PoolDetailActivity;
import com.privirex.app.R;
import com.privirex.app.WebViewActivity;
import com.privirex.app.protocol.mining.GetMiningTask;
import com.privirex.app.protocol.mining.GetTextAdTask;
import com.privirex.app.protocol.mining.Mining;
import com.privirex.app.protocol.mining.MonitorItem;
import com.privirex.app.protocol.mining.TextAd;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.MiningType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiningListFragment extends RefreshableFragment {

    public static final String ARG_TYPE = "type";

    /**
     * Last Mining result received; replaced on each successful refresh.
     */
    Mining mMining;

    /**
     * Views of the BTC header; set only when the type is BTC and left null for LTC.
     */
    TextView mCurrentTDay;
    TextView mNextTDay;
    TextView mAdjust;

    TextView mAd;

    /**
     * Views of the LTC header; set only when the type is LTC.
     */
    TextView mLtcCurrentMDay;
    TextView mLtcNextMDay;
    TextView mLtcAdjust;

    ListView mListView;
    /**
     * Rows shown by mAdaptor; each map holds the four display strings under the adapter keys plus
     * the MonitorItem under "item". The adapter keeps this same list, so it is changed in place
     * and never reassigned.
     */
    private List<Map<String, Object>> mListItems;
    private SimpleAdapter mAdaptor;

    /**
     * Decides which header is inflated, which header fields are filled and which items pass the
     * coin filter.
     */
    private MiningType mMiningType;

    @Override
    protected int[] getRefreshChildren() {
        // Only the pool list is listed as a refresh child.
        int[] ret = {R.id.pool_list};
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.getArguments() != null) {
            // The string must be the exact name of a MiningType constant, as
            // MiningListFragmentFactory stores it; enum valueOf throws IllegalArgumentException
            // for any other name.
            mMiningType = MiningType.valueOf(this.getArguments().getString(ARG_TYPE));
        }

        mListItems = new ArrayList<Map<String, Object>>();

        // Built before any view exists, so onCreateContentView can attach it and onRefresh can
        // update its data; the from keys pair one to one with the view ids in list_item_pool.
        mAdaptor = new SimpleAdapter(
                getActivity(),
                mListItems,
                R.layout.list_item_pool,
                new String[] { "item_name", "hash_rate", "income_btc", "income" },
                new int[] { R.id.item_name, R.id.hash_rate, R.id.income_btc, R.id.income});

        setMinRefreshInterval(60000);
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pool_list_view = inflater.inflate(R.layout.fragment_mining_list, container, false);

        View headerView = null;

        switch (mMiningType) {
            case BTC:
                // Inflated without a parent; addHeaderView attaches it to the list further down.
                headerView = inflater.inflate(R.layout.list_header_mining_btc, null);
                mCurrentTDay = (TextView) headerView.findViewById(R.id.current_t_day);
                mNextTDay    = (TextView) headerView.findViewById(R.id.next_t_day);
                mAdjust = (TextView) headerView.findViewById(R.id.adjust);
                mAd = (TextView) headerView.findViewById(R.id.ad);
                break;
            case LTC:
                headerView = inflater.inflate(R.layout.list_header_mining_ltc, null);
                mLtcCurrentMDay = (TextView) headerView.findViewById(R.id.ltc_current_m_day);
                mLtcNextMDay = (TextView) headerView.findViewById(R.id.ltc_next_m_day);
                mLtcAdjust = (TextView) headerView.findViewById(R.id.ltc_adjust);
                mAd = (TextView) headerView.findViewById(R.id.ad);
                break;
            default:
                break;
        }

        mListView = (ListView) pool_list_view.findViewById(R.id.pool_list);
        // The header takes adapter position 0, which shifts every row position by one in the click
        // handler.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdaptor);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // position 0 is the header view
                if(position <= 0)
                    return;

                // Rows start at position 1 after the header, so position 3 reads
                // mListItems.get(2).
                Map<String, Object> listItem = mListItems.get(position - 1);
                if(listItem != null) {
                    // The MonitorItem sits under a key the adapter does not display, so it travels
                    // with the row only for this click.
                    MonitorItem item = (MonitorItem) listItem.get("item");
                    if(item != null) {
                        Intent intent = new Intent(getActivity(), PoolDetailActivity.class);
                        intent.putExtra("item", item);
                        getActivity().startActivity(intent);
                    }
                }

            }
        });

        return pool_list_view;
    }

    @Override
    public void onRefresh() {
        // Credentials are read on each refresh, so a change in Config applies to the next fetch.
        String userName = Config.getInstance().getUserEmail();
        String password = Config.getInstance().getUserPassword();

        GetMiningTask mGetMinerTask = new GetMiningTask(userName, password);
        mGetMinerTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(Object result) {
                // The task can finish after the fragment is detached, when getString and
                // getActivity cannot be used; the result is then dropped and stopRefreshing is not
                // reached.
                if(isAdded() == false) {
                    return;
                }

                // A null result leaves the header and list as they were but still ends the refresh
                // below.
                if(result != null) {
                    mMining = (Mining) result;

                    switch (mMiningType) {
                        case BTC:
                            String incomeCurrent;
                            String incomeNext;
                            if(Config.getInstance().getPreferredCurrency().equals(CurrencyType.CNY)){
                                // Per-Gday figures are scaled by 1000 for the TDay views: a
                                // cny_per_Gday of 0.05 is formatted as 50.0. Any currency other
                                // than CNY uses the USD fields with a dollar sign.
                                incomeCurrent = Misc.formatIncome(CoinType.BTC, mMining.cny_per_Gday * 1000);
                                incomeNext = Misc.formatIncome(CoinType.BTC, mMining.next_cny_per_Gday * 1000);
                            } else {
                                incomeCurrent = "$" + Misc.formatIncome(CoinType.BTC, mMining.usd_per_Gday * 1000);
                                incomeNext = "$" + Misc.formatIncome(CoinType.BTC, mMining.next_usd_per_Gday * 1000);
                            }

                            // Each line reads coin amount, " = ", then the amount in the preferred
                            // currency.
                            mCurrentTDay.setText(Misc.formatIncomeAmount(CoinType.BTC, mMining.btc_per_Gday * 1000) + " = " + incomeCurrent);
                            mNextTDay.setText(Misc.formatIncomeAmount(CoinType.BTC, mMining.next_btc_per_Gday * 1000) + " = " + incomeNext);
                            // Two decimals: a next_difficulty_time of 3.456 shows as "3.46"
                            // followed by the days_later text.
                            mAdjust.setText(String.format("%.2f", mMining.next_difficulty_time)  + " " + getString(R.string.days_later));
                            break;
                        case LTC:
                            String ltcIncomeCurrent;
                            String ltcIncomeNext;
                            if(Config.getInstance().getPreferredCurrency().equals(CurrencyType.CNY)){
                                // LTC figures are per day and are formatted without scaling.
                                ltcIncomeCurrent = Misc.formatIncome(CoinType.LTC, mMining.ltc_cny_per_day);
                                ltcIncomeNext = Misc.formatIncome(CoinType.LTC, mMining.ltc_next_cny_per_day);
                            } else {
                                ltcIncomeCurrent = "$" + Misc.formatIncome(CoinType.LTC, mMining.ltc_usd_per_day);
                                ltcIncomeNext = "$" + Misc.formatIncome(CoinType.LTC, mMining.ltc_next_usd_per_day);
                            }

                            mLtcCurrentMDay.setText(Misc.formatIncomeAmount(CoinType.LTC, mMining.ltc_speed_per_day) + " = " + ltcIncomeCurrent);
                            mLtcNextMDay.setText(Misc.formatIncomeAmount(CoinType.LTC, mMining.ltc_next_speed_per_day) + " = " + ltcIncomeNext);
                            mLtcAdjust.setText(String.format("%.2f", mMining.ltc_adjust_time)  + " " + getString(R.string.days_later));
                            break;
                        default:
                            break;
                    }


                    // Rows are rebuilt from scratch on each successful refresh, so items missing
                    // from the new result leave the list.
                    mListItems.clear();

                    for(MonitorItem item : mMining) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        // Only items whose coin matches this fragment's type become rows; a BTC
                        // fragment skips LTC items.
                        if(item.coin == MiningType.getCoin(mMiningType)) {
                            // An empty or null name shows the unknown string instead.
                            listItem.put("item_name", Misc.isEmptyOrNull(item.name) ?
                                    Misc.getStringAnyWhere(R.string.unknown) : item.name );
                            listItem.put("hash_rate", Misc.formatHashRate(item.coin, item.hash_rate));
                            listItem.put("income_btc", Misc.formatIncomeAmount(item.coin, item.income_btc));

                            if(Config.getInstance().getPreferredCurrency().equals(CurrencyType.CNY)){
                                // The CNY amount gets a fixed prefix character; any other
                                // preferred currency uses the USD value with a dollar sign.
                                listItem.put("income", "\uffe5" + Misc.formatIncome(item.coin, item.income_cny) );
                            } else {
                                listItem.put("income", "$" + Misc.formatIncome(item.coin, item.income_usd));
                            }

                            listItem.put("item", item);

                            mListItems.add(listItem);
                        }
                    }

                    // Needed because the adapter's list was edited in place; without it the
                    // ListView keeps drawing the old rows.
                    mAdaptor.notifyDataSetChanged();
                }

                // Ends the refresh whether or not data arrived.
                stopRefreshing();
            }
        });
        mGetMinerTask.execute();
    }

    public void onResume() {
        super.onResume();
        GoogleAnalystics.sendScreen(GoogleAnalystics.MINER_SUMMARY + "_?");

        // A new ad request runs on every resume, replacing the ad text and click target each time.
        GetTextAdTask getTextAdTask = new GetTextAdTask();
        getTextAdTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(Object result) {
                if(isAdded() == false)
                    return;

                if(result != null) {
                    // Final so the click listener can read its link after this callback has
                    // returned.
                    final TextAd ad = (TextAd)result;
                    mAd.setText(ad.desc);
                    mAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewActivity.start(getActivity(), ad.link);
                        }
                    });
                }
            }
        });
        getTextAdTask.execute();

    }
}
