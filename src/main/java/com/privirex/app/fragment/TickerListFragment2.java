/*
 * Shows the user's saved custom tickers as a list whose rows carry prices, range, volume and a
 * colored change percentage, and lets the user reorder, delete and add entries. The stored ticker
 * list in AppPreferences is the source of truth: every edit (drop, remove, add from the search
 * screen) changes the in-memory list, writes it back through saveTickers, and then rebuilds the
 * row maps that the SimpleAdapter binds. A background GetCustomTickerTask started by loadData
 * triggers the same rebuild on success, and each rebuild compares new prices with the previously
 * held list to choose up/down colors. Edit mode is entered through refresh() and left through
 * exitEditMode(), which together switch drag-and-drop, pull-to-refresh, the header and the row
 * layout.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.MarketSearchActivity;
import com.privirex.app.NotificationActivity;
import com.privirex.app.NotificationEditorActivity;
import com.privirex.app.PriceDetailActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.protocol.customticker.GetCustomTickerTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.UpDown;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TickerListFragment2 extends BaseRefreshFragment {

    /**
     * Assigned in createContentView; edit-mode toggles and the drag controller both depend on it,
     * so they must run after the view is created.
     */
    private DragSortListView listView = null;
    private View header;
    private SimpleAdapter adapter;
    /**
     * The adapter keeps this exact list instance, so it is only ever cleared and refilled, never
     * replaced, or the adapter would stop seeing updates.
     */
    private List<Map<String, Object>> tickerRows;
    /**
     * Holds the tickers last shown; reloadTickerRows uses it as the previous snapshot for
     * price-movement colors before swapping in the fresh list.
     */
    private List<CustomTicker> tickers;
    private MenuItem editMenuItem;
    /**
     * Read by the adapter's getView on every bind, so changing it only takes effect after
     * notifyDataSetChanged.
     */
    private boolean isEditing = false;
    private DragSortController dragController;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{R.id.custom_ticker_list};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tickerRows = new ArrayList<Map<String, Object>>();
        tickers = new ArrayList<CustomTicker>();

        // Keys map row-map entries to the text views of each list item; rows lacking a key (for
        // example when no MarketConfig was found) leave that view to the adapter's default
        // binding.
        adapter = new SimpleAdapter(
                getActivity(),
                tickerRows,
                R.layout.list_item_custom_ticker,
                new String[]{
                        "coin_type",
                        "market",
                        "second_currency",
                        "diff",
                        "preferred_currency",
                        "high",
                        "low",
                        "vol"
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
                }
        ) {
            // Colors the text according to the price movement, using the theme's attributes
            private void setUpDownTextColor(TextView textView, UpDown upDown) {
                switch (upDown) {
                    case UP:
                        textView.setTextColor(getResources()
                                .getColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_up)));
                        break;
                    case DOWN:
                        textView.setTextColor(getResources()
                                .getColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_down)));
                        break;
                    case NORMAL:
                        textView.setTextColor(getResources()
                                .getColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal)));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter first binds the text values; the code below then overrides
                // text, color and visibility, so these steps must stay after the super call.
                View v = super.getView(position, convertView, parent);
                Map<String, Object> tickerRow = (Map<String, Object>) getItem(position);
                TextView preferredCurrency = (TextView) v.findViewById(R.id.preferred_currency);
                TextView secondCurrency = (TextView) v.findViewById(R.id.second_currency);
                TextView diff = (TextView) v.findViewById(R.id.diff);
                TextView high = (TextView) v.findViewById(R.id.high);
                TextView low = (TextView) v.findViewById(R.id.low);
                TextView vol = (TextView) v.findViewById(R.id.vol);
                ImageView icon = (ImageView) v.findViewById(R.id.icon_trade);

                // The trade icon appears only for ticker ids that MarketRegistry knows; INVISIBLE
                // keeps the row layout from shifting when it is hidden.
                if (MarketRegistry.getMarket((String) tickerRow.get("id")) != null) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }

                // Unboxing assumes every row has "is_status_ok", which reloadTickerRows always
                // puts; a failed ticker has all six value fields replaced by the error string
                // after binding.
                boolean isTickerOk = (Boolean) tickerRow.get("is_status_ok");
                if (!isTickerOk) {
                    preferredCurrency.setText(R.string.error_ticker);
                    secondCurrency.setText(R.string.error_ticker);
                    diff.setText(R.string.error_ticker);
                    high.setText(R.string.error_ticker);
                    low.setText(R.string.error_ticker);
                    vol.setText(R.string.error_ticker);
                }

                // Price columns use the movement against the previous snapshot, while the change
                // column uses the ticker's own direction.
                setUpDownTextColor((TextView) v.findViewById(R.id.preferred_currency), (UpDown) tickerRow.get("last_up_down"));
                setUpDownTextColor((TextView) v.findViewById(R.id.second_currency), (UpDown) tickerRow.get("last_up_down"));
                setUpDownTextColor((TextView) v.findViewById(R.id.diff), (UpDown) tickerRow.get("diff_up_down"));

                // Editing hides the values with INVISIBLE so row height stays the same while the
                // delete and drag handles show; normal mode uses GONE for the handles so they take
                // no space.
                if (isEditing) {
                    v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.drag).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.high_title).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.low_title).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.vol_title).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.high).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.low).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.vol).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.diff).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.second_currency).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.preferred_currency).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.delete).setVisibility(View.GONE);
                    v.findViewById(R.id.drag).setVisibility(View.GONE);
                    v.findViewById(R.id.high_title).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.low_title).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.vol_title).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.high).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.low).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.vol).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.diff).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.second_currency).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.preferred_currency).setVisibility(View.VISIBLE);
                }

                return v;
            }
        };
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        setMinInterval(1000);
    }

    /**
     * Order matters: reloadTickerRows reads the list back from AppPreferences, so it must run
     * after the write, or rows would show the old order.
     */
    private void saveTickers() {
        AppPreferences.getInstance().setCustomTickers(tickers);
        AppPreferences.getInstance().setCustomTickersSorted(true);
        reloadTickerRows();
        adapter.notifyDataSetChanged();
    }

    private void initDragController() {
        // Drags start from the R.id.drag handle and a click on R.id.delete removes the row; the
        // controller is only attached to the list while in edit mode.
        dragController = new DragSortController(listView, R.id.drag, 0, 0);
        dragController.setRemoveEnabled(true);
        dragController.setClickRemoveId(R.id.delete);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_custom_ticker_list, container, false);
        listView = (DragSortListView) v.findViewById(R.id.custom_ticker_list);
        header = (View) v.findViewById(R.id.header);

        // In edit mode the back key's release ends editing and is consumed, so back leaves edit
        // mode instead of the screen; outside edit mode the key passes through.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (isEditing && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    exitEditMode();
                    onComplete();
                    consumed = true;
                }
                return consumed;
            }
        });

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks open details only outside edit mode, so taps on handles while editing do
                // nothing here; the position indexes tickers, which matches the row order because
                // both come from the same list in reloadTickerRows.
                if (!isEditing) {
                    CustomTicker customTicker = tickers.get(position);
                    if (customTicker != null) {
                        final MarketConfig configItem = AppPreferences.getInstance().getMarketConfigItem(customTicker.id);
                        // Tickers without a stored market config are ignored, since the detail
                        // screen needs the Ticker built from that config.
                        if (configItem != null) {
                            Ticker ticker = customTicker.createTicker(configItem);
                            CoinType coinType = CoinType.fromString(configItem.coin);
                            PriceDetailActivity.launchWithTicker(getActivity(), ticker.id, ticker);
                            AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.priceCustom + "_" + coinType.toString().toLowerCase() + "_" + ticker.name);
                        }
                    }
                }
            }
        });

        // Runs after listView is assigned; exitEditMode then sets the initial non-editing state,
        // which needs header and listView to be non-null.
        registerForContextMenu(listView);
        initDragController();
        exitEditMode();
        // Seeds the previous snapshot with the stored list so the first rebuild has something to
        // compare against.
        tickers = AppPreferences.getInstance().getCustomTickers();
        reloadTickerRows();
        return v;
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    moveTicker(from, to);
                }
            };

    /**
     * The item is removed before inserting, so 'to' counts positions in the shortened list: moving
     * from 0 to 2 in [A, B, C, D] gives [B, C, A, D].
     */
    private void moveTicker(int from, int to) {
        CustomTicker tikcer = tickers.get(from);
        tickers.remove(from);
        tickers.add(to, tikcer);
        saveTickers();
    }

    /**
     * The id must be a decimal number or Integer.parseInt throws; the ticker is appended at the
     * end and this method does not check for an id already in the list.
     */
    private void addTicker(String id) {
        tickers.add(new CustomTicker(Integer.parseInt(id)));
        saveTickers();
    }

    /**
     * Shared by the drag list's remove callback, which fires for clicks on the delete handle.
     */
    private void removeTicker(int position) {
        tickers.remove(position);
        saveTickers();
        reloadTickerRows();
    }

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    removeTicker(which);
                }
            };

    /**
     * Linear search by id returning the first match; a null list or no match gives null, which the
     * caller treats as no movement.
     */
    private CustomTicker findTicker(List<CustomTicker> list, String marketId) {
        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                CustomTicker ticker = list.get(i);
                if (ticker.id.equals(marketId)) return ticker;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Nothing changes when either the market configs or the stored tickers are null, so the rows
     * keep their last content.
     */
    private void reloadTickerRows() {
        MarketConfigs marketConfigs = AppPreferences.getInstance().getMarketConfigs();
        if (marketConfigs != null) {
            // The local list shadows the field; the field still holds the previous snapshot until
            // the assignment at the end of the loop.
            List<CustomTicker> tickers = AppPreferences.getInstance().getCustomTickers();
            if (tickers != null) {
                FragmentActivity context = getActivity();
                tickerRows.clear();
                for (int i = 0, size = tickers.size(); i < size; i++) {
                    Map<String, Object> tickerRow = new HashMap<String, Object>();
                    CustomTicker customTicker = tickers.get(i);
                    MarketConfig config = marketConfigs.getItem(customTicker.id);
                    // Without a config the row still gets prices but no coin type, market name,
                    // market_id or coin_category, so the notification context action gets nulls
                    // for that row.
                    if (config != null) {
                        tickerRow.put("coin_type", config.getMarketType(context));
                        tickerRow.put("market", config.name);
                        tickerRow.put("market_id", config.market_id);
                        tickerRow.put("coin_category", config.getCoinType());
                    }

                    // The preferred currency decides which price comes first: with CNY the yuan
                    // price uses formatFloored(…, 7, 6) and the dollar price (…, 6, 5), and
                    // high/low come from the CNY fields; otherwise the two are swapped and
                    // high/low use USD.
                    if (AppPreferences.getInstance().getPreferredCurrency().equals(Currency2.CNY)) {
                        tickerRow.put("preferred_currency", "￥" + AmountFormatter.formatFloored(customTicker.lastCny, 7, 6));
                        tickerRow.put("second_currency", "＄" + AmountFormatter.formatFloored(customTicker.lastUsd, 6, 5));
                        tickerRow.put("high", AmountFormatter.formatFloored(customTicker.highCny, 6, 5));
                        tickerRow.put("low", AmountFormatter.formatFloored(customTicker.lowCny, 6, 5));
                    } else {
                        tickerRow.put("preferred_currency", "＄" + AmountFormatter.formatFloored(customTicker.lastUsd, 6, 5));
                        tickerRow.put("second_currency", "￥" + AmountFormatter.formatFloored(customTicker.lastCny, 7, 6));
                        tickerRow.put("high", AmountFormatter.formatFloored(customTicker.highUsd, 6, 5));
                        tickerRow.put("low", AmountFormatter.formatFloored(customTicker.lowUsd, 6, 5));
                    }

                    // The sign comes from diffCny but the size from diffPercent: diffCny -5 with
                    // diffPercent -0.0234 gives "-" followed by 2.34 floored by formatFloored,
                    // then '%'.
                    tickerRow.put("diff", ((customTicker.diffCny < 0) ? "-" : "+") + AmountFormatter.formatFloored(Math.abs(customTicker.diffPercent) * 100, 2, 1) + '%');
                    tickerRow.put("diff_up_down", customTicker.diffUpDown());
                    tickerRow.put("vol", AmountFormatter.formatCompactAmount(customTicker.vol));
                    tickerRow.put("is_status_ok", customTicker.isAvailable);
                    tickerRow.put("id", customTicker.id);
                    // Compare against the previously shown values to tell the price movement
                    CustomTicker lastTicker = findTicker(this.tickers, customTicker.id);

                    if (lastTicker == null)
                        tickerRow.put("last_up_down", UpDown.NORMAL);
                    else
                        tickerRow.put("last_up_down", lastTicker.compare(customTicker));
                    tickerRows.add(tickerRow);
                }
                adapter.notifyDataSetChanged();
                // The new list becomes the snapshot for the next rebuild's comparison.
                this.tickers = tickers;
            }
        }
    }

    @Override
    public void loadData() {
        GetCustomTickerTask task = new GetCustomTickerTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task may finish after the fragment has been detached; touching the list or
                // resources then would fail, so the result is dropped.
                if (isAdded()) {
                    stopRefreshing();
                    // Refreshing stops on any result, but rows are rebuilt only when a non-null
                    // CustomTickers reports success.
                    if (result != null && ((CustomTickers) result).isSuccess()) {
                        reloadTickerRows();
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ticker_list, menu);
        // Cached so edit-mode switches can change its title and the icon chosen in
        // onPrepareOptionsMenu.
        editMenuItem = menu.findItem(R.id.action_edit);
        editMenuItem.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (editMenuItem != null) {
            // Called again whenever supportInvalidateOptionsMenu runs in refresh or exitEditMode,
            // so the icon tracks isEditing.
            if (isEditing) {
                editMenuItem.setIcon(R.drawable.ic_accept);
            } else {
                editMenuItem.setIcon(R.drawable.ic_edit);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.priceCustom);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // The request code is not checked; each returned id is added and saved one at a time, so n
        // ids cause n saves and rebuilds.
        if (res == Activity.RESULT_OK && data != null) {
            String[] marketIds = data.getStringArrayExtra("market_id_list");
            if (marketIds != null) {
                for (String id : marketIds) {
                    addTicker(id);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int i = item.getItemId();
        if (i == R.id.add_market) {
            // Passes the ids already in the list to the search screen along with
            // multiple-selection mode.
            List<String> customTickerIds = new ArrayList<String>();

            for (CustomTicker customMarket : AppPreferences.getInstance().getCustomTickers()) {
                customTickerIds.add(customMarket.id);
            }

            MarketSearchActivity.start(getActivity(), MarketSearchActivity.SELECT_MODE_MULTIPLE, customTickerIds, 0);

        } else if (i == R.id.add_notification) {

            // Users who are not logged in are sent to login instead of the notification screen.
            if (!AppPreferences.getInstance().isLoggedIn()) {
                AppUtils.startLogin(getActivity());
            } else {
                NotificationActivity.start(getActivity());
            }

        } else if (i == R.id.action_edit) {
            // The same menu item toggles edit mode: finishing calls exitEditMode and onComplete
            // like the back key does, otherwise refresh() enters edit mode.
            if (isEditing) {
                exitEditMode();
                onComplete();
            } else {
                refresh();
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Enters edit mode: disables pull-to-refresh, shows the header, attaches the drag controller
     * for dragging and touch, and rebinds rows so getView shows handles.
     */
    public void refresh() {
        isEditing = true;
        setRefreshEnabled(false);
        adapter.notifyDataSetChanged();
        header.setVisibility(View.VISIBLE);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        // The menu item exists only once the options menu has been created, so early calls skip
        // the title change.
        if (editMenuItem != null) {
            editMenuItem.setTitle(R.string.complete);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reverses refresh(): detaching the float view manager and touch listener turns off dragging,
     * and pull-to-refresh is re-enabled.
     */
    public void exitEditMode() {
        isEditing = false;
        setRefreshEnabled(true);
        header.setVisibility(View.GONE);
        listView.setFloatViewManager(null);
        listView.setOnTouchListener(null);
        adapter.notifyDataSetChanged();
        if (editMenuItem != null) {
            editMenuItem.setTitle(R.string.edit);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu while editing, so long-presses cannot compete with dragging.
        if (!isEditing) {
            MenuInflater inflater = new MenuInflater(getActivity());
            inflater.inflate(R.menu.custom_ticker_list_popup, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are delivered to every fragment in the activity, so only the one
        // visible to the user acts on it.
        boolean isPrimary = getUserVisibleHint();
        if (!isPrimary) return false;
        final int i = item.getItemId();
        if (i == R.id.edit) {
            refresh();
        } else if (i == R.id.add_notification) {

            if (!AppPreferences.getInstance().isLoggedIn()) {
                AppUtils.startLogin(getActivity());
            } else {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The menu position indexes tickerRows, whose order matches the list's rows after
                // each rebuild.
                Map<String, Object> tickerRow = tickerRows.get(info.position);
                if (tickerRow != null) {
                    final String marketId = (String) tickerRow.get("market_id");
                    final CoinType coinType = (CoinType) tickerRow.get("coin_category");
                    NotificationEditorActivity.startAdd(getActivity(), coinType, marketId);
                }
            }
        }
        return true;
    }
}
