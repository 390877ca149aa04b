/*
 * Connects the app's market interface to one exchange API for the btc_cny pair. Each load method
 * starts one request task. Its listener stores the parsed result in a field only when that result
 * is non-null and reports success, then calls callback.onLoaded whether or not anything was
 * stored, so after a failure callers read the previous value. Order placement and cancellation run
 * inside a non-cancelable TaskFragment, and parseResult turns those task results into
 * ActionResult. Signed requests depend on keys stored in AppPreferences under marketId, which
 * bindAccount, isBound and clearCache manage.
 */
package com.privirex.app.protocol.thirdparty.bter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.BaseMarket;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.MarketCallback;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.yunbi.HighPrecisionFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType3;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BterExchange extends BaseMarket {

    /**
     * Must match the literal "7" used by create and bindAccount, because isBound, clearCache and
     * BterSigner look up the stored binding by this value.
     */
    public static String marketId = "7";
    /**
     * Base for every request path: DepthRequest appends /depth/ and a pair, and BterSigner appends
     * the private paths.
     */
    public static String apiBaseUrl = "https://bter.com/api/1";

	private OrderBook orderBook;
	private AccountInfo2 account;
	private List<com.privirex.app.protocol.thirdparty.Order> trades = new ArrayList<com.privirex.app.protocol.thirdparty.Order>();
	private List<Transaction> openOrders = new ArrayList<Transaction>();
	/**
	 * loadOrders fills it with CNY and BTC entries only, and getBalances hands out this same map.
	 */
	private Map<Currency2, AssetBalance> balances = new HashMap<Currency2, AssetBalance>();
	
	/**
	 * Factory using this market's id, the BTC coin type, its resources and a
	 * HighPrecisionFormatter for prices.
	 */
	public static BterExchange create() {
		
		return new BterExchange("7", CoinType3.BTC, R.string.bter, R.drawable.ic_bter_logo, R.string.bter_desc, new HighPrecisionFormatter());
	}
	
	public BterExchange(String id, CoinType3 coinType, int nameId, int logoId, int descId, PriceFormatter priceFormatter) {
		super(id, coinType, nameId, logoId, descId, priceFormatter);
	}

	@Override
	public Map<Currency2, AssetBalance> getBalances() {
		return balances;
	}
	
	@Override
	public void loadOrders(final MarketCallback callback) {
		GetFundsRequest request = new GetFundsRequest();
		request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				AccountBalances info = (AccountBalances) result;
				if (info != null && info.isSuccess()) {
					balances.put(Currency2.CNY, info.getBalance(Currency2.CNY));
					balances.put(Currency2.BTC, info.getBalance(Currency2.BTC));
				}

				callback.onLoaded(BterExchange.this);
			}
		});
		// An empty parameter array is enough because GetFundsRequest ignores its parameters.
		request.execute(new String[0]);
	}

	@Override
	public com.privirex.app.protocol.thirdparty.OrderBook getOrderBook() {
		return orderBook;
	}

	@Override
	public void loadBalances(final MarketCallback callback) {
		DepthRequest request = new DepthRequest();
		request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				OrderBook info = (OrderBook) result;
				if (info != null && info.isSuccess()) {
					orderBook = info;
				}
					   
				callback.onLoaded(BterExchange.this);
			}
		});
		request.execute(new String[]{"btc_cny"});
	}

	@Override
	public ActionResult parseResult(Object taskResult) {
		// Valid for tasks from placeBuy, placeSell and withdraw, whose requests all parse into
		// BaseResult; any other result type throws ClassCastException.
		return (BaseResult) taskResult;
	}

	@Override
	public void placeBuy(Fragment fragment, String key, int requestCode, double price, double amount) {
		PlaceOrderRequest request = new PlaceOrderRequest();
		TaskFragment.newInstance().setTask(request).show(fragment, key, requestCode).setCancelable(false);
		request.execute(new String[]{"btc_cny", "BUY", String.valueOf(price), String.valueOf(amount)});
	}

	@Override
	public void placeSell(Fragment fragment, String key, int requestCode, double price, double amount) {
		PlaceOrderRequest request = new PlaceOrderRequest();
		TaskFragment.newInstance().setTask(request).show(fragment, key, requestCode).setCancelable(false);
		request.execute(new String[]{"btc_cny", "SELL", String.valueOf(price), String.valueOf(amount)});
	}

	@Override
	public void bindAccount(Activity activity, Fragment fragment) {
		super.bindAccount(activity, fragment);

        Intent intent = new Intent(activity, InputKeyBindActivity.class);
        intent.putExtra("market_id", "7");
        activity.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
	}

	@Override
	public void clearCache() {
		super.clearCache();

		AppPreferences.getInstance().removeTradeMarketBinding(marketId);
		this.account = null;
	}

	@Override
	public boolean isBound() {
		return AppPreferences.getInstance().hasTradeMarketBinding(marketId);
	}
	
	@Override
	public String getCurrencyPair() {
		return AppUtils.getAppString(R.string.unknown);
	}

	@Override
	public List<com.privirex.app.protocol.thirdparty.Order> getOrders() {
		return trades;
	}

	@Override
	public void loadTrades(final MarketCallback callback) {
		OrderListRequest request = new OrderListRequest();
		request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				OrderList info = (OrderList) result;
				if (info != null && info.isSuccess()) {
					trades = info.getOrders();
				}

				callback.onLoaded(BterExchange.this);
			}
		});
		request.execute(new String[]{"btc_cny"});
	}

	@Override
	public void withdraw(Fragment fragment, String key, int requestCode, String orderId) {
		CancelOrderRequest request = new CancelOrderRequest();
		TaskFragment.newInstance().setTask(request).show(fragment, key, requestCode).setCancelable(false);
		request.execute(new String[]{orderId});
	}

	@Override
	public Double getLastPrice() {
		return 1.0;
	}

	@Override
	public List<Transaction> getTransactions() {
		return openOrders;
	}

	@Override
	public void loadHistory(final MarketCallback callback) {
		MyTradesRequest request = new MyTradesRequest();
		request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				TradeListResult info = (TradeListResult) result;
				if (info != null && info.isSuccess()) {
					openOrders = info.getTrades();
				}

				callback.onLoaded(BterExchange.this);
			}
		});
		request.execute(new String[]{"btc_cny"});
	}


	@Override
	public AccountInfo2 getAccountInfo() {
		return account;
	}
	
	@Override
	public void loadAccount(final MarketCallback callback) {
		GetFundsRequest request = new GetFundsRequest();
		request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				AccountBalances info = (AccountBalances) result;
				if (info != null && info.isSuccess()) {
					account = info;
				}

				callback.onLoaded(BterExchange.this);
			}
		});
		request.execute(new String[0]);
	}

}
