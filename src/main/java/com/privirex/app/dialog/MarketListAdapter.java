/*
 * Feeds an ExpandableListView with markets grouped by coin type: group i is coinTypes[i], and its
 * children are the list marketsByCoin holds for that type. Each child row shows the market name,
 * its coin in upper case and a checkbox. Markets whose id is in selectedIds appear ticked and
 * disabled, while the rest show market.selected and stay enabled. Group and child ids are plain
 * positions, and hasStableIds reports false.
 */
package com.privirex.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.util.CoinType;

import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter of markets grouped by coin type.
 */
public class MarketListAdapter extends BaseExpandableListAdapter {
	/**
	 * Every entry of coinTypes needs a list here; a missing key yields null and getMarket or
	 * getChildrenCount then throws NullPointerException.
	 */
	private Map<CoinType, List<MarketConfig>> marketsByCoin;
	private List<CoinType> coinTypes;
	private Context context;
	/**
	 * Null means no market is locked; elements must be non-null because each one has equals called
	 * on it.
	 */
	private String[] selectedIds;
	
	public MarketListAdapter(Context context, List<CoinType> coinTypes,
			Map<CoinType, List<MarketConfig>> marketsByCoin,
			String[] selectedIds) {
		this.context = context;
		this.coinTypes = coinTypes;
		this.marketsByCoin = marketsByCoin;
		this.selectedIds = selectedIds;
	}
	
	/**
	 * Linear scan, so checking one row costs one pass over selectedIds.
	 */
	private boolean isSelectedMarket(String marketId){
		if(selectedIds != null){
			for(String id : selectedIds){
				if(id.equals(marketId)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shared by getChild and getChildView, so both read the same market for a position pair.
	 */
	public MarketConfig getMarket(int groupPosition, int childPosition) {
		CoinType coinType = coinTypes.get(groupPosition);
		List<MarketConfig> markets = marketsByCoin.get(coinType);

		return markets.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position doubles as its id, so ids change whenever the list content shifts.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; a new row is inflated with no parent, so layout
		// params from the root are not applied.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.list_item_markets_item, null);			
		}

		MarketConfig market = getMarket(groupPosition, childPosition);

		((TextView) convertView.findViewById(R.id.market)).setText(market.name);
		((TextView) convertView.findViewById(R.id.coin)).setText(market.coinType.toUpperCase());
		
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.in_custom);
		// Both branches set enabled and checked because recycled rows keep the previous market's
		// checkbox state otherwise.
		if(isSelectedMarket(market.market_id)){
			checkbox.setEnabled(false);
			checkbox.setChecked(true);
		}
		else{
			checkbox.setEnabled(true);
			// The box only mirrors market.selected; nothing in this adapter writes a tick back to
			// the market.
			checkbox.setChecked(market.selected);
		}
		

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CoinType coinType = coinTypes.get(groupPosition);
		List<MarketConfig> markets = marketsByCoin.get(coinType);

		return markets.size();
	}

	public CoinType getCoinType(int groupPosition) {
		return coinTypes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return coinTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions as well, consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CoinType coinType = getCoinType(groupPosition);
		// The header text comes from CoinType.getDisplayName rather than the enum itself.
		String coinName = CoinType.getDisplayName(coinType);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_markets_group, null);
		}

		TextView v = (TextView) convertView.findViewById(R.id.coin_type);
		v.setText(coinName);

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events, which callers can resolve
		// through getMarket.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getMarket(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {

		return getCoinType(groupPosition);
	}
}
