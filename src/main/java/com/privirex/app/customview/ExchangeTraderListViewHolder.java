/*
 * Holds the eleven views of a trader list row, filled in by ButterKnife from their ids when the
 * holder is constructed, so the row's texts can be set without looking the views up again.
 */
package com.privirex.app.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.joanzapata.iconify.widget.IconTextView;

public class ExchangeTraderListViewHolder {
    @Bind(R.id.trader_price_unit)
    TextView mTraderPriceUnit;
    @Bind(R.id.trader_price)
    IconTextView mTraderPrice;
    @Bind(R.id.traded_with_me)
    IconTextView mTradedWithMe;
    @Bind(R.id.trader_name)
    IconTextView mTraderName;
    @Bind(R.id.trader_limit)
    TextView mTraderLimit;
    @Bind(R.id.trader_id)
    IconTextView mTraderId;
    @Bind(R.id.payments)
    TextView mPayments;
    @Bind(R.id.trader_rate)
    IconTextView mTraderRate;
    @Bind(R.id.trader_order_amount)
    IconTextView mTraderOrderAmount;
    @Bind(R.id.chat)
    IconTextView mChat;
    @Bind(R.id.ad)
    TextView mAd;

    /**
     * The given view must contain every bound id, or binding fails here.
     */
    public ExchangeTraderListViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
