/*
 * Feeds a list widget with one row per OrderCountItem, each row showing the item's title and a red
 * dot that is lit only when the item's count is above zero. The list is held by reference;
 * setItems swaps it and tells the attached view to redraw. getView recycles row views and keeps
 * the looked-up title view in a ViewHolder stored in the row's tag.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privirex.app.R;
import com.privirex.app.util.OrderCountItem;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {

    /**
     * Held by reference and not copied, so changes made by the caller show only after setItems or
     * another notify.
     */
    private ArrayList<OrderCountItem> items;
    private Context context;

    public PopupMenuAdapter(ArrayList<OrderCountItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(ArrayList<OrderCountItem> items) {
        this.items = items;
        // Without this call the view keeps drawing rows from the old list and its old count.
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
        // The position doubles as the id, so an id refers to a slot rather than to a particular
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the row is inflated once and its
        // holder cached in the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_popup_window, null, false);
            viewHolder.titleView = (RedDotIconTextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (null != items) {
            OrderCountItem item = items.get(position);
            if (null != viewHolder.titleView) {
                viewHolder.titleView.setText(item.title);
                // For example, a count of 3 shows the dot, while 0 or a negative count hides it.
                viewHolder.titleView.setTipOn(item.count > 0);
            }
        }
        return convertView;
    }

    /**
     * Caches the title view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        RedDotIconTextView titleView;
    }
}
