/*
 * Binds exchange orders to list rows, reusing rows that the list view recycles. Each inflated row
 * keeps a ViewHolder in its tag, so a reused row skips the findViewById lookups. setOrders swaps
 * the whole list and asks the list view to redraw.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderBasic;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for exchange orders. Each row shows the other party, how long ago the order was made,
 * its status, and unit price, amount and total. In the list of unfinished orders a red dot marks
 * the orders waiting for the user to act.
 */
public class ExchangeOrderListAdaptor extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Set once in the constructor; only when it is true can the red dot be shown.
     */
    private final boolean unfinished;
    /**
     * Empty until setOrders, so getCount is 0 and no rows are drawn.
     */
    private List<ExchangeOrderBasic> orders = Collections.emptyList();

    public ExchangeOrderListAdaptor(Context context, boolean unfinished) {
        inflater = LayoutInflater.from(context);
        this.unfinished = unfinished;
    }

    /**
     * Keeps the caller's list itself and redraws. Must not be null.
     */
    public void setOrders(List<ExchangeOrderBasic> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids change meaning whenever setOrders gives a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds the ViewHolder set when it was inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Passing parent with attachToRoot false gives the row its layout params without
            // adding it; the list view adds it.
            convertView = inflater.inflate(R.layout.list_item_exchange_order, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ExchangeOrderBasic order = orders.get(position);
        holder.peer.setText(order.getPeerName());
        // Every field is set on each call, so a recycled row shows nothing of the order it held
        // before.
        holder.peer.setTipOn(unfinished && order.getNeedProcessByMe());
        holder.time.setText(order.getTime());
        holder.status.setText(order.getStatus());
        // The price is shown as its value, a space, then the symbol of the order's currency.
        holder.price.setText(order.getUnitPrice() + " " + order.getCurrency().getSymbol());
        holder.amount.setText(order.getAmount());
        holder.total.setText(order.getTotal() + " " + order.getCurrency().getSymbol());
        return convertView;
    }

    private static class ViewHolder {
        final RedDotIconTextView peer;
        final TextView time;
        final TextView status;
        final TextView price;
        final TextView amount;
        final TextView total;

        ViewHolder(View view) {
            peer = (RedDotIconTextView) view.findViewById(R.id.peer_name);
            time = (TextView) view.findViewById(R.id.time);
            status = (TextView) view.findViewById(R.id.status);
            price = (TextView) view.findViewById(R.id.price);
            amount = (TextView) view.findViewById(R.id.amount);
            total = (TextView) view.findViewById(R.id.total);
        }
    }
}
