/*
 * Supplies list rows for exchange payment methods, each showing a title, description, state and
 * reason. setItems replaces the backing list and notifies the list view, which then calls getCount
 * and getView. getView inflates a row once and keeps its ViewHolder in the view's tag. When a row
 * is recycled, it reuses that holder and only rewrites the four texts.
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
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;

import java.util.Collections;
import java.util.List;

public class ExchangePaymentMethodsAdaptor extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 and no row is requested before setItems is
     * called.
     */
    private List<ExchangeCurrencyPaymentMethod> items = Collections.emptyList();
    private Context context = null;
    private LayoutInflater inflater = null;

    public ExchangePaymentMethodsAdaptor(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ExchangeCurrencyPaymentMethod> items) {
        // The list is kept as given and must not be null, since getCount calls size on it
        // directly.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A non-null convertView is a row this adapter inflated earlier, so its tag holds the
        // ViewHolder stored in the else branch.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_exchange_payment_method, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Position is always below getCount, so the lookup stays within the current list.
        ExchangeCurrencyPaymentMethod item = (ExchangeCurrencyPaymentMethod) getItem(position);
        holder.mTitle.setText(item.getTitle());
        holder.mDesc.setText(item.getDescription());
        holder.mState.setText(item.getState());
        holder.mReason.setText(item.getReason());

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.title)
        TextView mTitle;

        @Bind(R.id.desc)
        TextView mDesc;

        @Bind(R.id.state)
        TextView mState;
        @Bind(R.id.reason)
        TextView mReason;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
