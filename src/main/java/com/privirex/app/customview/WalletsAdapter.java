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
import com.privirex.app.protocol.privirex.GetWalletsTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.PrivirexIcon;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Collections;
import java.util.List;

public class WalletsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setCoins is called. setCoins must not be given null.
     */
    private List<GetWalletsTask.WalletDao.CoinDao> coins = Collections.emptyList();
    private LayoutInflater inflater = null;
    private Context context;

    public WalletsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list, not a copy, and redraws.
     */
    public void setCoins(List<GetWalletsTask.WalletDao.CoinDao> coins) {
        this.coins = coins;
        notifyDataSetChanged();
    }

    public int getCount() {
        return coins.size();
    }

    public Object getItem(int pos) {
        return coins.get(pos);
    }

    /**
     * Ids are positions, so they do not stay stable across setCoins.
     */
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView != null) {
            // Every recycled view carries the ViewHolder tag set below. A view from any other
            // source would fail this cast.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_wallet, parent, false);

            // Creates a ViewHolder and store references to the children views
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Bind the data efficiently with the holder
        GetWalletsTask.WalletDao.CoinDao coin = (GetWalletsTask.WalletDao.CoinDao)getItem(position);

        if (coin != null) {
            // Ids "1", "2" and "3" select BTC, ETH and BCC styling. Any other id clears the icon
            // and type so a recycled row does not show them.
            switch (coin.getId()) {
                case "1":{
                    holder.mWalletIc.setTextColor(context.getResources().getColor(R.color.BTC_icon_color));
                    AppUtils.setIcon(holder.mWalletIc, PrivirexIcon.bk_BTC, 30);
                    holder.mWalletType.setText(R.string.BTC);
                    break;
                }
                case "2":{
                    holder.mWalletIc.setTextColor(context.getResources().getColor(R.color.ETH_icon_color));
                    AppUtils.setIcon(holder.mWalletIc, PrivirexIcon.bk_ETH, 30);
                    holder.mWalletType.setText(R.string.ETH);
                    break;
                }
                case "3":{
                    holder.mWalletIc.setTextColor(context.getResources().getColor(R.color.BCC_icon_color));
                    AppUtils.setIcon(holder.mWalletIc, PrivirexIcon.bk_BCC, 30);
                    holder.mWalletType.setText(R.string.BCC);
                    break;
                }
                default:{
                    holder.mWalletIc.setText("");
                    holder.mWalletType.setText("");
                    break;
                }
            }
            // The balance must parse as a double. A null or non-numeric string throws here.
            holder.mBalance.setText(FormatHelper.formatDecimal(Double.parseDouble(coin.getBalance())));
        }

        return convertView;
    }

    /**
     * The list_item_wallet layout must provide wallet_ic, wallet_type and balance.
     */
    static class ViewHolder {
        @Bind(R.id.wallet_ic)
        IconTextView mWalletIc;
        @Bind(R.id.wallet_type)
        TextView mWalletType;
        @Bind(R.id.balance)
        TextView mBalance;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
