/*
 * Lists trade requirements, with one row per item. Each row shows the price with a currency
 * symbol, the creator's name and id, a fixed, negotiable or authorized label, the amount range,
 * rating, order count and the hours and minutes left. setRequirements stores the list and currency
 * code and notifies the list view, which then calls getCount and getView. getView reuses a row's
 * ViewHolder from its tag and rewrites its parts. The holder records each view's default colors
 * and background when it is created, so reused rows can be put back to their normal look.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.ExchangeGetRequirementsTask;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.Currency;

public class ExchangeRequirementsAdapter extends BaseAdapter {

    /**
     * Null until setRequirements is called; getCount treats that as zero rows, so getItem is not
     * reached before then.
     */
    private ExchangeGetRequirementsTask.RequirementsList requirements;
    private Context context = null;
    private LayoutInflater inflater = null;
    private TradeType tradeType;
    /**
     * Passed to Currency.getInstance for every row, so it must be a valid ISO 4217 code; an
     * unknown code throws IllegalArgumentException and null throws NullPointerException.
     */
    private String currencyCode;

    public ExchangeRequirementsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setRequirements(ExchangeGetRequirementsTask.RequirementsList requirements, String currencyCode) {
        this.requirements = requirements;
        this.currencyCode = currencyCode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return requirements == null ? 0 : requirements.getmRequirements().size();
    }

    @Override
    public Object getItem(int position) {
        return requirements.getmRequirements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_requirement, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ExchangeGetRequirementsTask.RequirementItem item = (ExchangeGetRequirementsTask.RequirementItem) getItem(position);
        // Overwritten on every row bound, so it holds the trade type of the last row drawn rather
        // than one for the whole list.
        tradeType = TradeType.fromIndex(item.getTraderTypeBs());
        // The currency symbol, looked up for the default locale, is placed directly before the
        // price with no space.
        holder.currency.setText(String.valueOf(Currency.getInstance(currencyCode).getSymbol() + item.getPriceValue()));
        holder.username.setText(item.getUsername());
        holder.userId.setText("(" + item.getUserId() + ")");
        // Each branch also sets the label color, because the row may be reused from one that
        // showed the other state. A value of 0 restores the captured default color and picks the
        // fixed or negotiable text by price type; a value of 1 shows the authorized text in the
        // theme's hot color.
        if (item.getTrageEnable() == 0) {
            holder.bargainType.setTextColor(holder.bargainTypeColors);
            if (item.getPriceType() == 0) {
                holder.bargainType.setText(R.string.fixed_price);
            } else if (item.getPriceType() == 1) {
                holder.bargainType.setText(R.string.negotiate_price);
            }
        } else if (item.getTrageEnable() == 1) {
            holder.bargainType.setText(R.string.fragment_request_authorized);
            holder.bargainType.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_hot)));
        }
        holder.quotaAmount.setText(item.getAmountMin() + "~" + item.getAmountAvl());
        // A rating of zero or below is shown as -- instead of a number.
        if (item.getCreatorRate() <= 0.0F) {
            AppUtils.setIconPrefixText(holder.rate, PrivirexIcon.bk_rate, "--");
        } else {
            AppUtils.setIconPrefixText(holder.rate, PrivirexIcon.bk_rate, String.valueOf(item.getCreatorRate()));
        }
        AppUtils.setIconPrefixText(holder.orders, PrivirexIcon.bk_deal, String.valueOf(item.getCreatorOa()));
        holder.quotaText.setText(context.getString(R.string.trade_amount) + ":");
        // This splits the remaining time. For 93780, restMinute is 3, restHour is 2 and restDay is 1,
        // and the label below reads 26:03.
        long restMinute = item.getRequirementRemainingTime()/60L%60;
        // Hours are taken modulo 24 here, and the days are added back as 24 hours each when the
        // label is built, so the label shows total hours rather than a day count.
        long restHour = item.getRequirementRemainingTime()/60L/60L%24;
        long restDay = item.getRequirementRemainingTime()/60L/60L/24L;
        // Pads each part to at least two digits, so 5 hours and 7 minutes read 05:07; 100 or more
        // hours still print in full.
        DecimalFormat df = new DecimalFormat("00");
        // Status 2 shows the invalid label in the hot color and greys the price, name and amount
        // texts over a background4 backdrop. Status 1 writes back the defaults the holder
        // captured, which is needed because a recycled row may come from a status 2 item.
        if (item.getStatus() == 2) {
            holder.remainingTimeIcon.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_hot)));
            AppUtils.setIconPrefixText(holder.remainingTimeIcon, PrivirexIcon.bk_clock, context.getString(R.string.requirement_status_invalid));
            holder.currency.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_secondary)));
            holder.username.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_secondary)));
            holder.quotaAmount.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_secondary)));
            holder.quotaText.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_secondary)));
            holder.content.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.background4))));
        } else if (item.getStatus() == 1) {
            holder.currency.setTextColor(holder.currencyColors);
            holder.username.setTextColor(holder.usernameColors);
            holder.quotaAmount.setTextColor(holder.quotaAmountColors);
            holder.quotaText.setTextColor(holder.quotaTextColors);
            holder.content.setBackgroundDrawable(holder.contentBackground);
            // With under one hour left, the same hours:minutes label is drawn in the hot color
            // instead of the default. For 1500 seconds, restMinute is 25 and the hours are 0,
            // giving 00:25 in the hot color.
            if (restHour + restDay * 24 > 0) {
                holder.remainingTimeIcon.setTextColor(holder.remainingTimeIconColors);
                AppUtils.setIconPrefixText(holder.remainingTimeIcon, PrivirexIcon.bk_clock, df.format(restHour + restDay * 24) + ":" + df.format(restMinute));
            } else {
                holder.remainingTimeIcon.setTextColor(context.getResources().getColor(AppUtils.resolveAttributeResourceId(context, R.attr.text_hot)));
                AppUtils.setIconPrefixText(holder.remainingTimeIcon, PrivirexIcon.bk_clock, df.format(restHour + restDay * 24) + ":" + df.format(restMinute));
            }
        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.currency)
        TextView currency;

        @Bind(R.id.bargain_type)
        TextView bargainType;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.user_id)
        TextView userId;

        @Bind(R.id.quota_text)
        TextView quotaText;

        @Bind(R.id.quota_amount)
        TextView quotaAmount;

        @Bind(R.id.rate)
        IconTextView rate;

        @Bind(R.id.orders)
        IconTextView orders;

        @Bind(R.id.remaining_time_icon)
        IconTextView remainingTimeIcon;

        @Bind(R.id.content)
        RelativeLayout content;

        /**
         * These defaults are copied from the inflated layout in the constructor; getView writes
         * them back to undo a color or background set for a different status.
         */
        ColorStateList bargainTypeColors;
        ColorStateList currencyColors;
        ColorStateList usernameColors;
        ColorStateList quotaAmountColors;
        ColorStateList quotaTextColors;
        ColorStateList remainingTimeIconColors;
        Drawable contentBackground;

        ViewHolder(View view) {
            // Binding must come first, since the lines below read colors and the background from
            // the bound views.
            ButterKnife.bind(this, view);
            bargainTypeColors = bargainType.getTextColors();
            currencyColors = currency.getTextColors();
            usernameColors = username.getTextColors();
            quotaAmountColors = quotaAmount.getTextColors();
            quotaTextColors = quotaText.getTextColors();
            remainingTimeIconColors = remainingTimeIcon.getTextColors();
            contentBackground = content.getBackground();
        }
    }
}
