package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.ExchangeTraderListTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;

import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Adapter for exchange traders. Each row shows what the best-trader header of the exchange page
 * shows: name, id, whether the user traded with them, rate, deal count, price with its currency
 * symbol, limits, payment methods and ad. The chat icon opens a chat with the trader.
 */
public class ExchangeTraderAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<ExchangeTraderListTask.ExchangeTrader> traders = Collections.emptyList();

    public ExchangeTraderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself and redraws. Must not be null.
     */
    public void setTraders(List<ExchangeTraderListTask.ExchangeTrader> traders) {
        this.traders = traders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return traders.size();
    }

    @Override
    public Object getItem(int position) {
        return traders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeTraderListViewHolder holder;
        if (convertView != null) {
            holder = (ExchangeTraderListViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_exchange_trader, parent, false);
            holder = new ExchangeTraderListViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ExchangeTraderListTask.ExchangeTrader trader = traders.get(position);
        holder.mTraderName.setText(trader.getUserName());
        holder.mTraderId.setText("ID:" + trader.getUserId());
        holder.mTradedWithMe.setVisibility(trader.getOrderAmountWithMe() > 0 ? View.VISIBLE : View.INVISIBLE);
        AppUtils.setIconPrefixText(holder.mTraderRate, PrivirexIcon.bk_rate, trader.getRate());
        AppUtils.setIconPrefixText(holder.mTraderOrderAmount, PrivirexIcon.bk_deal, trader.getOrderAmount());
        holder.mTraderPrice.setText(trader.getPrice());
        // The code must be an ISO 4217 code, or Currency.getInstance throws.
        holder.mTraderPriceUnit.setText(Currency.getInstance(trader.getCurrencyCode()).getSymbol());
        holder.mTraderLimit.setText(String.format(context.getString(R.string.exchange_trade_limit),
                trader.getMinLimit(), trader.getMaxLimit()));
        holder.mPayments.setText(trader.getPaymentMethods());
        holder.mAd.setText(trader.getAd());
        holder.mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startChat(context, ChatRequestTask.PURPOSE_EXCHANGE_TRADER_CHAT, trader.getUserId(), null);
            }
        });
        return convertView;
    }
}
