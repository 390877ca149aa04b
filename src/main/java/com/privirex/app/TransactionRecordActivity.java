/*
 * Lists the account history for the market id passed by startActivity. onCreate resolves the
 * market through TradeMarketFactory, binds mItems to a four-column SimpleAdapter and starts the
 * market's transactions task. The task's callback hands the list to showTransactions, which
 * rebuilds mItems in place and notifies the adapter. Amounts are formatted with the market's own
 * formatter, once in the market's coin and once in CNY.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.Coin;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account history of the user's bound account on one third-party trade market (the market's
 * transactions task): type, date, and the coin and CNY amounts of each entry. Opened from the
 * trade detail menu.
 */
public class TransactionRecordActivity extends BaseActivity {
    private static final String EXTRA_MARKET_ID = "market_id";

    private ITradeMarket mMarket;
    /**
     * The adapter keeps a reference to this list, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    private SimpleAdapter mAdapter;

    public static void startActivity(Context context, String marketId) {
        Intent intent = new Intent(context, TransactionRecordActivity.class);
        intent.putExtra(EXTRA_MARKET_ID, marketId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        AppUtils.setupToolbar(this, R.string.menu_transaction_record, true);

        mMarket = TradeMarketFactory.getInstance(getIntent().getStringExtra(EXTRA_MARKET_ID));

        // The four keys must match those put by showTransactions; a key with no matching entry
        // leaves its view empty.
        mAdapter = new SimpleAdapter(this, mItems, R.layout.list_item_transaction_record,
                new String[]{"type", "date", "coin_amount", "cny_amount"},
                new int[]{R.id.type, R.id.date, R.id.coin_amount, R.id.cny_amount});
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);

        loadTransactions();
    }

    private void loadTransactions() {
        mMarket.executeTransactionsTask(new OnTradeTaskFinished() {
            @Override
            public void onTradeTaskFinished(ITradeMarket market) {
                // Results that arrive while the screen is finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                showTransactions(market.getTransactions());
            }
        });
    }

    /**
     * A null list (failed request) leaves the rows as they were.
     */
    private void showTransactions(List<ITransaction> transactions) {
        if (transactions == null) {
            return;
        }
        // Cleared so that each load replaces the rows rather than appending to them.
        mItems.clear();
        IFormatter formatter = mMarket.getFormatter();
        // The market's coin is converted once to a CurrencyType and used for every row's amount
        // and unit.
        CurrencyType coinCurrency = Coin.toCurrencyType(mMarket.getCoin());
        for (ITransaction transaction : transactions) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", TransactionType.getLabel(transaction.getType()));
            item.put("date", Misc.dateToLocalString(transaction.getDate()));
            // Each amount is the formatted balance, then a space, then the currency's name from
            // CurrencyType.toString.
            item.put("coin_amount", formatter.formatBalance(coinCurrency, transaction.getAmount(coinCurrency))
                    + " " + CurrencyType.toString(coinCurrency));
            item.put("cny_amount", formatter.formatBalance(CurrencyType.CNY, transaction.getAmount(CurrencyType.CNY))
                    + " " + CurrencyType.toString(CurrencyType.CNY));
            // Kept with the row under "obj"; the adapter binds only the four keys above, so this
            // entry is not displayed.
            item.put("obj", transaction);
            mItems.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }
}
