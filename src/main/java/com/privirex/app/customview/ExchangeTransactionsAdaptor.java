/*
 * Feeds a list of exchange transactions to a ListView, one row per transaction showing a relative
 * time, a price and an amount. setTransactions swaps in a new list and asks the list to redraw.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so the id lookups run
 * only when a row is first inflated.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.ExchangeMainTask;
import com.privirex.app.util.AppUtils;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Collections;
import java.util.List;

public class ExchangeTransactionsAdaptor extends BaseAdapter {
    private Context context;

    /**
     * The inflater is created once here from the given context and reused for every new row.
     */
    public ExchangeTransactionsAdaptor(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Starts as an empty list, so the adapter reports zero rows until setTransactions is called.
     */
    private List<ExchangeMainTask.ExchangeTransaction> transactions = Collections.emptyList();

    /**
     * The list is kept by reference and must not be null, since getCount calls size() on it.
     */
    public void setTransactions(List<ExchangeMainTask.ExchangeTransaction> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list contents shift.
        return position;
    }

    private LayoutInflater inflater = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, which is only set on rows
        // inflated below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = inflater.inflate(R.layout.list_item_last_transaction, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ExchangeMainTask.ExchangeTransaction item = (ExchangeMainTask.ExchangeTransaction) getItem(position);
        // A null entry leaves the row's three views untouched.
        if (item != null) {
            holder.mDate.setText(AppUtils.formatTimeAgo(item.getDate()));
            holder.mPrice.setText(item.getPrice());
            holder.mAmount.setText(item.getAmount());
        }
        return convertView;
    }

    /**
     * Holds the row's three views so getView can fill them without searching the layout again.
     */
    class ViewHolder {
        @Bind(R.id.date)
        TextView mDate;
        @Bind(R.id.price)
        IconTextView mPrice;
        @Bind(R.id.amount)
        TextView mAmount;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
