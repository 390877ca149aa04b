/*
 * Binds each potential customer to one recycled list row. A new row is inflated once and keeps a
 * ViewHolder in its tag, so later binds reuse the same child views. setCustomers swaps the backing
 * list and notifies the list view, and getView then reads the item at the row's position. Avatars
 * load through the shared ImageLoader, with a bundled image when the URL is blank.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.ExchangeRequirementAddPermissionApplyTask.RequirementAddPermissionApplyResultDao.PotentialCustomers;
import com.privirex.app.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the customers who may be given permission on a requirement. Each row shows the
 * customer's avatar, name and id, in the order of the list given.
 */
public class RequirementCustomerListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts empty so that getCount returns 0 before setCustomers runs, and no method needs a null
     * check.
     */
    private List<PotentialCustomers> customers = Collections.emptyList();

    public RequirementCustomerListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list and redraws; null shows no rows.
     */
    public void setCustomers(List<PotentialCustomers> customers) {
        // Only the reference is stored, so a caller that later changes its list must call
        // setCustomers again; otherwise the count and the rows can disagree.
        this.customers = customers == null ? Collections.<PotentialCustomers>emptyList() : customers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a customer when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // Every inflated row gets its holder in the else branch, so a recycled row always has
            // one here.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_requirement_customer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        PotentialCustomers customer = customers.get(position);
        // A blank avatar URL shows the bundled default image.
        if (!AppUtils.isBlank(customer.avatar)) {
            ImageLoader.getInstance().displayImage(customer.avatar, holder.avatar);
        } else {
            // A recycled row may still have a load pending for the previous customer's avatar;
            // cancelling it stops that image from later covering the default.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.image_default_avatar);
        }
        holder.name.setText(customer.name);
        holder.id.setText("ID:" + customer.id);
        return convertView;
    }

    /**
     * Finds the three child views once per inflated row rather than on every bind.
     */
    private static class ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView id;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            id = (TextView) view.findViewById(R.id.customer_id);
        }
    }
}
