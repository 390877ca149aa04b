/*
 * Shows the details of one mining-pool entry taken from the intent's "item" extra: BTC income and
 * next income, the same amounts in the preferred fiat currency, hash rate, unpaid and paid
 * amounts, and last update time. The item's name becomes the title. Without the extra, the
 * inflated layout is returned unfilled.
 */
package com.privirex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirex.app.protocol.miner.PoolItem;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FormatHelper;

public class PoolDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_detail);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PoolDetailFragment())
                    .commit();
        }

        AppUtils.setupToolbar(this, R.string.pool_monitor, true);
    }

    public static class PoolDetailFragment extends Fragment {

        public PoolDetailFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pool_detail, container, false);

            // The item is read from the hosting activity's intent, so whoever starts this activity
            // must put a PoolItem under "item".
            PoolItem item = (PoolItem) getActivity().getIntent().getSerializableExtra("item");
            if (item != null) {
                ((TextView) rootView.findViewById(R.id.income_btc)).setText(
                        AmountFormatter.formatCoinPrice4(item.coinType, item.incomeBtc));

                // A CNY preference shows the CNY fields with a yuan sign; any other preference
                // shows the USD fields with a dollar sign. Both use two-decimal coin-price
                // formatting, while the BTC amounts use the four-decimal formatter.
                if (UserManager.getInstance().getPreferredCurrency().equals(Currency2.CNY)) {
                    ((TextView) rootView.findViewById(R.id.income)).setText("￥" + AmountFormatter.formatCoinPrice2(item.coinType, item.incomeCny));
                    ((TextView) rootView.findViewById(R.id.next_income)).setText("￥" + AmountFormatter.formatCoinPrice2(item.coinType, item.nextIncomeCny));
                } else {
                    ((TextView) rootView.findViewById(R.id.income)).setText("$" + AmountFormatter.formatCoinPrice2(item.coinType, item.incomeUsd));
                    ((TextView) rootView.findViewById(R.id.next_income)).setText("$" + AmountFormatter.formatCoinPrice2(item.coinType, item.nextIncomeUsd));
                }
                ((TextView) rootView.findViewById(R.id.next_income_btc)).setText(
                        AmountFormatter.formatCoinPrice4(item.coinType, item.nextIncomeBtc));
                ((TextView) rootView.findViewById(R.id.hash_rate)).setText(
                        AmountFormatter.formatHashRate(item.coinType, item.hashRate));
                ((TextView) rootView.findViewById(R.id.unpaid)).setText(
                        AmountFormatter.formatCoinValue(item.coinType, item.unpaid));
                ((TextView) rootView.findViewById(R.id.paid)).setText(
                        AmountFormatter.formatCoinValue(item.coinType, item.paid));
                ((TextView) rootView.findViewById(R.id.update_time)).setText(
                        FormatHelper.formatDateTime(item.updateTime));

                // The title is set only when an item is present; otherwise the toolbar keeps the
                // pool-monitor string.
                getActivity().setTitle(item.name);
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The screen name ends in a fixed "_?" and does not carry the coin type.
            AnalyticsTracker.sendScreenView(AnalyticsTracker.minerDetail + "_?");
        }
    }
}
