/*
 * Shows the user's custom market tickers as a list that can be refreshed, reordered, trimmed and
 * added to. The ticker list mLocalTickers and the row maps in mListItems are kept in the same
 * order, and the adapter draws each row from its map. updateListItems rebuilds the rows from the
 * tickers stored in Config and also colours each price by comparing it with the previous snapshot.
 * Every drag, delete or add changes mLocalTickers, saves it to Config and rebuilds the rows
 * through onLocalTickersChanged. An edit mode turns on the drag and delete controls and pauses
 * refreshing until the user leaves it.
 */
package com.privirex.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.Config;
import com.privirex.app.MarketSearchActivity;
import com.privirex.app.NotificationActivity;
import com.privirex.app.NotificationEditorActivity;
import com.privirex.app.PriceDetailActivity;
import com.privirex.app.R;
import com.privirex.app.dialog.MarketListAdapter;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.protocol.customticker.GetCustomTickerTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.UpDown;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomTickerListFragment extends RefreshableFragment {
	/**
	 * Row maps that back the adapter, one per ticker row. Keys include the eight bound columns
	 * plus id, market_id, coin_category, is_status_ok and the two up/down values read in getView.
	 */
	private List<Map<String, Object>> mListItems;

	private SimpleAdapter mAdaptor;

	private DragSortListView mListView = null;

	private DragSortController mDragSortController;

	/**
	 * Tickers in display order, so index i matches row i. updateListItems also reads it as the
	 * previous snapshot when it picks the price colours.
	 */
	private List<CustomTicker> mLocalTickers;

	/**
	 * Controls both row layout in getView and whether drag, delete, refresh and the context menu
	 * are active.
	 */
	private boolean isEditMode = false;

	private MenuItem mEditMenuItem;

	private View mHeader;

	/**
	 * Dialog most recently built by showMarketListToAdd, kept so callers can reach it through
	 * getLastDialog.
	 */
	private AlertDialog mLastDialog;

	/**
	 * Called by the list when a dragged row is dropped, with positions in the current order.
	 */
	private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			moveCustomTicker(from, to);
		}
	};

	/**
	 * Called when a row's delete control removes it.
	 */
	private DragSortListView.RemoveListener mOnRemove = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			removeCustomTicker(which);
		}

	};

	@Override
	protected int[] getRefreshChildren() {
		// Only the ticker list takes part in pull-to-refresh.
		return new int[]{
				R.id.custom_ticker_list
		};
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListItems = new ArrayList<>();
		mLocalTickers = new ArrayList<>();
		// The adapter binds the eight string keys to the matching views, and then getView
		// overrides colours, error text and edit-mode visibility.
		mAdaptor = new SimpleAdapter(getActivity(), mListItems,
		                             R.layout.list_item_custom_ticker, new String[]{
				"coin_type",
				"market",
				"second_currency",
				"diff",
				"preferred_currency",
				"high",
				"low",
				"vol",
		},
		                             new int[]{
				                             R.id.coin_type,
				                             R.id.market,
				                             R.id.second_currency,
				                             R.id.diff,
				                             R.id.preferred_currency,
				                             R.id.high,
				                             R.id.low,
				                             R.id.vol,
		                             }) {
			// Maps the UpDown value to the theme's up, down or normal text colour attribute and
			// resolves it through the current activity's theme.
			private void setColorBaseOnUpDown(TextView tv, UpDown upDown) {
				switch(upDown) {
				case UP:
					tv.setTextColor(getResources()
					                        .getColor(Misc.getThemeResource(getActivity(),
					                                                        R.attr.text_up)));
					break;
				case DOWN:
					tv.setTextColor(getResources()
					                        .getColor(Misc.getThemeResource(getActivity(),
					                                                        R.attr.text_down)));
					break;
				case NORMAL:
					tv.setTextColor(getResources()
					                        .getColor(Misc.getThemeResource(getActivity(),
					                                                        R.attr.text_normal)));
					break;
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter has already written the formatted strings into the views.
				// Everything below adjusts that bound view.
				View view = super.getView(position, convertView, parent);

				final Map<String, Object> item =
						(Map<String, Object>) getItem(position);

				final TextView lastPreferred =
						(TextView) view.findViewById(R.id.preferred_currency);
				final TextView lastSecond =
						(TextView) view.findViewById(R.id.second_currency);
				final TextView diff = (TextView) view.findViewById(R.id.diff);
				final TextView high = (TextView) view.findViewById(R.id.high);
				final TextView low = (TextView) view.findViewById(R.id.low);
				final TextView vol = (TextView) view.findViewById(R.id.vol);

				final ImageView tradeIcon = (ImageView) view.findViewById (
						R.id.icon_trade);
				final String marketId = (String) item.get("id");
				// The trade icon shows only when TradeMarketFactory has an instance for this row's
				// id. INVISIBLE keeps the space so the columns stay aligned.
				if (TradeMarketFactory.getInstance (marketId) != null) {
					tradeIcon.setVisibility (View.VISIBLE);
				} else {
					tradeIcon.setVisibility (View.INVISIBLE);
				}

				Boolean isStatusOk = (Boolean) item.get("is_status_ok");
				// An unavailable ticker replaces all six value texts with the error string after
				// they were bound.
				if (!isStatusOk) {
					lastPreferred.setText(R.string.error_ticker);
					lastSecond.setText(R.string.error_ticker);
					diff.setText(R.string.error_ticker);
					high.setText(R.string.error_ticker);
					low.setText(R.string.error_ticker);
					vol.setText(R.string.error_ticker);
				}

				setColorBaseOnUpDown((TextView) view.findViewById(R
						                                                  .id.preferred_currency),
				                     (UpDown) item.get("last_up_down"));
				setColorBaseOnUpDown((TextView) view.findViewById(R
						                                                  .id.second_currency),
				                     (UpDown) item.get("last_up_down"));
				setColorBaseOnUpDown((TextView) view.findViewById(R
						                                                  .id.diff),
				                     (UpDown) item.get("diff_up_down"));

				// Both branches set the same views because row views are recycled. A view left out
				// of one branch would keep whatever state its previous row had.
				if (isEditMode) {
					view.findViewById (R.id.delete).setVisibility (View
					                                               .VISIBLE);
					view.findViewById (R.id.drag).setVisibility (View
					                                             .VISIBLE);

					view.findViewById (R.id.high_title).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.low_title).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.vol_title).setVisibility (View
					                                               .INVISIBLE);

					view.findViewById (R.id.high).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.low).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.vol).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.diff).setVisibility (View
					                                               .INVISIBLE);
					view.findViewById (R.id.second_currency).setVisibility (
							View.INVISIBLE);
					view.findViewById (R.id.preferred_currency).setVisibility (
							View.INVISIBLE);
				} else {
					view.findViewById (R.id.delete).setVisibility (View.GONE);
					view.findViewById (R.id.drag).setVisibility (View
					                                             .GONE);
					view.findViewById (R.id.high_title).setVisibility (View
					                                             .VISIBLE);
					view.findViewById (R.id.low_title).setVisibility (View
					                                             .VISIBLE);
					view.findViewById (R.id.vol_title).setVisibility (View
					                                             .VISIBLE);


					view.findViewById (R.id.high).setVisibility (View
					                                             .VISIBLE);
					view.findViewById (R.id.low).setVisibility (View
					                                            .VISIBLE);
					view.findViewById (R.id.vol).setVisibility (View
					                                            .VISIBLE);
					view.findViewById (R.id.diff).setVisibility (View
					                                             .VISIBLE);
					view.findViewById (R.id.second_currency).setVisibility (
							View.VISIBLE);
					view.findViewById (R.id.preferred_currency).setVisibility (
							View.VISIBLE);
				}

				return view;
			}
		};

		// Lets onCreateOptionsMenu add the edit and add items, and passes 1000 as the minimum
		// refresh interval.
		setHasOptionsMenu(true);
		setMinRefreshInterval(1000);
	}

	/**
	 * Saves the edited list and marks the order as user-changed in Config, then rebuilds the rows
	 * so the list matches the new order.
	 */
	private void onLocalTickersChanged() {
		Config.getInstance().saveCustomTickers(mLocalTickers);
		Config.getInstance().saveIsCustomMarketsTickerOrderChanged(true);
		updateListItems();
		mAdaptor.notifyDataSetChanged();
	}

	private void buildDragSortController() {
		// The drag starts from the R.id.drag handle, and a tap on R.id.delete removes the row. The
		// controller only takes effect once changeToEditMode installs it.
		mDragSortController = new DragSortController(mListView, R.id.drag, 0, 0);
		mDragSortController.setRemoveEnabled(true);
		mDragSortController.setClickRemoveId(R.id.delete);
	}

	@Override
	public View onCreateContentView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_custom_ticker_list,
				container,
				false);

		mListView =
				(DragSortListView) rootView.findViewById(R.id.custom_ticker_list);

		mHeader = rootView.findViewById(R.id.header);

		// Releasing the back key in edit mode leaves edit mode and refreshes. Returning true
		// consumes the key so the activity does not also handle it.
		mListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (isEditMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event
						.getAction() == KeyEvent.ACTION_UP) {
					changeToNormalMode();
					refresh();
					return true;
				}

				return false;
			}
		});

		mListView.setDropListener(mOnDrop);
		mListView.setRemoveListener(mOnRemove);

		mListView.setAdapter(mAdaptor);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps are ignored in edit mode. Otherwise the row position indexes mLocalTickers,
				// which works because updateListItems keeps both lists in the same order.
				if ( ! isEditMode) {
					CustomTicker customTicker = mLocalTickers.get(position);
					if (customTicker != null) {
						MarketConfig marketConfig = Config.getInstance().getOneFromAllMarketsConfig(
								customTicker.id);
						// No detail screen opens for a ticker whose market config is missing. The
						// analytics label combines the custom-price tag, the lowercased coin type
						// and the ticker name.
						if (marketConfig != null) {
							Ticker ticker = customTicker.createTicker(marketConfig);
							CoinType coinType = CoinType.fromString(marketConfig.coin);
							PriceDetailActivity.launchWithTicker(getActivity(), ticker.id, ticker);

							GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI,
							                           GoogleAnalystics.ACTION_SELECT,
							                           GoogleAnalystics.PRICE_CUSTOM + "_" + coinType
									                           .toString().toLowerCase() + "_" +
									                           ticker
											                           .name);

						}
					}
				}
			}
		});

		// Long presses open the menu from onCreateContextMenu, which is empty while in edit mode.
		registerForContextMenu(mListView);

		buildDragSortController();

		// Must run after mHeader and the drag controller exist, since it hides the header and
		// clears the controller from the list.
		changeToNormalMode();

		// Loads the saved tickers first so that updateListItems has a previous snapshot to compare
		// prices against.
		mLocalTickers = Config.getInstance().getCustomTickers();

		updateListItems();

		return rootView;
	}

	private void moveCustomTicker(int from, int to) {
		// The target index refers to the list after removal. For [A,B,C] with from 0 and to 2, A
		// is removed to give [B,C], then inserted at 2 to give [B,C,A].
		CustomTicker from_ticker = mLocalTickers.get(from);

		mLocalTickers.remove(from);
		mLocalTickers.add(to, from_ticker);

		onLocalTickersChanged();
	}

	private void removeCustomTicker(int which) {
		// Row positions equal list positions, so the delete control's index removes the matching
		// ticker.
		mLocalTickers.remove(which);

		onLocalTickersChanged();
		updateListItems();
	}

	/**
	 * Linear scan that returns the first ticker with an equal id. It returns null for a null list
	 * or when nothing matches.
	 */
	private CustomTicker findTicker(List<CustomTicker> tickers, String id) {
		if (tickers != null) {
			final int N = tickers.size();
			for(int i = 0; i < N; i++) {
				CustomTicker t = tickers.get(i);
				if (t.id.equals(id)) {
					return t;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds every row from the tickers in Config, using the market configs to get names and
	 * types. If either source is null, it returns early and the current rows and mLocalTickers
	 * stay as they are.
	 */
	private void updateListItems() {
		MarketConfigs allMarketsConfig = Config.getInstance().getAllMarketsConfig();
		if (allMarketsConfig == null) {
			return;
		}

		List<CustomTicker> serverTickers = Config.getInstance()
		                                         .getCustomTickers();
		if (serverTickers == null) {
			return;
		}

		Context context = getActivity();
		mListItems.clear();
		// When an entry is dropped, i is decremented and count shrinks. With count 3 and index 1
		// dropped, i goes back to 0 and then steps to 1, which is where the old third entry now
		// sits, and the loop ends at the new count of 2.
		for (int i = 0, count = serverTickers.size(); i < count; ++i) {
			CustomTicker customTicker = serverTickers.get(i);

			MarketConfig marketConfig = allMarketsConfig.getItem(
					customTicker.id);
			if (marketConfig == null) {
				// Dropped here too so that row positions keep matching mLocalTickers.
				serverTickers.remove(i--);
				--count;
				continue;
			}

			Map<String, Object> item = new HashMap<>();
			item.put("coin_type", marketConfig.getMarketType(context));
			item.put("market", marketConfig.name);
			item.put("market_id", marketConfig.market_id);
			item.put("coin_category", marketConfig.getCoinType());
			// The preferred currency decides which price comes first and which currency supplies
			// the high and low values. Each price gets a currency symbol in front.
			if (Config.getInstance().getPreferredCurrency().equals(CurrencyType.CNY)) {
				item.put("preferred_currency",
				         "\uffe5" + Misc.formatToFixLengthString(customTicker.lastCny, 7, 6));
				item.put("second_currency", "\uff04" + Misc.formatToFixLengthString(customTicker.lastUsd, 6, 5));
				item.put("high", Misc.formatToFixLengthString(customTicker.highCny, 6, 5));
				item.put("low", Misc.formatToFixLengthString(customTicker.lowCny, 6, 5));
			} else {
				item.put("preferred_currency", "\uff04" + Misc.formatToFixLengthString(customTicker.lastUsd, 6, 5));
				item.put("second_currency",
				         "\uffe5" + Misc.formatToFixLengthString(customTicker.lastCny, 7, 6));
				item.put("high", Misc.formatToFixLengthString(customTicker.highUsd, 6, 5));
				item.put("low", Misc.formatToFixLengthString(customTicker.lowUsd, 6, 5));
			}

			// The sign comes from diffCny, and the magnitude comes from diffPercent multiplied by
			// 100. For example, a diffCny of -0.5 gives a leading minus.
			String diff_sign = "";
			if (customTicker.diffCny < 0.0) {
				diff_sign = "-";
			} else {
				diff_sign = "+";
			}
			item.put("diff",
			         diff_sign +
					         Misc.formatToFixLengthString(Math.abs(customTicker.diffPercent) * 100.0, 2,
							         1) + "%");
			item.put("diff_up_down", customTicker.diffUpDown());
			item.put("vol", Misc.formatToBriefString(customTicker.vol));
			item.put("is_status_ok", customTicker.isAvailable);
			item.put("id", customTicker.id);

			// A ticker that was not in the previous list gets the normal colour. Otherwise the old
			// snapshot is compared with the new one to colour the last price.
			CustomTicker last_custom_ticker = findTicker(mLocalTickers,
			                                             customTicker.id);
			if (last_custom_ticker == null) {
				item.put("last_up_down", UpDown.NORMAL);
			} else {
				item.put("last_up_down", last_custom_ticker.compare(customTicker));
			}

			mListItems.add(item);
		}
		mAdaptor.notifyDataSetChanged();

		// From here on the rebuilt list becomes both the display order and the snapshot for the
		// next comparison.
		mLocalTickers = serverTickers;
	}

	@Override
	public void onRefresh() {
		GetCustomTickerTask task = new GetCustomTickerTask();

		task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object data) {
				// The task can finish after the fragment is detached, so nothing is touched unless
				// it is still added. The refresh indicator stops whether or not data arrived, and
				// the rows are rebuilt only on success.
				if (isAdded()) {
					stopRefreshing();
					if (data != null) {
						CustomTickers ctickers = (CustomTickers) data;
						if (ctickers.isSuccess()) {
							updateListItems();
						}
					}
				}
			}
		});

		task.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ticker_list, menu);

		// The edit item is kept so that mode changes can switch its title and icon later.
		mEditMenuItem = menu.findItem(R.id.action_edit);
		mEditMenuItem.setVisible(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs again after supportInvalidateOptionsMenu in the mode switches. It shows the accept
		// icon while editing and the edit icon otherwise.
		if (mEditMenuItem != null) {
			if (isEditMode) {
				mEditMenuItem.setIcon(R.drawable.ic_accept);
			} else {
				mEditMenuItem.setIcon(R.drawable.ic_edit);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalystics.sendScreen(GoogleAnalystics.PRICE_CUSTOM);
	}

	/**
	 * Compares ticker ids with the market id as strings, so both must use the same text form.
	 */
	private boolean isMarketShown(String market_id) {
		for(CustomTicker t: mLocalTickers) {
			if (t.id.equals(market_id)) {
				return true;
			}
		}
		return false;
	}

	public AlertDialog getLastDialog() {
		return mLastDialog;
	}

	/**
	 * Groups every market that is not already shown by coin type, keeping each type in first-seen
	 * order in coinTypes. It then offers the groups in an expandable dialog. Nothing is shown when
	 * the market configs are missing.
	 */
	public void showMarketListToAdd() {
		GoogleAnalystics.sendScreen(GoogleAnalystics.ADD_CUSTOM_MARKET);
		// show all markets list.
		MarketConfigs all_markets = Config.getInstance()
		                                  .getAllMarketsConfig();
		if (all_markets != null) {
			Map<CoinType, List<MarketConfig>> markets = new HashMap<>();
			List<CoinType> coinTypes = new ArrayList<CoinType>();

			Iterator marketsIt = all_markets.iterator();
			while (marketsIt.hasNext()) {
				MarketConfig m = (MarketConfig) marketsIt.next();
				if ( ! isMarketShown(m.market_id)) {
					CoinType t = CoinType.fromString(m.coin);
					List<MarketConfig> list = markets.get(t);
					if (list == null) {
						list = new ArrayList<>();
						markets.put(t, list);
						coinTypes.add(t);
					}
					list.add(m);
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.msg_select_market_to_add);
			builder.setIcon(R.drawable.ic_add);

			// OK only refreshes. Markets are added as soon as they are tapped.
			builder.setPositiveButton(R.string.ok,
			                          new DialogInterface.OnClickListener() {
				                          @Override
				                          public void onClick(
						                          DialogInterface dialogInterface,
						                          int i
				                          ) {
					                          refresh();
				                          }
			                          });

			View expandableview = LayoutInflater
					.from(getActivity())
					.inflate(R.layout.list_markets_select_view,
					         null,
					         false);

			ExpandableListView expandablelistview =
					(ExpandableListView) expandableview
							.findViewById(
									R.id.expandable_view);

			final MarketListAdapter adapter = new MarketListAdapter(
					getActivity(),
					coinTypes,
					markets,
					null);

			expandablelistview.setAdapter (adapter);

			expandablelistview.setOnChildClickListener(
					new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
						                            View v,
						                            int groupPosition,
						                            int childPosition,
						                            long id) {
							// Appends and saves the tapped market, then removes it from its group
							// so it cannot be added again from this dialog. The market id must
							// parse as an integer, or Integer.parseInt throws.
							CoinType t = coinTypes.get(groupPosition);
							final List<MarketConfig> ms = markets.get(t);
							MarketConfig m = ms.get(childPosition);
							mLocalTickers.add(new CustomTicker(
									                                  Integer.parseInt(
											                                  m.market_id)));
							onLocalTickersChanged();
							ms.remove(childPosition);
							adapter.notifyDataSetChanged();
							return false;
						}

					});

			builder.setView(expandableview);
			mLastDialog = builder.create();
			mLastDialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including ids not matched here. Adding a notification
		// first requires a logged-in user.
		int itemID = item.getItemId();

		if (itemID == R.id.add_market) {
			MarketSearchActivity.start(getActivity(), MarketSearchActivity.SELECT_MODE_MULTIPLE, 0);
		} else if (itemID == R.id.add_notification) {
			if (!Config.getInstance().getUserIsLogin()) {
				Misc.showLoginPromptDialog(getActivity());
			} else {
				NotificationActivity.start(getActivity());
			}
		} else if (itemID == R.id.action_edit) {
			// Leaving edit mode also refreshes, because refreshing was disabled while editing.
			if (isEditMode) {
				changeToNormalMode();
				refresh();
			} else {
				changeToEditMode();
			}
		}

		return true;
	}

	/**
	 * Turns refresh off, redraws the rows with their edit controls, shows the header and installs
	 * the drag controller for both floating views and touch handling.
	 */
	public void changeToEditMode() {
		isEditMode = true;
		setRefreshEnabled ( ! isEditMode);
		mAdaptor.notifyDataSetChanged();
		mHeader.setVisibility(View.VISIBLE);
		mListView.setFloatViewManager(mDragSortController);
		mListView.setOnTouchListener(mDragSortController);
		if (mEditMenuItem != null) {
			mEditMenuItem.setTitle(R.string.complete);
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Reverses changeToEditMode. Clearing the float view manager and touch listener means dragging
	 * and click-removal stop working outside edit mode.
	 */
	public void changeToNormalMode() {
		isEditMode = false;
		setRefreshEnabled ( ! isEditMode);
		mHeader.setVisibility(View.GONE);
		mListView.setFloatViewManager(null);
		mListView.setOnTouchListener(null);
		mAdaptor.notifyDataSetChanged();
		if (mEditMenuItem != null) {
			mEditMenuItem.setTitle(R.string.edit);
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
	                                View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		if ( ! isEditMode) {
			MenuInflater inflater = new MenuInflater(getActivity());
			inflater.inflate(R.menu.custom_ticker_list_popup, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if ( ! getUserVisibleHint()) {
			// the context menu is created by other fragment.
			return false;
		}

		switch (item.getItemId()) {
		case R.id.edit:
			changeToEditMode();
			break;

		case R.id.add_notification:
			if (!Config.getInstance().getUserIsLogin()) {
				Misc.showLoginPromptDialog(getActivity());
			} else {
				AdapterView.AdapterContextMenuInfo m = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				// The menu position indexes the row maps. The market_id and coin_category stored
				// there select the market for the new notification.
				Map<String, Object> map = mListItems.get(m.position);
				if (map !=
						null) {
					String id = (String) map.get("market_id");
					CoinType coinType = (CoinType) map.get("coin_category");
					NotificationEditorActivity.startAdd(getActivity(),
					                                               coinType,
					                                               id);
				}
			}
		}
		return true;
	}
}
