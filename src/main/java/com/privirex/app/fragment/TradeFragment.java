/*
 * Shows one market's order form for a single side, buy or sell, together with both depth lists and
 * the user's fiat and coin balances. The market and side come from the arguments written by
 * newInstance. loadData asks the Market for fresh data, and its callbacks redraw depth and
 * balances and pass them to the parent tagged with the opposite side. Price, amount and total are
 * edited only through the in-app keypad and the amount seek bar, and a text watcher keeps total
 * equal to price times amount. Tapping a depth row either fills this form or hands the level to
 * the parent, and the trade button places a limit or market order whose result comes back through
 * onActivityResult.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.LockActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Market;
import com.privirex.app.protocol.thirdparty.MarketCallback;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.thirdparty.OrderBook;
import com.privirex.app.protocol.thirdparty.OrderPlacer;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.protocol.thirdparty.btcchina.OrderType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType3;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.ToggleButtonGroupButton;
import com.privirex.app.util.ViewPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent fragment is cast to TabContainerFragment, to hide or show its tabs while the keypad
 * is open, and to TradeCallback, to pass events to the other side's form. A non-null parent that
 * is not of these types fails at the cast.
 */
public class TradeFragment extends BaseRefreshFragment implements ViewPagerFragment.OnPrimaryFragmentListener {
    private static final String TRADE_TYPE_KEY = "trade_type";

    /**
     * The tag and the two task ids are passed both to TaskFragment.attach in onCreate and to the
     * Market place calls, so buy and sell tasks are told apart by id under one tag.
     */
    static final String TASK_TAG = "task";

    static final int BUY_TASK = 0;
    static final int SELL_TASK = 1;


    /**
     * Starts at 6, but onCreate replaces it through refresh with a value derived from screen
     * height, never above maxRowCount. populateRows shows at most this many levels per list.
     */
    private int visibleRowCount = 6;
    private int maxRowCount = 10;

    private View rootView;

    private TextView cnyFrozenView;
    private TextView cnyAvailableView;
    private TextView btcFrozenView;
    private TextView btcAvailableView;

    private List<Map<String, Object>> sellRows;
    private SimpleAdapter sellAdapter;
    private List<Map<String, Object>> buyRows;
    private SimpleAdapter buyAdapter;

    private EditText priceInput;
    private EditText amountInput;
    private EditText totalInput;

    private ToggleButtonGroupButton limitedToggle;
    private ToggleButtonGroupButton marketToggle;

    private ListView buyListView;
    private ListView sellListView;

    private RelativeLayout keypadView;
    private TextView percentView;
    private SeekBar amountSeekBar;
    private Button closeButton;
    private Button tradeButton;
    private TextView hintView;

    private TradeType tradeType;
    private OrderType orderType;
    private Market exchange;
    private CoinType3 coinType;
    private PriceFormatter priceFormatter;

    /**
     * Re-read from getParentFragment before each use rather than kept from attach time.
     */
    TradeCallback callback;

    /**
     * Sets the amount from a percentage of the available balance, but only while the amount field
     * holds focus. With the price field focused, only the percent label changes.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            percentView.setText(String.valueOf(i) + "%");

            View view = rootView.findFocus();

            if (view instanceof EditText) {
                double price = FormatHelper.parseDoubleOrDefault(priceInput.getText().toString(), 0.0);
                if (((EditText) view).getId() == R.id.amount) {
                    if (tradeType == TradeType.BUY) {
                        // Buy: the amount is available fiat × percent ÷ price, read back from the
                        // displayed balance text. For example, 1000 available at 50% and price
                        // 2000 gives 0.25. A price of 0 leaves the amount untouched rather than
                        // dividing by zero.
                        double frozenCNY = FormatHelper.parseDoubleOrDefault(cnyAvailableView.getText().toString(), 0.0);
                        if (price != 0) {
                            amountInput.setText(priceFormatter.formatVolume((frozenCNY * (i / 100f) / price)));
                        }
                    } else if (tradeType == TradeType.SELL) {
                        // Sell: the amount is the available coin × percent, so 2.0 at 25% gives
                        // 0.5. No price is involved.
                        double frozenCoin = FormatHelper.parseDoubleOrDefault(btcAvailableView.getText().toString(), 0.0);
                        amountInput.setText(priceFormatter.formatVolume((frozenCoin * i / 100d)));
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * One handler serves every keypad key. Keys act on whichever EditText holds focus, and the
     * digit and dot keys append the pressed view's tag text.
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read on every key press, including close, though only add and minus use it.
            double tick = exchange.getLastPrice();
            EditText view = getFocusedEditText();

            if (v.getId() == R.id.close) {
                keypadView.setVisibility(View.INVISIBLE);
                ((TabContainerFragment) getParentFragment()).setTabsVisible(true);
                return;
            }

            // Add raises the price by the value from getLastPrice. On the amount field it moves
            // the seek bar up one percent, and the seek bar listener then rewrites the amount.
            if (v.getId() == R.id.add) {
                if (view != null && view.getId() == R.id.price) {
                    double price = FormatHelper.parseDoubleOrDefault(priceInput.getText().toString(), 0.0);
                    priceInput.setText(priceFormatter.formatPrice(price + tick));

                    return;
                }

                if (view != null && view.getId() == R.id.amount) {
                    amountSeekBar.setProgress(amountSeekBar.getProgress() + 1);
                    return;
                }

                return;
            }

            if (v.getId() == R.id.minus) {
                if (view != null && view.getId() == R.id.price) {
                    double price = FormatHelper.parseDoubleOrDefault(priceInput.getText().toString(), 0.0);
                    // The step is the market's price step, which getLastPrice gives, and stepping
                    // down never goes below 0.
                    priceInput.setText(priceFormatter.formatPrice(price - tick >= 0 ? price - tick : 0));

                    return;
                }

                if (view != null && view.getId() == R.id.amount) {
                    // SeekBar clamps progress at 0, so minus at 0% leaves the amount unchanged.
                    amountSeekBar.setProgress(amountSeekBar.getProgress() - 1);

                    return;
                }

                return;
            }


            // The remaining keys edit the focused field's text directly, and the text watcher then
            // recomputes the total.
            View editView = rootView.findFocus();
            if (editView instanceof EditText) {
                EditText edit = (EditText) editView;
                String text = edit.getText().toString();
                if (v.getId() == R.id.del) {
                    // Delete on an empty field does nothing.
                    if (text.length() > 0) {
                        edit.setText(text.substring(0, text.length() - 1));
                    }
                    return;
                }

                if (v.getId() == R.id.dot) {
                    // A second decimal point is ignored, so the text keeps a single dot.
                    if (!text.contains(".")) {
                        edit.setText(text + v.getTag());
                    }

                    return;
                }

                edit.setText(text + v.getTag());
            }
        }
    };

    /**
     * Opens the keypad on a finger lift over any of the three fields. Their input type is
     * TYPE_NULL, so no system keyboard appears.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (keypadView.getVisibility() == View.INVISIBLE) {
                    keypadView.setVisibility(View.VISIBLE);
                    ((TabContainerFragment) getParentFragment()).setTabsVisible(false);
                    if (v.getId() == R.id.amount) {
                        // Opening the keypad from the amount field starts the amount at 0 and the
                        // seek bar at 0%.
                        resetAmount();
                    }
                }

                // The seek bar and percent label drive only the amount, so they are hidden for the
                // price field and shown for the amount field.
                if (v.getId() == R.id.price) {
                    percentView.setVisibility(View.INVISIBLE);
                    amountSeekBar.setVisibility(View.INVISIBLE);
                }

                if (v.getId() == R.id.amount) {
                    percentView.setVisibility(View.VISIBLE);
                    amountSeekBar.setVisibility(View.VISIBLE);
                }
            }

            // Returning false leaves the touch unconsumed, so the EditText still takes focus. The
            // keypad and seek bar listeners rely on that focus through findFocus.
            return false;
        }
    };

    /**
     * Shared by all three fields. After any edit to price or amount, it sets total to price ×
     * amount, so 2500 × 0.2 shows 500.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any exception from parsing or formatting is caught and ignored, so the total simply
            // keeps its previous text.
            try {
                Editable totalEdtEditable = totalInput.getEditableText();
                // Skipping changes to the total field itself stops the setText below from
                // re-entering this watcher endlessly. It also means a typed total is never turned
                // back into an amount.
                if (editable != totalEdtEditable) {
                    String strPrice = priceInput.getText().toString().trim();
                    String strQuantity = amountInput.getText().toString().trim();
                    Double price = FormatHelper.parseDoubleOrDefault(strPrice, 0.0);
                    Double quantity = FormatHelper.parseDoubleOrDefault(strQuantity, 0.0);
                    totalInput.setText(priceFormatter.formatCurrency(Currency2.CNY, price * quantity) + "");

                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Row maps carry the PriceLevel under "obj" and the whole side's list under "list_obj", both
     * put there by populateRows.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Map item = (Map) parent.getItemAtPosition(position);

            PriceLevel priceLevel = (PriceLevel) item.get("obj");
            @SuppressWarnings("unchecked")
            List<PriceLevel> priceLevelList = (List<PriceLevel>) item.get("list_obj");

            // Rows of the buy list are bids and count as BUY. Rows of the sell list are asks and
            // count as SELL.
            TradeType type = parent.getId() == R.id.buy_list ? TradeType.BUY : TradeType.SELL;

            // The amount is the cumulative amount AppUtils computes from the list up to the tapped
            // level, or the level's own amount when no list is stored.
            double amount = priceLevelList == null
                    ? priceLevel.amount
                    : AppUtils.calcCumulativeAmount(priceLevelList, priceLevel, type);

            // Tapping a row on the same side as this form sends the level to the parent for the
            // other side's form. For example, a buy form tapping a bid forwards it as SELL, while
            // tapping an ask fills this buy form directly.
            if (tradeType.equals(type)) {
                callback =  (TradeCallback) getParentFragment();
                if(callback!=null){
                    callback.onPriceSelected(tradeType.equals(TradeType.BUY) ? TradeType.SELL : TradeType.BUY
                            ,priceLevel.price,amount);
                }
            } else {
                applyOrder(priceLevel.price, amount);
            }
        }
    };

    /**
     * Validates the inputs, sends the order, then schedules a completion call and clears the
     * amount.
     */
    private View.OnClickListener tradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (keypadView.getVisibility() == View.VISIBLE) {
                keypadView.setVisibility(View.INVISIBLE);
                ((TabContainerFragment) getParentFragment()).setTabsVisible(true);
            }

            String inputPrice = priceInput.getText().toString();
            String inputVolume = amountInput.getText().toString();

            // A price is required only for limit orders, so a market order may leave it blank.
            if (AppUtils.isBlank(inputPrice) && orderType.equals(OrderType.LIMITED)) {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.msg_price_can_not_none));
                return;
            }

            // A blank amount is rejected for both order types, but "0" passes this check.
            if (AppUtils.isBlank(inputVolume)) {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.msg_amount_can_not_none));
                return;
            }

            double price = FormatHelper.parseDoubleOrDefault(inputPrice, 0.0);
            double volume = FormatHelper.parseDoubleOrDefault(inputVolume, 0.0);


            // Limit orders go through Market with price and volume. Market orders pass only volume
            // and need the exchange to implement OrderPlacer; otherwise no order is sent, but the
            // steps below still run.
            if (tradeType.equals(TradeType.BUY)) {
                if (orderType.equals(OrderType.LIMITED)) {
                    exchange.placeBuy(TradeFragment.this, TASK_TAG, BUY_TASK, price, volume);
                } else  {
                    if(exchange instanceof OrderPlacer){
                        ((OrderPlacer)exchange).placeBuy(TradeFragment.this, TASK_TAG, BUY_TASK, volume);
                    }
                }
            } else {
                if (orderType.equals(OrderType.LIMITED)) {
                    exchange.placeSell(TradeFragment.this, TASK_TAG, SELL_TASK, price, volume);
                } else  {
                    if(exchange instanceof OrderPlacer){
                        ((OrderPlacer)exchange).placeSell(TradeFragment.this, TASK_TAG, SELL_TASK, volume);
                    }
                }
            }

            // onComplete runs 3000 ms later whatever the order's outcome, on a Handler bound to
            // the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onComplete();
                }
            }, 3000);

            // Clearing the amount also fires the text watcher, so the total becomes 0.
            amountInput.setText("0");
        }
    };

    /**
     * Switches the order type. Market hides price and total with INVISIBLE, which keeps their
     * layout space and leaves their text in place; market orders never read the price.
     */
    private View.OnClickListener orderTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.limited) {
                priceInput.setVisibility(View.VISIBLE);
                totalInput.setVisibility(View.VISIBLE);
                orderType = OrderType.LIMITED;
            } else {
                priceInput.setVisibility(View.INVISIBLE);
                totalInput.setVisibility(View.INVISIBLE);
                orderType = OrderType.MARKET;
            }
        }
    };

    /**
     * Implemented by the parent so that events from one side's form reach the other. Each method
     * receives the side the data is meant for, which is the opposite of the sender's side.
     */
    public interface TradeCallback {
        void onPriceSelected(TradeType type, double price, double amount);
        void onDepthUpdated(TradeType type, OrderBook orderBook);
        void onBalancesUpdated(TradeType type, Map<Currency2, AssetBalance> thirdPartyCodeBalanceMap);
    }

    /**
     * The only place the "market_id" and trade type arguments are written; onCreate reads them
     * back.
     */
    public static TradeFragment newInstance(String marketId, TradeType tradeType) {
        TradeFragment fragment = new TradeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("market_id", marketId);
        arguments.putSerializable(TRADE_TYPE_KEY, tradeType);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // exchange, tradeType and priceFormatter are set only here, and the rest of the class uses
        // them without null checks, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            String id = getArguments().getString("market_id");
            exchange = MarketRegistry.getMarket(id);
            coinType = exchange.getIcon();
            tradeType = (TradeType) getArguments().getSerializable(TRADE_TYPE_KEY);
            priceFormatter = exchange.getFormatter();
        }

        // The adapters are built before any view exists and bound in createContentView.
        // populateRows mutates these same lists in place and then notifies the adapter, so the
        // lists must not be replaced.
        sellRows = new ArrayList<Map<String, Object>>();
        sellAdapter = new SimpleAdapter(getActivity(), sellRows, R.layout.list_item_depth_sell,
                new String[]{"name", "price", "amount"},
                new int[]{R.id.name, R.id.price, R.id.amount});

        buyRows = new ArrayList<Map<String, Object>>();
        buyAdapter = new SimpleAdapter(getActivity(), buyRows, R.layout.list_item_depth_buy,
                new String[]{"name", "price", "amount"},
                new int[]{R.id.name, R.id.price, R.id.amount});

        // Both task ids are attached under the same tag, matching the ids the trade button passes
        // when placing orders.
        TaskFragment.attach(this, TASK_TAG, BUY_TASK);
        TaskFragment.attach(this, TASK_TAG, SELL_TASK);

        // Must run before any depth arrives, since populateRows reads visibleRowCount.
        refresh();

        setForceRefresh(true);
    }

    private void refresh() {
        // number of depth rows per list that fit on the screen, capped at maxRowCount
        visibleRowCount = (int) ((AppUtils.pxToDp(AppUtils.getScreenSize().y) - 150.0) / 25.38) - 1;
        // The halved count is used for both the buy and the sell list. For 800 dp: (800 − 150) /
        // 25.38 ≈ 25.6, truncated to 25, minus 1 is 24, halved to 12, then capped to 10. For 600
        // dp: 17 − 1 = 16, halved to 8.
        visibleRowCount = visibleRowCount / 2;
        if (visibleRowCount > maxRowCount) {
            visibleRowCount = maxRowCount;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result can arrive after the fragment is detached, when getString and the dialogs
    	// cannot be used, so it is dropped.
    	if (!isAdded()) {
    		return;
    	}
    	
        stopRefreshing();

        // Only a successful activity result with data is parsed through the exchange. Any other
        // result just stops the refresh indicator.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ActionResult r = exchange.parseResult(data.getSerializableExtra("result"));
            if (!r.isSuccess()) {
                AppUtils.showMessageDialog(getActivity(), String.format(getString(R.string.msg_trade_fail_with_reason), r.getMessage()));
            } else {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.msg_trade_success));
                // Posting delays onComplete until after this callback and the dialog call have
                // returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete();
                    }
                });
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_sell, container, false);


        sellListView = (ListView) rootView.findViewById(R.id.sell_list);
        sellListView.setAdapter(sellAdapter);

        buyListView = (ListView) rootView.findViewById(R.id.buy_list);
        buyListView.setAdapter(buyAdapter);

        cnyAvailableView = (TextView) rootView.findViewById(R.id.cny_available);
        cnyFrozenView  = (TextView) rootView.findViewById(R.id.cny_frozen);
        btcAvailableView  = (TextView) rootView.findViewById(R.id.btc_available);
        btcFrozenView  = (TextView) rootView.findViewById(R.id.btc_frozen);


        priceInput = (EditText) rootView.findViewById(R.id.price);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        totalInput = (EditText) rootView.findViewById(R.id.total);

        limitedToggle = (ToggleButtonGroupButton) rootView.findViewById(R.id.limited);
        marketToggle = (ToggleButtonGroupButton) rootView.findViewById(R.id.market);

        // The market toggle is offered only when the exchange can place market orders.
        if(exchange instanceof OrderPlacer)
        	marketToggle.setVisibility(View.VISIBLE);
        else
        	marketToggle.setVisibility(View.INVISIBLE);

        keypadView = (RelativeLayout) rootView.findViewById(R.id.keypad);
        closeButton = (Button) rootView.findViewById(R.id.close);
        tradeButton = (Button) rootView.findViewById(R.id.btn_trade);

        amountSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        percentView = (TextView) rootView.findViewById(R.id.percent);


        // The trade button's look and label follow the side. tradeType must be set, since a switch
        // on a null enum throws.
        switch (tradeType) {
            case BUY:
                tradeButton.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_buy));
                tradeButton.setText(getText(R.string.trade_buy));
                break;
            case SELL:
                tradeButton.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_sell));
                tradeButton.setText(getText(R.string.trade_sell));
                break;
            default:
                break;
        }

        tradeButton.setOnClickListener(tradeClickListener);
        sellListView.setOnItemClickListener(itemClickListener);
        buyListView.setOnItemClickListener(itemClickListener);

        // Each new view starts on limit orders, whatever type was chosen before.
        orderType = OrderType.LIMITED;
        limitedToggle.setChecked(true);
        marketToggle.setOnClickListener(orderTypeListener);
        limitedToggle.setOnClickListener(orderTypeListener);
        priceInput.addTextChangedListener(textWatcher);
        priceInput.setOnTouchListener(touchListener);
        amountInput.addTextChangedListener(textWatcher);
        amountInput.setOnTouchListener(touchListener);
        totalInput.addTextChangedListener(textWatcher);
        totalInput.setOnTouchListener(touchListener);

        // TYPE_NULL keeps the system keyboard from opening, so the keypad wired below is the only
        // way to enter text.
        priceInput.setInputType(InputType.TYPE_NULL);
        amountInput.setInputType(InputType.TYPE_NULL);
        totalInput.setInputType(InputType.TYPE_NULL);

        rootView.findViewById(R.id.num0).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num1).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num2).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num3).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num4).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num5).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num6).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num7).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num8).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.num9).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.del).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.dot).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.add).setOnClickListener(keypadListener);
        rootView.findViewById(R.id.minus).setOnClickListener(keypadListener);
        closeButton.setOnClickListener(keypadListener);
        amountSeekBar.setOnSeekBarChangeListener(seekBarListener);

        return rootView;
    }

    /**
     * Returns null when nothing has focus or focus is on a view that is not an EditText.
     */
    private EditText getFocusedEditText() {
        EditText view = null;
        View elementView = rootView.findFocus();
        if (elementView instanceof EditText) {
            view = (EditText) elementView;
        }

        return view;
    }

    private void resetAmount() {
        amountInput.setText("0");
        amountSeekBar.setProgress(0);
    }

    /**
     * A public entry point for filling the form from outside. Posting runs it after pending UI
     * work. performClick on the limit toggle runs orderTypeListener, which switches to limit
     * orders and shows price and total before they are filled.
     */
    public void prefillOrder(final double price, final double amount) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                limitedToggle.performClick();
                applyOrder(price, amount);
            }
        });
    }

    /**
     * Fills the price, then the amount capped by what the balance can cover, then the total from
     * the capped amount. The null checks let it run before the views exist.
     */
    private void applyOrder(double price, double amount) {
        if (priceInput != null) {
            priceInput.setText(priceFormatter.formatPrice(price));
        }

        if (amountInput != null) {
            if (tradeType.equals(TradeType.BUY)) {
                AssetBalance b = exchange.getBalances().get(Currency2.CNY);
                if (b != null) {
                    double cnyAvailable = b.getAvailable();
                    // A buy amount is capped at the CNY available figure / price. For example,
                    // 500 at price 2500 caps at 0.2. With price 0 the quotient is Infinity (or NaN
                    // if both are 0), so no cap applies.
                    if (amount > cnyAvailable / price) {
                        amount = cnyAvailable / price;
                    }
                }
                amountInput.setText(priceFormatter.formatVolume(amount));
            } else {
                // A sell amount is capped at the available coin balance, so 3 requested with 1.5
                // available gives 1.5. If no balance is loaded for the currency, neither side is
                // capped.
                AssetBalance b = exchange.getBalances().get(CoinType3.toThirdPartyCode(coinType));
                if (b != null) {
                    double btcAvailable = b.getAvailable();
                    if (amount > btcAvailable) amount = btcAvailable;
                }
                amountInput.setText(priceFormatter.formatVolume(amount));
            }
        }

        // The total uses the amount rounded by roundPrice rather than the displayed volume text;
        // for example, 2500 × 0.2 shows 500.
        double roundAmount = priceFormatter.roundPrice(amount);

        if (totalInput != null) {
            totalInput.setText(priceFormatter.formatCurrency(Currency2.CNY, price * roundAmount));
        }

    }

    @Override
    protected void loadData() {
        // The two loads run independently, and each callback first checks isAdded, since it may
        // arrive after detach. This loadBalances callback redraws depth from the market's order
        // book.
        exchange.loadBalances(new MarketCallback() {
            @Override
            public void onLoaded(Market m) {

                if(!isAdded()){
                    return;
                }

                stopRefreshing();

                OrderBook orderBook = m.getOrderBook();

                updateDepth(orderBook);

                // The parent gets the book tagged with the opposite side, for the other form.
                callback =  (TradeCallback) getParentFragment();
                if(callback!=null){
                    callback.onDepthUpdated(tradeType.equals(TradeType.BUY) ? TradeType.SELL : TradeType.BUY,orderBook);
                }
            }
        });

        // The loadOrders callback shows balances, skipping a null map, and forwards them tagged
        // with the opposite side.
        exchange.loadOrders(new MarketCallback() {
            @Override
            public void onLoaded(Market m) {

                if(!isAdded()){
                    return;
                }

                stopRefreshing();

                Map<Currency2, AssetBalance> balances = m.getBalances();

                if (balances != null) {
                    updateBalances(balances);

                    callback =  (TradeCallback) getParentFragment();
                    if(callback!=null){
                        callback.onBalancesUpdated(tradeType.equals(TradeType.BUY) ? TradeType.SELL : TradeType.BUY,balances);
                    }
                }
            }
        });
    }

    public void updateDepth(OrderBook result) {
        if (result != null) {
            // Depth is only redrawn when bids are non-empty. Otherwise the previous rows stay.
            // Bids fill the buy list and asks fill the sell list.
            List<PriceLevel> bidPriceLevels = result.getBids();
            if (bidPriceLevels != null && bidPriceLevels.size() > 0) {
                populateRows(TradeType.BUY, bidPriceLevels, buyRows, buyAdapter);
                populateRows(TradeType.SELL, result.getAsks(), sellRows, sellAdapter);
            }
        }
    }


    /**
     * A null or empty map leaves all four views as they were. A missing currency shows "?" instead
     * of numbers, and the seek bar later reads that text back when computing amounts.
     */
    public void updateBalances(Map<Currency2, AssetBalance> balances) {
        if (balances != null && balances.size() > 0) {
            AssetBalance cnyBalance = balances.get(Currency2.CNY);
            if (cnyBalance == null) {
                cnyFrozenView.setText("?");
                cnyAvailableView.setText("?");
            } else {
                cnyFrozenView.setText(priceFormatter.formatCurrency(Currency2.CNY, cnyBalance.getFrozen()));
                cnyAvailableView.setText(priceFormatter.formatCurrency(Currency2.CNY, cnyBalance.getAvailable()));
            }

            // The coin rows use the market's coin type mapped to its Currency2 code.
            Currency2 coinCode = CoinType3.toThirdPartyCode(coinType);
            AssetBalance assetBalance = balances.get(coinCode);
            if (assetBalance == null) {
                btcFrozenView.setText("?");
                btcAvailableView.setText("?");
            } else {
                btcFrozenView.setText(priceFormatter.formatCurrency(coinCode , assetBalance.getFrozen()));
                btcAvailableView.setText(priceFormatter.formatCurrency(coinCode, assetBalance.getAvailable()));
            }
        }
    }

    /**
     * Rebuilds one list's rows from at most visibleRowCount levels. Each row keeps the full level
     * list so that a tap can compute cumulative amounts.
     */
    private void populateRows(TradeType tradeType, List<PriceLevel> priceLevels, List<Map<String, Object>> rows, SimpleAdapter adapter) {
        rows.clear();
        int size = priceLevels.size();

        if (size > visibleRowCount) {
            size = visibleRowCount;
        }

        // Asks take the last size entries and are numbered down, so the final entry is ask 1. For
        // example, 15 asks with 10 visible uses entries 5 to 14, labelled ask 10 down to ask 1.
        // Bids take the first entries, labelled bid 1 upward.
        if (tradeType.equals(TradeType.SELL)) {
            int total = priceLevels.size();
            int from = total - size;
            for (int i = from; i < total; ++i) {
                PriceLevel priceLevel = priceLevels.get(i);
                Map<String, Object> rowMap = new HashMap<>();
                rowMap.put("name", getString(R.string.ask) + (total - i));
                rowMap.put("price", priceFormatter.formatPrice(priceLevel.price));
                rowMap.put("amount", priceFormatter.formatVolume(priceLevel.amount));
                rowMap.put("obj", priceLevel);
                rowMap.put("list_obj", priceLevels);
                rows.add(rowMap);
            }
        } else {
            for (int i = 0; i < size; ++i) {
                PriceLevel priceLevel = priceLevels.get(i);
                Map<String, Object> rowMap = new HashMap<>();
                rowMap.put("name", getString(R.string.bid) + (i + 1));
                rowMap.put("price", priceFormatter.formatPrice(priceLevel.price));
                rowMap.put("amount", priceFormatter.formatVolume(priceLevel.amount));
                rowMap.put("obj", priceLevel);
                rowMap.put("list_obj", priceLevels);
                rows.add(rowMap);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * No child views take part in swipe handling.
     */
    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{};
    }

    /**
     * Called on every page change, so the keypad is closed even when another page becomes primary.
     * The title update and lock check apply only when this page is selected.
     */
    @Override
    public void onFragmentSelected(Fragment fragment) {
        if (fragment == this) {
            updateTitle();
        }

        if (keypadView.getVisibility() == View.VISIBLE) {
            keypadView.setVisibility(View.INVISIBLE);
            ((TabContainerFragment) getParentFragment()).setTabsVisible(true);
        }

        if (fragment == this && PrivirexApplication.initialized) {
            checkLock();
        }
    }

    private void updateTitle() {
        getActivity().setTitle(exchange.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock check runs only when this page is visible to the user and the app is
        // initialized, so off-screen pages in the pager do not start it.
        if (isVisible() && getUserVisibleHint() && PrivirexApplication.initialized) {
            checkLock();
        }
    }

    /**
     * LockActivity starts only when a lock screen is set up and at least one trade market binding
     * exists.
     */
    private void checkLock() {
        if (AppPreferences.getInstance().isLockScreenSetup() && AppPreferences.getInstance().hasAnyTradeMarketBinding()) {
            LockActivity.start(getActivity());
        }
    }

}
