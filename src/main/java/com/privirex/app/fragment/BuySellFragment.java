/*
 * Drives one side, buy or sell, of the trading screen for a single market, chosen by the market id
 * and trade type in the fragment arguments. onCreate resolves the market and builds the two depth
 * list adapters; onCreateContentView binds the views and routes every field edit through an in-app
 * keypad. Refreshing runs an order book task and a balance task, fills the depth lists and balance
 * labels, and passes the same data to the parent fragment tagged with the opposite trade type.
 * Order entry checks price and amount, starts a limit or market task, and schedules a refresh;
 * trade task results come back through onActivityResult.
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

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.LockActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.protocol.thirdparty.IMarketPriceOrder;
import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.PriceAmount;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.protocol.thirdparty.btcchina.OrderType;
import com.privirex.app.util.Coin;
import com.privirex.app.util.Misc;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.ToggleButtonGroupButton;
import com.privirex.app.util.ViewPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuySellFragment extends RefreshableFragment implements ViewPagerFragment.OnPrimaryFragmentListener {

	/**
	 * Request codes handed to TaskFragment.attach and to the market's trade tasks;
	 * onActivityResult does not check them, so buy and sell results are handled the same way.
	 */
	static final int CODE_BUY = 0;
	static final int CODE_SELL = 1;
	static final String TASK_FRAGMENT_TAG = "task";

	/**
	 * Argument key under which newInstance stores the TradeType and onCreate reads it back.
	 */
	private static final String TRADE_TYPE = "trade_type";
	
	private ITradeMarket mMarket;
	private Coin mCoin;
	private TradeType mTradeType;
	private OrderType mOrderType;
	private IFormatter mFormatter;

	private View mRootView;

	private TextView mCnyAvailable; 
	private TextView mCnyFrozen;
	private TextView mBtcAvailable;
	private TextView mBtcFrozen;
	
	private EditText mPrice;
	private EditText mAmount;
	private EditText mTotal;
	private ToggleButtonGroupButton mMarketOrder;
	private ToggleButtonGroupButton mLimitedOrder;
	private Button mButton;
	private SeekBar mSeekBar;
	private TextView mPercent;
	private Button mClose;
	
	private RelativeLayout mKeypad;
	
	OnExchangeData mCallback;
	
	private ListView mSellListView;
	private ListView mBuyListView;

	private SimpleAdapter mSellAdaptor;
	private SimpleAdapter mBuyAdaptor;
	
	private List<Map<String, Object>> mSellListItems;
	private List<Map<String, Object>> mBuyListItems;
	
	/**
	 * Rows shown per depth list; the default of 6 is replaced in onCreate by
	 * setDepthListCountByScreenSize and capped at DEPTH_COUNT_MAX.
	 */
	private int DEPTH_COUNT = 6;
	private int DEPTH_COUNT_MAX = 10;
	
	/**
	 * Implemented by the parent fragment, which this fragment casts getParentFragment() to. Each
	 * call carries the opposite trade type so the sibling buy or sell fragment can reuse this
	 * fragment's order book, balances or selected order.
	 */
	public interface OnExchangeData {
		public void onUpdateOrderBook(TradeType tradeType, IOrderBook orderbook);
		public void onUpdateBalance(TradeType tradeType, Map<CurrencyType, BalanceItem> balances);
		public void onSelectOrder(TradeType tradeType, double price, double amount);
	}
	
	/**
	 * The market id and trade type go into the arguments, so they survive fragment re-creation;
	 * onCreate reads them back.
	 */
	public static BuySellFragment newInstance(String marketId, TradeType tradeType) {
		BuySellFragment fragment = new BuySellFragment();
		Bundle args = new Bundle();
		args.putString("market_id", marketId);
		args.putSerializable(TRADE_TYPE, tradeType);
		fragment.setArguments(args);
		return fragment;
	}

	public BuySellFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			String marketId = getArguments().getString("market_id");
			mMarket = TradeMarketFactory.getInstance(marketId);
			mCoin = mMarket.getCoin();
			mTradeType = (TradeType)getArguments().getSerializable(TRADE_TYPE);
			mFormatter = mMarket.getFormatter();
		}

		mSellListItems = new ArrayList<Map<String, Object>>();
		mSellAdaptor = new SimpleAdapter(getActivity(), mSellListItems, R.layout.list_item_depth_sell, new String[] { "name", "price", "amount" }, new int[] {R.id.name, R.id.price, R.id.amount});
		
		mBuyListItems = new ArrayList<Map<String, Object>>();
		mBuyAdaptor = new SimpleAdapter(getActivity(), mBuyListItems, R.layout.list_item_depth_buy, new String[] { "name", "price", "amount" }, new int[] {R.id.name, R.id.price, R.id.amount});

		// Task fragments for both codes are attached in every instance, whatever its own trade
		// type.
		TaskFragment.attach(this, TASK_FRAGMENT_TAG, CODE_BUY);
		TaskFragment.attach(this, TASK_FRAGMENT_TAG, CODE_SELL);
		
		setDepthListCountByScreenSize();
		setForceAutoRefresh(true);
	}
	
	private void setDepthListCountByScreenSize() {
		// Worked example: a 800 dp screen gives (800 - 150) / 25.38 = 25.6, truncated to 25, minus
		// 1 = 24, halved = 12, then capped to 10; a 600 dp screen gives 17, then 16, then 8.
		DEPTH_COUNT = ((int)((Misc.pxToDp(Misc.getScreenSize().y) - 150.0) / 25.38) - 1) / 2;
		if (DEPTH_COUNT > DEPTH_COUNT_MAX) {
			DEPTH_COUNT = DEPTH_COUNT_MAX;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results can arrive after the fragment is detached, when getActivity() and getString()
		// would not be usable.
		if (isAdded() == false) {
			return;
		}
		
		stopRefreshing();
		
		// The trade outcome comes as a serializable extra that the market turns into its IResult;
		// a cancelled or empty result only stops the refresh indicator.
		if (resultCode == Activity.RESULT_OK && data != null) {
			IResult result = mMarket.convertResult(data.getSerializableExtra("result"));
			if (result.isSuccess() == false) {
				Misc.showToast(getActivity(), String.format(getString(R.string.msg_trade_fail_with_reason), result.getMessage()));
			} else {
				Misc.showShortToast(getActivity(), R.string.msg_trade_success);
				
				// refresh immediately
				Handler handler = new Handler(); 
				// Posting runs the refresh on a later pass of the main loop, after the toast and
				// result handling have finished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_buy_sell, container, false);
		
		mSellListView = (ListView)mRootView.findViewById(R.id.sell_list);
		mSellListView.setAdapter(mSellAdaptor);
		
		mBuyListView = (ListView)mRootView.findViewById(R.id.buy_list);
		mBuyListView.setAdapter(mBuyAdaptor);

		mCnyAvailable = (TextView)mRootView.findViewById(R.id.cny_available);
		mCnyFrozen = (TextView)mRootView.findViewById(R.id.cny_frozen);
		mBtcAvailable = (TextView)mRootView.findViewById(R.id.btc_available);
		mBtcFrozen = (TextView)mRootView.findViewById(R.id.btc_frozen);
		
		mPrice = (EditText)mRootView.findViewById(R.id.price);
		mAmount = (EditText)mRootView.findViewById(R.id.amount);
		mTotal = (EditText)mRootView.findViewById(R.id.total);
		mLimitedOrder = (ToggleButtonGroupButton)mRootView.findViewById(R.id.limited);
		mMarketOrder = (ToggleButtonGroupButton)mRootView.findViewById(R.id.market);
		// Market orders are offered only when the market implements IMarketPriceOrder; INVISIBLE
		// keeps the toggle's space in the layout.
		if (mMarket instanceof IMarketPriceOrder) {
			mMarketOrder.setVisibility(View.VISIBLE);
		} else {
			mMarketOrder.setVisibility(View.INVISIBLE);
		}
		
		mKeypad = (RelativeLayout)mRootView.findViewById(R.id.keypad);
		mClose = (Button)mRootView.findViewById(R.id.close);
		
		mButton = (Button)mRootView.findViewById(R.id.btn_trade);
		mSeekBar = (SeekBar)mRootView.findViewById(R.id.seek_bar);
		mPercent = (TextView)mRootView.findViewById(R.id.percent);
		
		switch(mTradeType) {
		case BUY:
			mButton.setBackgroundResource(Misc.getThemeResource(getActivity(), R.attr.button_bg_buy));
			mButton.setText(getText(R.string.trade_buy));
			break;
			
		case SELL:
			mButton.setBackgroundResource(Misc.getThemeResource(getActivity(), R.attr.button_bg_sell));
			mButton.setText(getText(R.string.trade_sell));
			break;

		default:
			break;
		}

		mButton.setOnClickListener(onTradeButtonClick);
		
		mSellListView.setOnItemClickListener(onDepthListClick);
		mBuyListView.setOnItemClickListener(onDepthListClick);
		
		// Each new view starts in limit mode, so the price and total fields begin visible.
		mOrderType = OrderType.LIMITED;
		mLimitedOrder.setChecked(true);
		mMarketOrder.setOnClickListener(onOrderTypeClick);
		mLimitedOrder.setOnClickListener(onOrderTypeClick);
		
		mPrice.addTextChangedListener(onTextChange);
		mPrice.setOnTouchListener(onEditTouch);
		mAmount.addTextChangedListener(onTextChange);
		mAmount.setOnTouchListener(onEditTouch);
		mTotal.addTextChangedListener(onTextChange);
		mTotal.setOnTouchListener(onEditTouch);
		
		// TYPE_NULL stops the system keyboard; text reaches these fields only through
		// onKeypadClick and the seek bar.
		mPrice.setInputType(InputType.TYPE_NULL);
		mAmount.setInputType(InputType.TYPE_NULL);
		mTotal.setInputType(InputType.TYPE_NULL);
		
		mRootView.findViewById(R.id.num0).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num1).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num2).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num3).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num4).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num5).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num6).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num7).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num8).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.num9).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.del).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.dot).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.add).setOnClickListener(onKeypadClick);
		mRootView.findViewById(R.id.minus).setOnClickListener(onKeypadClick);
		mClose.setOnClickListener(onKeypadClick);

		mSeekBar.setOnSeekBarChangeListener(onKeypadSeekBarChanged);

		return mRootView;
	}
	
	/**
	 * Sets the amount to a percentage of the available balance, but only while the amount field
	 * has focus. Buy: 50% of 1000 CNY at price 250 gives 0.5 * 1000 / 250 = 2. Sell: 50% of 3
	 * coins gives 1.5. The balances are parsed back from the label text.
	 */
	private SeekBar.OnSeekBarChangeListener onKeypadSeekBarChanged = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mPercent.setText(progress + "%");
			
			View view = mRootView.findFocus();
			if (view instanceof EditText) {
				String strPrice = mPrice.getText().toString();
				// A lone "." counts as 0 so Double.valueOf is not called on it.
				double price = (Misc.isEmptyOrNull(strPrice) || strPrice.equals("."))? 0 : Double.valueOf(strPrice);
				EditText edit = (EditText)view;
				
				if (edit.getId() == R.id.amount) {
					if (mTradeType == TradeType.BUY) {
						String strTotal = mCnyAvailable.getText().toString();
						double total = Misc.isEmptyOrNull(strTotal)? 0 : Double.valueOf(strTotal);
						// At price 0 a buy amount cannot be derived, so the amount is left
						// unchanged.
						if (price != 0) {
							double amount = progress / 100.0f * total / price;
							mAmount.setText(mFormatter.formatAmount(amount));
						}
					} else if (mTradeType == TradeType.SELL) {
						String strTotal = mBtcAvailable.getText().toString();
						double total = Misc.isEmptyOrNull(strTotal)? 0 : Double.valueOf(strTotal);
						mAmount.setText(mFormatter.formatAmount((double)progress * total / 100.0));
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
	 * Returns the focused EditText, or null when focus is elsewhere or nothing is focused.
	 */
	private EditText getCurrentFocusedEdit() {
		EditText editPrice = null;
		View view = mRootView.findFocus();
		if (view instanceof EditText) {
			editPrice = (EditText)view;
		}
		return editPrice;
	}
	
	private View.OnClickListener onKeypadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// for price add and minus
			double step = mMarket.getPriceChangeStep();
			EditText edit = getCurrentFocusedEdit();
			
			// Closing the keypad gives swiping back to the parent pager, which onEditTouch turned
			// off when the keypad opened.
			if (v.getId() == R.id.close) {
				mKeypad.setVisibility(View.INVISIBLE);
				((TradeDetailFragment)getParentFragment()).setSwipeEnabled(true);
			} else if (v.getId() == R.id.add) {
				if (edit != null && edit.getId() == R.id.price) {
					String text = mPrice.getText().toString();
					double value = (Misc.isEmptyOrNull(text) || text.equals("."))? 0 : Double.valueOf(text);
					mPrice.setText(mFormatter.formatPrice(value + step));
				} else if (edit !=  null && edit.getId() == R.id.amount) {
					// For the amount, plus and minus move the seek bar by one percent;
					// onProgressChanged then rewrites the amount.
					mSeekBar.setProgress(mSeekBar.getProgress() + 1);
				}
			} else if (v.getId() == R.id.minus) {
				if (edit != null && edit.getId() == R.id.price) {
					String text = mPrice.getText().toString();
					double value = (Misc.isEmptyOrNull(text) || text.equals("."))? 0 : Double.valueOf(text);
					// Price is clamped at 0: value 0.005 with step 0.01 becomes 0 rather than a
					// negative price.
					mPrice.setText(mFormatter.formatPrice((value - step >= 0)? (value - step) : 0));
				} else if (edit != null && edit.getId() == R.id.amount) {
					mSeekBar.setProgress(mSeekBar.getProgress() - 1);
				}
			} else {		
				View view = mRootView.findFocus();
				if (view instanceof EditText) {
					EditText editText = (EditText)view;
					String text = editText.getText().toString();
					if (v.getId() == R.id.del) {
						if (text.length() > 0) {
							editText.setText(text.substring(0, text.length() - 1));
						}
					} else if (v.getId() == R.id.dot) {
						if (text.contains(".") == false) {
							// Each key's character comes from its view tag. setText fires
							// onTextChange, which recomputes the total.
							editText.setText(text + v.getTag());
						}
					} else {
						editText.setText(text + v.getTag());
					}
				}
			}
		}
	};
	
	/**
	 * On finger up this opens the keypad if it is hidden and locks pager swiping. It shows the
	 * percent seek bar only for the amount field. Returning false lets the EditText still handle
	 * the touch and take focus, which the keypad and seek bar handlers find through findFocus.
	 */
	private View.OnTouchListener onEditTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// show the custom keypad instead of the system one
			if (MotionEvent.ACTION_UP == event.getAction()) {
				if (mKeypad.getVisibility() == View.INVISIBLE) {
					mKeypad.setVisibility(View.VISIBLE);
					((TradeDetailFragment)getParentFragment()).setSwipeEnabled(false);

					if (v.getId() == R.id.amount) {
						setKeypadPercent();
					}
				}
				
				if (v.getId() == R.id.price) {
					mPercent.setVisibility(View.INVISIBLE);
					mSeekBar.setVisibility(View.INVISIBLE);
				}
				
				if (v.getId() == R.id.amount ) {
					mPercent.setVisibility(View.VISIBLE);
					mSeekBar.setVisibility(View.VISIBLE);
				}
			}
			return false; // don't consume
		}
	};
	
	/**
	 * The amount is set to "0" directly because setProgress(0) triggers no progress change when
	 * the bar is already at 0.
	 */
	private void setKeypadPercent() {
		mAmount.setText("0");
		mSeekBar.setProgress(0);
	}
	
	private TextWatcher onTextChange = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		// Keeps total = price * amount: price 250 and amount 0.4 give 100 formatted as CNY.
		// Writing mTotal calls this watcher again with the total's own Editable, which the
		// identity check skips, ending the loop. Parse failures on empty text or "." leave the
		// total unchanged.
		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (s != mTotal.getEditableText()) {
					Double price = Double.valueOf(mPrice.getText().toString().trim());
					Double amount = Double.valueOf(mAmount.getText().toString().trim());
					mTotal.setText("" + mFormatter.formatBalance(CurrencyType.CNY, price * amount));
				}
			} catch(Exception e) {
				/* ignore */
			}
		}
	};
	
	/**
	 * Rows carry the PriceAmount ("obj") and its whole side list ("list_obj"), set by
	 * refreshOrderBookList. Clicking a row on this fragment's own side hands the price and
	 * accumulated amount to the parent with the opposite type, so the sibling fragment fills them
	 * in. Clicking a row on the other side fills this fragment's fields directly.
	 */
	private AdapterView.OnItemClickListener onDepthListClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> data = (Map<String, Object>)parent.getItemAtPosition(position);
			PriceAmount orderItem = (PriceAmount)data.get("obj");
			List<PriceAmount> orderList = (List<PriceAmount>)data.get("list_obj");
			
			TradeType type;
			if (parent.getId() == R.id.buy_list) {
				type = TradeType.BUY;
			} else {
				type = TradeType.SELL;
			}
			
			double amount;
			if (orderList == null) {
				amount = orderItem.amount;
			} else {
				// With the full list present, the amount comes from Misc.getAccumulativeAmount for
				// the clicked entry rather than the entry's own amount.
				amount = Misc.getAccumulativeAmount(orderList, orderItem, type);
			}
			if (mTradeType.equals(type)) {
				mCallback = (OnExchangeData)getParentFragment();
				if (mCallback != null) {
					mCallback.onSelectOrder((mTradeType.equals(TradeType.BUY)? TradeType.SELL : TradeType.BUY), orderItem.price, amount);
				}
			} else {
				fillFieldsImmediately(orderItem.price, amount);
			}
		}
		
	};
	
	/**
	 * Closes the keypad, checks the input, and starts the trade task for this side and order type.
	 * Price is required only for limit orders; market orders send just the amount. A lone "."
	 * counts as empty.
	 */
	private View.OnClickListener onTradeButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mKeypad.getVisibility() == View.VISIBLE) {
				mKeypad.setVisibility(View.INVISIBLE);
				((TradeDetailFragment)getParentFragment()).setSwipeEnabled(true);
			}
			
			String textPrice = mPrice.getText().toString().equals(".")? "" : mPrice.getText().toString();
			String textAmount = mAmount.getText().toString().equals(".")? "" : mAmount.getText().toString();
			
			if (Misc.isEmptyOrNull(textPrice) && mOrderType.equals(OrderType.LIMITED)) {
				Misc.showToast(getActivity(), R.string.msg_price_can_not_none);
			} else if (Misc.isEmptyOrNull(textAmount)) {
				Misc.showToast(getActivity(), R.string.msg_amount_can_not_none);
			} else {
				double price = Misc.isEmptyOrNull(textPrice)? 0 : Double.valueOf(textPrice);
				double amount = Misc.isEmptyOrNull(textAmount)? 0 : Double.valueOf(textAmount);
				
				if (mTradeType.equals(TradeType.BUY)) {
					if (mOrderType.equals(OrderType.LIMITED)) {
						mMarket.executeBuyLimitTask(BuySellFragment.this, TASK_FRAGMENT_TAG, CODE_BUY, price, amount);
					} else if (mMarket instanceof IMarketPriceOrder) {
						((IMarketPriceOrder)mMarket).executeBuyMarketTask(BuySellFragment.this, TASK_FRAGMENT_TAG, CODE_BUY, amount);
					}
				} else {
					if (mOrderType.equals(OrderType.LIMITED)) {
						mMarket.executeSellLimitTask(BuySellFragment.this, TASK_FRAGMENT_TAG, CODE_SELL, price, amount);
					} else if (mMarket instanceof IMarketPriceOrder) {
						((IMarketPriceOrder)mMarket).executeSellMarketTask(BuySellFragment.this, TASK_FRAGMENT_TAG, CODE_SELL, amount);
					}
				}
				
				// The refresh is delayed 3000 ms after submitting; the result path in
				// onActivityResult also refreshes on success.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				}, 3000);
				
				// Amount is cleared after submitting; onTextChange then fails to parse or
				// recomputes the total from price * 0.
				mAmount.setText("0");
			}
					 
		}
	};
	
	/**
	 * Market orders hide price and total. mOrderType decides both the validation and which task
	 * onTradeButtonClick starts.
	 */
	private View.OnClickListener onOrderTypeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.limited) {
				mPrice.setVisibility(View.VISIBLE);
				mTotal.setVisibility(View.VISIBLE);
				mOrderType = OrderType.LIMITED;
			} else {
				mPrice.setVisibility(View.INVISIBLE);
				mTotal.setVisibility(View.INVISIBLE);
				mOrderType = OrderType.MARKET;
			}
		}
	};
	
	/**
	 * Posted to the main loop so it runs after the caller returns. performClick on the limit
	 * toggle runs onOrderTypeClick, which shows the price and total fields before they are filled.
	 */
	public void fillFields(final double price, final double amount) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLimitedOrder.performClick();
				fillFieldsImmediately(price, amount);
			}
			
		});
	}
	
	/**
	 * Null checks cover calls made before onCreateContentView has bound the views. The amount is
	 * capped by the available balance: buying with 1000 CNY at price 250, a requested 5 becomes 4;
	 * selling, it is capped at the coin's available amount. At price 0 the buy division yields
	 * infinity, or NaN when available is 0, so no cap applies.
	 */
	private void fillFieldsImmediately(double price, double amount) {
		if (mPrice != null) {
			mPrice.setText(mFormatter.formatPrice(price));
		}
		if (mAmount != null) {
			if (mTradeType.equals(TradeType.BUY)) {
				BalanceItem bi = mMarket.getBalance().get(CurrencyType.CNY);
				if (bi != null) {
					double available = bi.getAvailable();
					if (amount > (available / price)) {
						amount = available / price;
					}
				}
				mAmount.setText(mFormatter.formatAmount(amount));
			} else {
				BalanceItem bi = mMarket.getBalance().get(Coin.toCurrencyType(mCoin));
				if (bi != null) {
					double available = bi.getAvailable();
					if (amount > available) {
						amount = available;
					}
				}
				mAmount.setText(mFormatter.formatAmount(amount));
			}
		}
		
		// Rounds the amount the same way the amount field shows it, so the total matches the
		// displayed amount times the price.
		amount = mFormatter.formatAmountToDouble(amount);
		if (mTotal != null) {
			mTotal.setText(mFormatter.formatBalance(CurrencyType.CNY, price * amount));
		}
	}
	
	/**
	 * Runs the order book task and the balance task separately; each callback stops the refresh
	 * indicator on its own. Both callbacks check isAdded because they may finish after the
	 * fragment is detached.
	 */
	@Override
	protected void onRefresh() {
		mMarket.executeOrderBookTask(new OnTradeTaskFinished() {
			public void onTradeTaskFinished(ITradeMarket market) {
				if (isAdded()) {
					stopRefreshing();
					IOrderBook orderbook = market.getOrderBook();
					refreshOrderBook(orderbook);
					
					mCallback = (OnExchangeData)getParentFragment();
					if (mCallback != null) {
						mCallback.onUpdateOrderBook((mTradeType.equals(TradeType.BUY)? TradeType.SELL : TradeType.BUY), orderbook);
					}
				}
			}
		});
		
		mMarket.executeBalanceTask(new OnTradeTaskFinished() {
			public void onTradeTaskFinished(ITradeMarket market) {
				if (isAdded()) {
					stopRefreshing();
					Map<CurrencyType, BalanceItem> balances = market.getBalance();
					if (balances != null) {
						refreshBalance(balances);
						
						mCallback = (OnExchangeData)getParentFragment();
						if (mCallback != null) {
							mCallback.onUpdateBalance((mTradeType.equals(TradeType.BUY)? TradeType.SELL : TradeType.BUY), balances);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Both depth lists are updated only when the buy side is non-empty; otherwise the previous
	 * rows stay on screen.
	 */
	public void refreshOrderBook(IOrderBook book) {
		if (book != null) {
	        List<PriceAmount> buyList = book.getBuyList();
	        if (buyList != null && buyList.size() > 0) {
	        	refreshOrderBookList(TradeType.BUY, buyList, mBuyListItems, mBuyAdaptor);
	        	refreshOrderBookList(TradeType.SELL, book.getSellList(), mSellListItems, mSellAdaptor);
	        }
		}
	}
	
	/**
	 * Expects the map to hold entries for both CNY and this market's coin once it is non-empty.
	 */
	public void refreshBalance(Map<CurrencyType, BalanceItem> balances) {
		if (balances != null && balances.size() > 0) {
			mCnyFrozen.setText(mFormatter.formatBalance(CurrencyType.CNY, balances.get(CurrencyType.CNY).getFrozen()));
			mCnyAvailable.setText(mFormatter.formatBalance(CurrencyType.CNY, balances.get(CurrencyType.CNY).getAvailable()));
			CurrencyType currency = Coin.toCurrencyType(mCoin);
			mBtcFrozen.setText(mFormatter.formatBalance(currency, balances.get(currency).getFrozen()));
			mBtcAvailable.setText(mFormatter.formatBalance(currency, balances.get(currency).getAvailable()));
		}
	}
	
	/**
	 * Example with DEPTH_COUNT 6: a 20-entry sell list shows indices 14 to 19 labelled ask 6 down
	 * to ask 1, so the last entry is ask 1. A buy list shows indices 0 to 5 as bid 1 to bid 6.
	 * Lists shorter than DEPTH_COUNT are shown in full.
	 */
	private void refreshOrderBookList(TradeType tradeType, List<PriceAmount> list, List<Map<String, Object>> listItems, SimpleAdapter listAdaptor) {
		// sell side shows the last entries of the list, buy side the first ones
		listItems.clear();
		
		int count = list.size();
		if (count > DEPTH_COUNT) {
			count = DEPTH_COUNT;
		}

		if (tradeType.equals(TradeType.SELL)) {
			int total = list.size();
			for (int i = total - count; i < total; i++) {
				PriceAmount item = list.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", getString(R.string.ask) + (total - i));
				map.put("price", mFormatter.formatPrice(item.price));
				map.put("amount", mFormatter.formatAmount(item.amount));
				map.put("obj", item);
				// The whole side list is stored in each row so onDepthListClick can compute the
				// accumulated amount.
				map.put("list_obj", list);
				listItems.add(map);
			}
		} else {
			for (int i = 0; i < count; i++) {
				PriceAmount item = list.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", getString(R.string.bid) + (i + 1));
				map.put("price", mFormatter.formatPrice(item.price));
				map.put("amount", mFormatter.formatAmount(item.amount));
				map.put("obj", item);
				map.put("list_obj", list);
				listItems.add(map);
			}
		}
		
		listAdaptor.notifyDataSetChanged();
	}
	
	@Override
	protected int[] getRefreshChildren() {
		return new int[0];
	}

	/**
	 * Called on every pager page change, not just for this fragment. Any change hides an open
	 * keypad and restores swiping. The title and the lock check apply only when this fragment is
	 * the one selected.
	 */
	@Override
	public void onFragmentSelected(Fragment fragment) {
		if (fragment == this) {
			setActivityTitle();
		}
		
		if (mKeypad.getVisibility() == View.VISIBLE) {
			mKeypad.setVisibility(View.INVISIBLE);
			((TradeDetailFragment)getParentFragment()).setSwipeEnabled(true);
		}
		
		if (fragment == this && PrivirexApplication.isApplicationPaused) {
			checkLockScreen();
		}
	}
	
	private void setActivityTitle() {
		getActivity().setTitle(mMarket.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks the lock screen only when this fragment is both visible and the page the user
		// sees, so hidden pager pages do not each start the lock screen.
		if (isVisible() && getUserVisibleHint() && PrivirexApplication.isApplicationPaused) {
			checkLockScreen();
		}
	}
	
	/**
	 * Starts LockActivity only when both Config flags are set.
	 */
	private void checkLockScreen() {
		if (Config.getInstance().getLockScreenSetupFlag() 
				&& Config.getInstance().getTradeMarketBoundAtLeastOne()) {
			LockActivity.start(getActivity());
		}
	}
}
