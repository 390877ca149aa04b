/*
 * Lets the user pick one or several markets from the configured list, grouped by coin type and
 * filtered by a search box, and returns the chosen ids as a String array under "market_id_list".
 * Callers launch it through start, which passes the select mode and optional preset market ids as
 * extras. Every refresh, initial or from a query change, goes through showMarkets, which rebuilds
 * the adapter via buildAdapter. In single mode a tap returns at once; in multiple mode taps toggle
 * each MarketConfig's selected flag and the ids are returned when the user leaves via back or
 * home.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.privirex.app.dialog.MarketListAdapter;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CoinType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView listView;
	private MarketListAdapter adapter;
	/**
	 * Null when UserManager had no market configs at creation; each method that reads it checks
	 * for null first, so the screen then stays empty.
	 */
	private MarketConfigs marketConfigs;


	/**
	 * Markets grouped by coin type.
	 */
	private Map<CoinType, List<MarketConfig>> marketsByCoin = new HashMap<>();
	/**
	 * Read from the "select_mode" extra; onChildClick treats any value other than
	 * SELECT_MODE_SINGLE as multiple selection.
	 */
	private int selectMode;


	public static int SELECT_MODE_SINGLE = 0;
	public static int SELECT_MODE_MULTIPLE = 1;
	/**
	 * Ids passed under "presetting_markets", or null when start was called without a list; they go
	 * to the adapter and are left out of the ids returned on exit.
	 */
	private String[] presetMarkets;

	/**
	 * Overload that passes no preset markets, so presetMarkets stays null in the started activity.
	 */
	public static void start(Activity activity, int selectMode, int requestCode) {
		start(activity, selectMode, null, requestCode);
	}

	public static void start(Activity activity, int selectMode, List<String> presetMarkets, int requestCode) {
		Intent intent = new Intent(activity, MarketSearchActivity.class);
		intent.putExtra("select_mode", selectMode);
		if (presetMarkets != null) {
			// Stored as an array because onCreate reads it back with getStringArrayExtra.
			intent.putExtra("presetting_markets", presetMarkets.toArray(new String[presetMarkets.size()]));
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_market_search);
		selectMode = getIntent().getIntExtra("select_mode", SELECT_MODE_SINGLE);
		presetMarkets = getIntent().getStringArrayExtra("presetting_markets");
		listView = (ExpandableListView) findViewById(R.id.market_list);
		AppUtils.setupToolbar(this, R.string.title_activity_market_search, true);
		marketConfigs = UserManager.getInstance().getMarketConfigs();
		if (marketConfigs != null) {
			showMarkets(marketConfigs.getSortedMarketConfigs());
		}
	}

	private void showMarkets(List<MarketConfig> markets) {
		adapter = buildAdapter(markets);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		// All groups are expanded on each refresh so matching markets show without tapping a coin
		// header.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, yet every item, handled or not, returns true.
		switch (item.getItemId()) {
			case android.R.id.home:
				// The result must be set before finish for the caller to receive it.
				returnSelectedMarkets();
				finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		returnSelectedMarkets();
		finish();
	}

	/**
	 * Linear scan of the preset ids; false when none were passed, e.g. presets {"a", "b"} and id
	 * "b" give true.
	 */
	private boolean isPresetMarket(String marketId) {
		boolean result = false;
		if (presetMarkets != null) {
			for (String presetMarket : presetMarkets) {
				if (presetMarket.equals(marketId)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * All markets are scanned, including those hidden by the current search. Preset markets are
	 * left out even if selected. The result is RESULT_OK even when the array is empty.
	 */
	private void returnSelectedMarkets() {
		List<String> marketIds = new ArrayList<>();
		// The empty fallback means a missing config still yields RESULT_OK with an empty array.
		List<MarketConfig> allMarkets = marketConfigs != null
				? marketConfigs.getSortedMarketConfigs() : new ArrayList<MarketConfig>();
		for (MarketConfig marketConfig : allMarkets) {
			if (marketConfig.selected && !isPresetMarket(marketConfig.market_id)) {
				marketIds.add(marketConfig.market_id);
			}
		}

		Intent data = new Intent();
		data.putExtra("market_id_list", marketIds.toArray(new String[marketIds.size()]));
		setResult(RESULT_OK, data);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		MarketConfig marketConfig = adapter.getMarket(groupPosition, childPosition);
		// Single mode returns just the tapped id and closes without going through
		// returnSelectedMarkets, so the preset check is not applied here.
		if (selectMode == SELECT_MODE_SINGLE) {
			Intent data = new Intent();
			data.putExtra("market_id_list", new String[]{marketConfig.market_id});
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Multiple mode only flips the flag and redraws; returnSelectedMarkets collects the
			// ids later.
			marketConfig.selected = !marketConfig.selected;
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@NonNull
	private MarketListAdapter buildAdapter(List<MarketConfig> markets) {
		// The same map instance is handed to each new adapter, so clearing it drops the grouping
		// from the previous query.
		marketsByCoin.clear();
		List<CoinType> coinTypes = CoinType.getAllTypes();
		for (int i = 0, size = markets.size(); i < size; i++) {
			MarketConfig marketConfig = markets.get(i);
			// Markets are bucketed by the CoinType parsed from their coin string, keeping input
			// order inside each bucket; markets A and C with coin X and B with coin Y give X: [A,
			// C], Y: [B].
			CoinType coinType = CoinType.fromString(marketConfig.coin);
			List<MarketConfig> marketsOfCoinType = marketsByCoin.get(coinType);
			if (marketsOfCoinType == null) {
				marketsOfCoinType = new ArrayList<>();
				marketsByCoin.put(coinType, marketsOfCoinType);
			}
			marketsOfCoinType.add(marketConfig);
		}
		// Coin types without a bucket are removed so the adapter gets one group per non-empty
		// bucket, in the order getAllTypes returns them.
		for (Iterator<CoinType> iterator = coinTypes.iterator(); iterator.hasNext(); ) {
			CoinType coinType = iterator.next();
			if (!marketsByCoin.containsKey(coinType)) {
				iterator.remove();
			}
		}

		return new MarketListAdapter(this, coinTypes, marketsByCoin, presetMarkets);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.market_search, menu);
		// Associate searchable configuration with the SearchView
		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView =
				(SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);       // Do not iconify the widget; expand it by default
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// happens in onQueryTextChange as the user types.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (marketConfigs != null) {
			List<MarketConfig> markets = marketConfigs.getSortedMarketConfigs();

			// A blank query restores the full list.
			if (AppUtils.isBlank(newText)) {
				showMarkets(markets);
			} else {
				// Query and fields are both upper-cased so matching ignores case; a market is kept
				// when its name or coinType contains the query, e.g. "ab" keeps a market named
				// "ABC-X".
				newText = newText.toUpperCase();
				List<MarketConfig> filteredMarkets = new ArrayList<>();
				for (int i = 0, size = markets.size(); i < size; i++) {
					MarketConfig market = markets.get(i);
					if (market.name.toUpperCase().contains(newText) || market.coinType.toUpperCase().contains(newText)) {
						filteredMarkets.add(market);
					}
				}

				showMarkets(filteredMarkets);
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every return to the foreground, not only on creation.
		AnalyticsTracker.sendScreenView(AnalyticsTracker.addCustomMarket);
	}
}
