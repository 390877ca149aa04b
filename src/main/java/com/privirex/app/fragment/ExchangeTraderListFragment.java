/*
 * Fetches and lists the traders for one trade type and currency given as arguments, and opens a
 * trader's detail when a row is tapped. onCreate reads the arguments and createContentView sets up
 * the adapter. loadData, driven by the base refresh fragment, replaces the list with each
 * successful response.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.privirex.app.ExchangeTraderDetailActivity;
import com.privirex.app.R;
import com.privirex.app.customview.ExchangeTraderAdapter;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeTraderListTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;

import java.util.Currency;
import java.util.List;

public class ExchangeTraderListFragment extends BaseRefreshFragment {
    public final static String tradeTypeArgKey = "trade_type";
    public final static String currencyCodeArgKey = "currency_code";

    private List<ExchangeTraderListTask.ExchangeTrader> traders;
    private ExchangeTraderAdapter adapter;
    private TradeType tradeType;
    private Currency currency;
    private ListView listView;

    public ExchangeTraderListFragment() {
    }

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{ R.id.list };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Currency.getInstance throws for a null or unknown ISO 4217 code, so the
            // currency-code argument must be a valid code.
            currency = Currency.getInstance(getArguments().getString(currencyCodeArgKey));
            tradeType = TradeType.fromCode(getArguments().getInt(tradeTypeArgKey));
        }
        setForceRefresh(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_exchange_trader_list, container, false);
        ButterKnife.bind(this, contentView);
        adapter = new ExchangeTraderAdapter(getActivity());

        // The list is found directly here, while ButterKnife.bind only attaches the item click
        // handler.
        listView = (ListView) contentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Needs both tradeType and currency set from the arguments; TradeType.toIndex turns the
        // type into the index the request expects.
        ExchangeTraderListTask.execute(TradeType.toIndex(tradeType), currency.getCurrencyCode(), 0, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String msg, Object data) {
                handleTraders(code, msg, (ExchangeTraderListTask.ExchangeTraderList) data);
            }

            public void handleTraders(int code, String msg, ExchangeTraderListTask.ExchangeTraderList traderList) {
                // Refreshing stops on every response before the isAdded check, so the indicator is
                // cleared even when the result is dropped.
                stopRefreshing();
                if(isAdded()) {
                    // On failure the previous traders and adapter contents are kept.
                    if (Result.isFail(code)) {
                        AppUtils.showToast(getActivity(), msg);
                    } else {
                        traders = traderList.getTraderList();
                        adapter.setTraders(traders);
                    }
                }
            }
        }, null);
    }

    @OnItemClick(R.id.list)
    public void onItemClick(int position) {
        // Taps before the first successful response are ignored. The position indexes the same
        // list that was given to the adapter.
        if (traders != null) {
            ExchangeTraderListTask.ExchangeTrader exchangeTrader = traders.get(position);
            if (exchangeTrader != null)
                ExchangeTraderDetailActivity.start(getActivity(), exchangeTrader.getStrategyId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
