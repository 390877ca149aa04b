/*
 * Shows the market and bound account for the market id passed by startActivity, then fills a
 * name/value list from the market's account-info task. The market comes from TradeMarketFactory.
 * The header is set once in onCreate, while the list rows arrive later in the task callback, which
 * rewrites mItems in place and notifies the adapter.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's bound account on one third-party trade market: the market, the bound account name
 * and the account details the market's account-info task returns, one name/value row each.
 * Opened from the trade detail menu.
 */
public class TradeAccountActivity extends BaseActivity {
    private static final String EXTRA_MARKET_ID = "market_id";

    private ITradeMarket mMarket;
    /**
     * The adapter holds this same list object, so rows are cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    private SimpleAdapter mAdapter;

    public static void startActivity(Context context, String marketId) {
        Intent intent = new Intent(context, TradeAccountActivity.class);
        intent.putExtra(EXTRA_MARKET_ID, marketId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_account);
        AppUtils.setupToolbar(this, R.string.menu_trade_account, true);

        mMarket = TradeMarketFactory.getInstance(getIntent().getStringExtra(EXTRA_MARKET_ID));

        ((TextView) findViewById(R.id.market)).setText(mMarket.getName());
        ((TextView) findViewById(R.id.account)).setText(mMarket.isBoundAccount()
                ? mMarket.getBoundAccountName() : getString(R.string.unbound));

        // The keys "name" and "value" map to R.id.name and R.id.value in each row; the callback
        // below must put the same keys.
        mAdapter = new SimpleAdapter(this, mItems, R.layout.list_item_trade_account,
                new String[]{"name", "value"},
                new int[]{R.id.name, R.id.value});
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);

        loadAccountInfo();
    }

    private void loadAccountInfo() {
        mMarket.executeAccountInfoTask(new OnTradeTaskFinished() {
            @Override
            public void onTradeTaskFinished(ITradeMarket market) {
                // The task can finish after the screen is closing; the result is then dropped.
                if (isFinishing()) {
                    return;
                }
                IAccountInfo accountInfo = market.getAccountInfo();
                // Null when the request failed; the rows stay as they were.
                if (accountInfo == null) {
                    return;
                }
                // Cleared first, so a repeated load replaces the rows instead of appending to
                // them.
                mItems.clear();
                for (Pair<String, String> pair : accountInfo.getItems()) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("name", pair.first);
                    item.put("value", pair.second);
                    mItems.add(item);
                }
                // Needed because the list was changed in place behind the adapter.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
