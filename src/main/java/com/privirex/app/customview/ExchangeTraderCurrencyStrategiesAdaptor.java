/*
 * Shows a trader's currency strategies as list rows. Each row has a currency code and symbol, an
 * enable switch, order and BTC amounts, min and max trade amounts, a price reference, a signed
 * float percentage and a warning. setStrategies swaps the list and notifies the list view, which
 * calls getView; getView reuses a row's ViewHolder from its tag and rewrites the fields. When the
 * user toggles a row's switch, the row position, strategy id and new state go to the listener set
 * through setListener, if there is one.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.model.ExchangeTraderCurrencyStrategy;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AmountFormatter;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Collections;
import java.util.List;

public class ExchangeTraderCurrencyStrategiesAdaptor extends BaseAdapter {
    /**
     * Empty until setStrategies is called, so the list shows no rows and getItem is not called
     * before data arrives.
     */
    private List<ExchangeTraderCurrencyStrategy> strategies = Collections.emptyList();
    private Context context = null;
    private LayoutInflater inflater = null;
    private TradeType tradeType;
    private OnStrategyEnabledListener listener = null;

    /**
     * Can be set or replaced at any time, since the switch callbacks read this field when a toggle
     * happens rather than when the row was bound.
     */
    public void setListener(OnStrategyEnabledListener listener) {
        this.listener = listener;
    }

    public ExchangeTraderCurrencyStrategiesAdaptor(Context context, TradeType tradeType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tradeType = tradeType;
    }

    public void setStrategies(List<ExchangeTraderCurrencyStrategy> strategies) {
        this.strategies = strategies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strategies.size();
    }

    @Override
    public Object getItem(int position) {
        return strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_exchange_trader_currency_strategy, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ExchangeTraderCurrencyStrategy strategy = (ExchangeTraderCurrencyStrategy) getItem(position);
        if (strategy != null) {
            holder.mCurrency.setText(strategy.getCurrency().getCurrencyCode());
            holder.mCurrencyName.setText(strategy.getCurrency().getSymbol());
            // The old callback is removed before setChecked; otherwise, restoring a recycled row's
            // switch state would fire the previous row's callback as if the user had toggled it.
            holder.mEnable.setOnCheckedChangeListener(null);
            holder.mEnable.setChecked(strategy.isEnabled());
            holder.mOrderAmount.setText(strategy.getOrderAmount());

            holder.mBtcAmount.setText(strategy.getBtcAmount());

            holder.mMin.setText(strategy.getMinTradeAmount());
            holder.mMax.setText(strategy.getMaxTradeAmount());
            if (tradeType == TradeType.BUY) {
                holder.mLabelMin.setText(R.string.min);
                holder.mLabelMax.setText(R.string.max);
            } else {
                holder.mLabelMin.setText(R.string.min);
                holder.mLabelMax.setText(R.string.max);
            }
            holder.mReference.setText(strategy.getPriceReferenceName());
            holder.mFloatRatio.setText(AmountFormatter.formatSignedPercent(strategy.getFloatRatio()));
            holder.mWarning.setText(strategy.getWarning());
            // The id and position are captured in the new callback, so a toggle reports the item
            // the row shows now and not the one it showed before reuse.
            final String id = strategy.getId();
            holder.mEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {

                        listener.onEnabledChanged(position, id, isChecked);
                    }
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.currency)
        TextView mCurrency;

        @Bind(R.id.currency_name)
        TextView mCurrencyName;

        @Bind(R.id.enable)
        SwitchCompat mEnable;

        @Bind(R.id.order_amount)
        TextView mOrderAmount;

        @Bind(R.id.btc_amount)
        IconTextView mBtcAmount;

        @Bind(R.id.min)
        TextView mMin;

        @Bind(R.id.max)
        TextView mMax;

        @Bind(R.id.label_min)
        TextView mLabelMin;

        @Bind(R.id.label_max)
        TextView mLabelMax;

        @Bind(R.id.reference)
        TextView mReference;

        @Bind(R.id.float_ratio)
        TextView mFloatRatio;

        @Bind(R.id.warning)
        TextView mWarning;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the row position, the strategy's id and the switch's new state each time a bound
     * switch changes after getView has attached the callback.
     */
    public interface OnStrategyEnabledListener {
        void onEnabledChanged(int position, String strategyId, boolean enabled);
    }
}
