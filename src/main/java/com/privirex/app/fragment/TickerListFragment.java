/*
 * Shows prices for one coin type: a header block for one chosen market and a list row for each
 * other market. Both are filled from MarketTickers, loaded from cache when the view is built and
 * from a CoinApiPriceTask on each refresh. applyTickers takes all new data: it picks the header
 * market, updates or inserts rows with an up, down or unchanged mark, then drops rows whose market
 * vanished or became the header. Menus let the user show a hidden market again, hide one, pin one
 * as header or copy it to custom tickers; add and hide need login. Changes to items end with
 * notifyDataSetChanged.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.NotificationEditorActivity;
import com.privirex.app.PriceDetailActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.marketconfig.GetMarketConfigTask;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.marketconfig.SetMarketFilterTask;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.ticker.CoinApiPriceTask;
import com.privirex.app.protocol.ticker.MarketTickers;
import com.privirex.app.protocol.ticker.SetTopTask;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.UpDown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TickerListFragment extends BaseRefreshFragment {
	
	/**
	 * Carries the coin type as its enum name; onCreate turns it back with CoinType.valueOf, so the
	 * string must match a constant exactly.
	 */
	public static final String ARG_COIN = "coin";
	
	private ViewGroup primaryContainer;
	private TextView nameView;
	private ImageView iconView;
	private TextView lastView;
	private TextView lastSecondView;
	private TextView highView;
	private TextView lowView;
	private TextView volView;
	
	private ListView listView;
	/**
	 * Row data read by the adapter; each map holds market_id, market (the display name), both
	 * price strings, price_cny, price_usd, up_down, is_status_ok and ticker. The header market is
	 * kept out of this list.
	 */
	private List<Map<String, Object>> items;
	private SimpleAdapter adapter;

	private CoinType coinType;
	/**
	 * Ticker last drawn in the header; showTicker uses it as the previous value for coloring, and
	 * removeStaleItems uses it to drop the header's row.
	 */
	private Ticker primaryTicker;
	/**
	 * Latest non-null data given to applyTickers, kept so set_top can redraw without a new
	 * request.
	 */
	private MarketTickers tickerList;
	
	/**
	 * Puts the coin into the arguments bundle, which Android keeps when it recreates the fragment,
	 * instead of into a field.
	 */
	public static TickerListFragment newInstance(CoinType coin) {
		TickerListFragment fragment = new TickerListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COIN, coin.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int[] getSwipeableChildIds() {
		return new int[] { R.id.list };
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so all state has to
	 * come from the arguments set in newInstance.
	 */
	public TickerListFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Without arguments coinType stays null; newInstance always sets it.
        if (getArguments() != null)
        {
        	coinType = CoinType.valueOf(getArguments().getString(ARG_COIN));
        }

        items = new ArrayList<Map<String,Object>>();
		// SimpleAdapter binds the market name and both price strings by key; the subclass then
		// sets the icon, the price colors and the error text, which key binding alone cannot do.
		adapter = new SimpleAdapter(getActivity(), 
				items, 
				R.layout.list_item_price,
				new String[] { "market", "preferred_currency_price", "second_currency_price" }, 
				new int[] {R.id.market, R.id.preferred_currency_price, R.id.second_currency_price}){
			
            @Override
			public View getView(int position, View convertView, ViewGroup parent) {
            	View view = super.getView(position, convertView, parent);
            	@SuppressWarnings("unchecked")
            	Map<String,Object> item = (Map<String, Object>)getItem(position);
            	// Every row map must hold a ticker, a non-null up_down and a Boolean is_status_ok;
            	// a missing up_down makes the switch below throw, and a missing is_status_ok fails
            	// when unboxed.
            	Ticker ticker = (Ticker)item.get("ticker");
            	
            	ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            	// The icon shows only for markets MarketRegistry knows; INVISIBLE still keeps the
            	// icon's space in the row.
            	if(MarketRegistry.getMarket(ticker.id) != null){
            		iconView.setVisibility(ImageView.VISIBLE);
            	}else{
            		iconView.setVisibility(ImageView.INVISIBLE);
            	}
            	
            	UpDown upDown = (UpDown)item.get("up_down");
            	TextView preferredCurrencyView = (TextView)view.findViewById(R.id.preferred_currency_price);
            	TextView secondCurrencyView = (TextView)view.findViewById(R.id.second_currency_price);
            	switch(upDown){
				case UP:
					preferredCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_up)));
					secondCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_up)));
					break;
				case DOWN:
					preferredCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_down)));
					secondCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_down)));
					break;
				case NORMAL:
					preferredCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal)));
					secondCurrencyView.setTextColor(getResources().getColor(
							AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal)));
					break;
            	}
            	
            	// Runs after binding so a failed ticker shows the error text in place of both
            	// price strings, keeping the color set above.
            	if(!(Boolean)item.get("is_status_ok")){
					preferredCurrencyView.setText(R.string.error_ticker);
					secondCurrencyView.setText(R.string.error_ticker);
				}
            	
                return view;
            }
		};
		
		// Uses the same TASK_TAG and REQUEST_SELECT_MARKET as the show call in
		// onOptionsItemSelected, and onActivityResult checks for that request code.
		TaskFragment.attach(this, TASK_TAG, REQUEST_SELECT_MARKET);
		
		setHasOptionsMenu(true);
		setMinInterval(15000);
	}

	/**
	 * Kept in a field because the dialog click listener runs later and needs it to map the picked
	 * name back to a market id.
	 */
	private MarketConfigs marketConfigs;
	
	static final String TASK_TAG = "task";
    static final int REQUEST_SELECT_MARKET = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful select-market result with data is handled; the configs come from the
		// result extra.
		if(requestCode == REQUEST_SELECT_MARKET && resultCode == Activity.RESULT_OK && data != null){
			marketConfigs = (MarketConfigs)data.getSerializableExtra("result"); 
	        if (marketConfigs != null){
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
	        	builder.setTitle(R.string.msg_select_market_to_add);
	        	builder.setIcon(R.drawable.ic_add);
	
	        	List<String> marketNames = marketConfigs.getMarketNameList();
	        	List<String> marketList = new ArrayList<String>();
	        	
	        	for (String market : marketNames){
	        		
	        		// A market is offered only if it is neither the header market (names compared
	        		// trimmed) nor already a row name, so the dialog lists only markets not on
	        		// screen.
	        		if((this.primaryTicker == null || !market.trim().equals(this.primaryTicker.name.trim())) && 
	        				!hasMarket(market)){
	        			marketList.add(market);
	        		}
	        	}
	        	
	        	// names is final because the click listener reads it; which is an index into this
	        	// array.
	        	final String[] names = (String[]) marketList.toArray(new String[marketList.size()]);    	
	        	DialogInterface.OnClickListener onClickListener = 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name = names[which];
								// A name with no id in marketConfigs is ignored without any
								// message.
								if(marketConfigs != null){
									// Set market to display
									String marketId = marketConfigs.getMarketIdByName(name);
									if(marketId != null){
										SetMarketFilterTask task = new SetMarketFilterTask();
										task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
											
											@Override
											public void onTaskFinished(Object result) {
												Result r = (Result) result;
												if(null != r && r.isSuccess()) {
													TickerListFragment.this.onComplete();
												}
											}
										});
										// Asks the server to show the market; only a successful
										// Result triggers onComplete, and nothing is reported on
										// failure.
										task.execute(marketId, "show");
									}
								}
							}
						};
				builder.setItems(names, onClickListener);

				// With no candidates the dialog is skipped and a toast says every market is
				// already added.
				if(names.length <= 0){
					AppUtils.showToast(getActivity(), R.string.msg_all_market_added);
				}else{
					AlertDialog dialog = builder.create();
		        	dialog.show();
				}
	        }
		}
	}

	/**
	 * Compares the name under the market key exactly, without trimming, against every row; the
	 * header is not a row, so the caller checks it separately.
	 */
	private boolean hasMarket(String market) {

		for(Map<String,Object> ticker : items) {
			if(((String)ticker.get("market")).equals(market)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_ticker_list, container, false);
		
		primaryContainer = (ViewGroup)contentView.findViewById(R.id.primary);
		// Opens the detail screen for the header ticker and logs a select event; before any data
		// arrives primaryTicker is null and the tap does nothing.
		primaryContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(primaryTicker != null) {
					PriceDetailActivity.launchWithTicker(getActivity(), primaryTicker.id, primaryTicker);
					AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.priceSummary + "_" + coinType.toString().toLowerCase()+ "_" + primaryTicker.name);
				}
			}
		});
		iconView = (ImageView)primaryContainer.findViewById(R.id.icon);
		nameView = (TextView)primaryContainer.findViewById(R.id.name);
		lastView = (TextView)primaryContainer.findViewById(R.id.last);
		highView = (TextView)primaryContainer.findViewById(R.id.high);
		lowView = (TextView)primaryContainer.findViewById(R.id.low);
		volView = (TextView)primaryContainer.findViewById(R.id.vol);
		lastSecondView = (TextView)primaryContainer.findViewById(R.id.last_second);
		
		listView = (ListView) contentView.findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
				if(map==null){
					return;
				}
				Ticker selectedTicker = (Ticker) map.get("ticker");
				
				if(selectedTicker != null) {
					PriceDetailActivity.launchWithTicker(getActivity(), selectedTicker.id, selectedTicker);
					AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.priceSummary + "_" + coinType.toString().toLowerCase()+ "_" + selectedTicker.name);
				}
			}
		});
		
		// Both the list and the header get context menus; onCreateContextMenu tells them apart by
		// the id R.id.primary.
		registerForContextMenu(listView);
		registerForContextMenu(primaryContainer);
		
		// When the view is rebuilt for a fragment that already had data, the new header views are
		// empty, so the last header ticker is drawn again.
		if(this.primaryTicker != null) {
			this.showTicker(this.primaryTicker);
		}

		// Fills rows from cached data right away; fresh data comes later through loadData.
		refresh();

		return contentView;
	}

	/**
	 * Only reads the cached result of CoinApiPriceTask without executing it; a null cache leaves
	 * the view as it is.
	 */
	private void refresh() {
		CoinApiPriceTask priceTask = new CoinApiPriceTask(coinType);
		MarketTickers tickers = priceTask.loadCached();
		if (tickers != null){
			this.applyTickers(tickers);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.ticker_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.add_market:
				if(AppPreferences.getInstance().isLoggedIn()){
			    	GetMarketConfigTask marketConfigTask = new GetMarketConfigTask();
			    	// The task is handed to a TaskFragment shown under REQUEST_SELECT_MARKET
			    	// before it starts; onActivityResult later reads MarketConfigs for that
			    	// request code.
			    	TaskFragment.newInstance().setTask(marketConfigTask)
			    		.show(this, TASK_TAG, REQUEST_SELECT_MARKET);
			    	marketConfigTask.execute(coinType);
				}else{
					AppUtils.showLoginRequiredDialog(getActivity());
				}
				
				break;
				
			case R.id.add_notification:
				if(AppPreferences.getInstance().isLoggedIn()){
					NotificationEditorActivity.startAdd(getActivity(), coinType, null);
				}else{
					AppUtils.showLoginRequiredDialog(getActivity());
				}
				break;
		}
		
		// Returns true for every item, including ids it does not handle.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
		MenuInflater inflater = new MenuInflater(getActivity());
		inflater.inflate(R.menu.ticker_list_popup, menu);
		
		// The header menu loses hide and set_top, since the header has no row position for hide to
		// remove. The primary extra set on add_to_custom is how onContextItemSelected tells the
		// header from a row.
		if(v.getId() == R.id.primary) {
			menu.removeItem(R.id.hide);
			menu.removeItem(R.id.set_top);
			menu.findItem(R.id.add_to_custom).setIntent(new Intent().putExtra("primary", true));
		} else {
			menu.findItem(R.id.add_to_custom).setIntent(new Intent().putExtra("primary", false));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item callbacks also reach other fragments; returning false while this one is not
		// visible passes the item on, so only the visible coin acts on it.
		if(!getUserVisibleHint()) {
			return false;
		}
		
		String marketId;
		int selectedPosition = -1;
		
		// Items without the primary extra are treated as list rows and need AdapterContextMenuInfo
		// for their position.
		boolean primary = item.getIntent() != null && item.getIntent().getBooleanExtra("primary", false);
		if(primary) {
			if(primaryTicker == null) {
				return true;
			}
			marketId = primaryTicker.id;
		} else {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if(info == null){
				return true;
			}
			
			selectedPosition = info.position;
			marketId = (String) items.get(selectedPosition).get("market_id");
		}
		
		
        switch (item.getItemId()) {
            case R.id.set_top:
            	// Saving the choice, then re-applying the last data, moves the picked market into
            	// the header: updateTickerItems inserts the old header as a row and
            	// removeStaleItems drops the new header's row. Example: header A with rows B and
            	// C; pinning C gives header C with rows A and B. If no data arrived yet, only the
            	// preference is saved.
            	AppPreferences.getInstance().setPrimaryMarketId(coinType, marketId);
               	applyTickers(tickerList);

               	AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.setTop, AnalyticsTracker.priceSummary + "_" + coinType.toString().toLowerCase()+ "_" + marketId);

               	// The pin is always stored locally; it is sent to the server only when logged in.
               	if(AppPreferences.getInstance().isLoggedIn()){
			       	SetTopTask task = new SetTopTask();
			       	task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
						
						@Override
						public void onTaskFinished(Object result) {
							// A null result clears the upload-top flag in preferences; any other
							// result changes nothing.
							if(result == null){
								AppPreferences.getInstance().setUploadMarketTop(false);
							}
						}
					});
					task.execute();
               	}

               	return true;

            case R.id.hide:
               	// Hiding needs login; without it a dialog appears and the row stays.
               	if(AppPreferences.getInstance().isLoggedIn()){

               		SetMarketFilterTask setMarketTask = new SetMarketFilterTask();
    			    setMarketTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
    					
    					@Override
    					public void onTaskFinished(Object result) {
    						
    						if(isAdded()){
    							Result r = (Result) result;
    							if(r == null || !r.isSuccess()) {
    								AppUtils.showToast(getActivity(), R.string.msg_hide_market_fail);
    							}
    						}
    					}
    				});
    				setMarketTask.execute(marketId, "hide");
               	}else{
					AppUtils.showLoginRequiredDialog(getActivity());
					return true;
				}
               	
				// The row is removed at once without waiting for the server; a failure only shows
				// a toast, and only while the fragment is still added. A header hide has position
				// -1 and removes nothing here.
				if(selectedPosition != -1) {
					items.remove(selectedPosition);
					adapter.notifyDataSetChanged();
				}
				
				break;

            case R.id.add_to_custom:
            	List<CustomTicker> tickers = AppPreferences.getInstance().getCustomTickers();
            	// A market already in the custom tickers is skipped and preferences stay
            	// untouched.
            	for(CustomTicker ticker : tickers) {
            		if(ticker.id.equals(marketId)) {
            			return true;
            		}
            	}
            	// marketId must be integer text, or parseInt throws NumberFormatException.
            	tickers.add(new CustomTicker(Integer.parseInt(marketId)));
            	AppPreferences.getInstance().setCustomTickers(tickers);
            	AppPreferences.getInstance().setCustomTickersSorted(true);
        	break;

        	default:
        		break;
        }
		
		return true;
	}

	@Override
	public void loadData() {
		CoinApiPriceTask priceTask = new CoinApiPriceTask(coinType);
		priceTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			
			@Override
			public void onTaskFinished(Object result) {
				// The task may finish after the fragment is detached; isAdded keeps applyTickers
				// and stopRefreshing from running then. A null result is ignored by applyTickers,
				// but refreshing still stops.
				if(isAdded()) {
					applyTickers((MarketTickers) result);
					stopRefreshing();
				}
			}
		});
		priceTask.execute();
	}

	/**
	 * Null input is a no-op, so a failed request keeps the old view. With an empty ticker list the
	 * market config is still saved, while rows and header stay as they were.
	 */
	private void applyTickers(MarketTickers tickers) {
		if(tickers == null) {
			return;
		}

		this.tickerList = tickers;

		AppPreferences.getInstance().setMarketConfigForCoin(coinType, this.tickerList.marketConfigs);

		// updateTickerItems reads the first ticker when no saved or top market fits, so it must
		// not run on an empty list.
		if(this.tickerList.iterator().hasNext()) {
			updateTickerItems(this.tickerList);
			removeStaleItems(tickers);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Walks the tickers in server order: the header market goes to showTicker, and each other
	 * market updates its row in place or becomes a new row placed before the next ticker already
	 * listed. Rows for markets no longer present are left for removeStaleItems.
	 */
	private void updateTickerItems(MarketTickers tickers) {

		// Header market priority: the saved choice if it is listed, then the server's top if it
		// is listed, then the first ticker.
		String marketId = AppPreferences.getInstance().getPrimaryMarketId(this.coinType);
		// Example: saved id 7 absent and top 3 present gives header 3; if 3 were absent too, the
		// first ticker's trimmed id is used.
		if(AppUtils.isBlank(marketId) || tickers.indexOfId(marketId) < 0) {
			if(AppUtils.isBlank(tickers.top) || tickers.indexOfId(tickers.top) < 0) {
				marketId = tickers.getTicker(0).id.trim();
			} else {
				marketId = tickers.top;
			}
		}

		Iterator<Ticker> iterator = tickers.iterator();
		while(iterator.hasNext()) {
			Ticker ticker = iterator.next();

			// The header ticker gets no row; its id is trimmed before the compare, while marketId
			// is used as chosen above.
			if(ticker.id.trim().equals(marketId)) {
				this.showTicker(ticker);
				continue;
			}

			int index = this.indexOfMarket(ticker.id);

			String buyPrice_cny = AmountFormatter.formatCoinAmount(this.coinType, ticker.last.cny);
			String buyPrice_usd = AmountFormatter.formatCoinAmount(this.coinType, ticker.last.usd);

			if (index < 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("market_id", ticker.id);
				map.put("market", ticker.name);

				// The preferred currency's price goes in the first field and the other one, with
				// its own prefix, in the second.
				if(AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)){
					map.put("preferred_currency_price", "\uffe5"+buyPrice_cny);
					map.put("second_currency_price", '$'+buyPrice_usd);
				}else{
					map.put("preferred_currency_price", '$'+buyPrice_usd);
					map.put("second_currency_price", "\uffe5"+buyPrice_cny);
				}
				// New rows store the raw numbers, while updates below store the formatted strings;
				// both are read back through toString and parseNumber.
				map.put("price_cny", ticker.last.cny);
				map.put("price_usd", ticker.last.usd);
				map.put("up_down", UpDown.NORMAL);
				map.put("is_status_ok", ticker.isSuccess());
				map.put("ticker", ticker);

				// Keeps the server's order: the row goes before the next later ticker that already
				// has a row, or at the end if none does.
				int afterThisId = findInsertPosition(tickers, ticker.id);
				if (afterThisId >= 0){
					items.add(afterThisId, map);
				}else{
					items.add(map);
				}
			} else {

				// The old CNY value is parsed back from the row; if that fails the new price is
				// used, which makes the direction NORMAL.
				Map<String, Object> map = items.get(index);

				Double old_price_cny;
				try {
					old_price_cny = FormatHelper.parseNumber(map.get("price_cny").toString());
				} catch (Exception e) {
					old_price_cny = ticker.last.cny;
				}

				// Direction compares CNY only, whatever the preferred currency.
				UpDown upDown = this.compareDirection(ticker.last.cny, old_price_cny);
				map.put("up_down", upDown);

				if(AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)){
					map.put("preferred_currency_price", "\uffe5" + buyPrice_cny);
					map.put("second_currency_price", '$'+buyPrice_usd);
				}else{
					map.put("preferred_currency_price", '$'+buyPrice_usd);
					map.put("second_currency_price", "\uffe5" + buyPrice_cny);
				}
				map.put("price_cny", buyPrice_cny);
				map.put("price_usd", buyPrice_usd);
				map.put("ticker", ticker);
				map.put("is_status_ok", ticker.isSuccess());

				items.set(index, map);
			}
		}
	}

	/**
	 * Both values go through AmountFormatter.roundCoinAmount for the coin first, so values that
	 * round to the same amount count as unchanged. Example: rounded 105.0 against 100.0 differs by
	 * 5, above err, so UP; equal rounded values give NORMAL.
	 */
	private UpDown compareDirection(double buyPrice, double old_price_cny) {
		buyPrice = AmountFormatter.roundCoinAmount(this.coinType, buyPrice);
		old_price_cny = AmountFormatter.roundCoinAmount(this.coinType, old_price_cny);

		// Tolerance for floating point noise left after rounding.
		double err = 0.000000000000001;
		if (buyPrice - old_price_cny > err) {
			return UpDown.UP;
		} else if (old_price_cny - buyPrice > err) {
			return UpDown.DOWN;
		} else {
			return UpDown.NORMAL;
		}
	}

	/**
	 * Needs the header views from createContentView. Colors compare against the previous header
	 * ticker before it is replaced at the end, so the first call sets no colors. With CNY
	 * preferred, high and low stay in CNY even when the last price falls back to USD.
	 */
	private void showTicker(Ticker ticker) {
		
		if(MarketRegistry.getMarket(ticker.id) != null){
    		iconView.setVisibility(ImageView.VISIBLE);
    	}else{
    		iconView.setVisibility(ImageView.INVISIBLE);
    	}
		
		nameView.setText(ticker.name.trim());
		if(this.primaryTicker != null) {
			this.setPriceColor(lastView, ticker.last.cny, this.primaryTicker.last.cny);
			this.setPriceColor(highView, ticker.high.cny, this.primaryTicker.high.cny);
			this.setPriceColor(lowView, ticker.low.cny, this.primaryTicker.low.cny);
		}
		
		if(AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)){
			// With CNY preferred, the main figure is CNY only when the ticker supports CNY,
			// otherwise USD.
			if(ticker.supportCny){
				lastView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.last.cny));
				lastSecondView.setText('$'+AmountFormatter.formatCoinAmount(this.coinType, ticker.last.usd));
			}else{
				lastView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.last.usd));
				lastSecondView.setText("\uffe5"+AmountFormatter.formatCoinAmount(this.coinType, ticker.last.cny));
			}
			highView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.high.cny));
			lowView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.low.cny));
		}else{
			lastView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.last.usd));
			lastSecondView.setText("\uffe5"+AmountFormatter.formatCoinAmount(this.coinType, ticker.last.cny));
			highView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.high.usd));
			lowView.setText(AmountFormatter.formatCoinAmount(this.coinType, ticker.low.usd));
		}
		
		// Volume shows no decimals: 1234.6 shows as 1235.
		volView.setText(String.format("%.0f", ticker.volume));
		
		// A failure overrides only the two last-price fields; high, low and volume keep the values
		// set above.
		if(!ticker.isSuccess()){
			lastView.setText(R.string.error_ticker);
			lastSecondView.setText(R.string.error_ticker);
		}
		
		this.primaryTicker = ticker;
	}

	/**
	 * Colors by the direction from price_b to price_a; any result other than UP or DOWN uses the
	 * normal color. The Doubles are unboxed, so a null price throws.
	 */
	private void setPriceColor(TextView textView, Double price_a, Double price_b) {
		
		UpDown upDown = this.compareDirection(price_a, price_b);
		
		switch(upDown) {
		default:
			textView.setTextColor(PrivirexApplication.getResourceColor(
					AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal)));
			break;
		case UP:
			textView.setTextColor(PrivirexApplication.getResourceColor(
					AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_up)));
			break;
		case DOWN:
			textView.setTextColor(PrivirexApplication.getResourceColor(
					AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_down)));
			break;
		}
		
	}

	/**
	 * Linear scan over trimmed market_id values, returning -1 when absent; a row without market_id
	 * makes toString throw.
	 */
	private int indexOfMarket(String market_id) {
		
		for (int i=0;i<items.size();i++) {
			if (items.get(i).get("market_id").toString().trim().equals(market_id.trim())) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Example: tickers A, B, C, D with rows for C and D at 0 and 1; inserting B starts at index 2,
	 * finds C at row 0 and returns 0, so B goes before C. If no later ticker has a row, -1 means
	 * append.
	 */
	private int findInsertPosition(MarketTickers tickers, String marketId) {
		int startIndex = tickers.indexOfId(marketId);
		startIndex += 1;
		
		for(int i = startIndex; i < tickers.size(); i++) {
			String choiceMarketId = tickers.getTicker(i).id.trim();
			int index = this.indexOfMarket(choiceMarketId);
			if(index >= 0) {
				return index;	
			}
		}
		
		return -1;
	}

	/**
	 * Drops rows whose market is missing from tickers, plus the row of the current header. That
	 * check compares by reference, so it matches only when findById returns the same object that
	 * showTicker stored.
	 */
	private void removeStaleItems(MarketTickers tickers) {

		Iterator<Map<String, Object>> iterator = this.items.iterator();
		while(iterator.hasNext()) {
			Map<String, Object> item = iterator.next();
			String marketId = ((Map<?, ?>) item).get("market_id").toString().trim();

			Ticker ticker = tickers.findById(marketId);
			if(ticker == null || ticker == this.primaryTicker) {
				iterator.remove();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs a screen view tagged with the coin each time the fragment resumes.
		AnalyticsTracker.sendScreenView(AnalyticsTracker.priceSummary + "_" + coinType.toString().toLowerCase());
	}
}
