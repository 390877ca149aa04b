/*
 * Wraps yunbi's requests behind the BaseMarket and OrderPlacer calls the trading screens make.
 * Each load method starts a request task, swaps the fetched data into a field when the result is
 * successful, then calls back with this market, so a screen redraws from whatever the getters
 * hold. Orders and cancels run under a TaskFragment that cannot be dismissed, and parseResult
 * turns that task's result into an ActionResult. Binding state lives in AppPreferences under
 * accountKey, not under the market's own id.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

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
import com.privirex.app.protocol.thirdparty.Order;
import com.privirex.app.protocol.thirdparty.OrderBook;
import com.privirex.app.protocol.thirdparty.OrderPlacer;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.btcchina.OrderType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType3;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Market adapter shared by the yunbi markets; a subclass gives the coin, the yunbi market name
 * (such as "btscny") and the price step. Each load method runs an async request and keeps the
 * previous data if the result is null or unsuccessful. One yunbi account serves every yunbi
 * market, so its keys are bound and read under accountKey.
 */
public abstract class YunbiBaseProtocol extends BaseMarket implements OrderPlacer {

    /**
     * The market id the yunbi keys are stored under, and the id handed to InputKeyBindActivity,
     * which loads that market to check them.
     */
    public static String accountKey = "122";

    /**
     * The yunbi market name sent with the depth, open-order, trade-history and order requests.
     */
    private final String market;
    /**
     * Handed out by getLastPrice as the price step, not as a traded price.
     */
    private final Double priceStep;

    /**
     * Null until the first successful depth load through loadBalances; a failed load keeps the
     * last book.
     */
    private OrderBook orderBook;
    /**
     * Null until loadAccount succeeds, and set back to null by clearCache.
     */
    private AccountInfo2 account;
    private List<Order> orders = new ArrayList<Order>();
    private List<Transaction> trades = new ArrayList<Transaction>();
    /**
     * Filled by loadOrders with the CNY and this market's coin entries; entries are only put,
     * never removed, so a key from an earlier call stays.
     */
    private Map<Currency2, AssetBalance> balances = new HashMap<Currency2, AssetBalance>();

    public YunbiBaseProtocol(String symbol, CoinType3 icon, int nameResId, int titleResId, int descResId,
                             PriceFormatter formatter, String market, double priceStep) {
        super(symbol, icon, nameResId, titleResId, descResId, formatter);
        this.market = market;
        this.priceStep = priceStep;
    }

    @Override
    public Map<Currency2, AssetBalance> getBalances() {
        return balances;
    }

    @Override
    public void loadOrders(final MarketCallback callback) {
        // Fills in the CNY and coin entries of balances from the member's accounts.
        AccountRequest request = new AccountRequest();
        // onLoaded is called after every finish, including a null or failed result, and the caller
        // then reads whatever balances were there before.
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                AccountResponse info = (AccountResponse) result;
                if (info != null && info.isSuccess()) {
                    // The coin key comes from this market's icon type, so each subclass fills its
                    // own coin next to CNY.
                    Currency2 coin = CoinType3.toThirdPartyCode(getIcon());
                    balances.put(Currency2.CNY, info.getBalance(Currency2.CNY));
                    balances.put(coin, info.getBalance(coin));
                }

                callback.onLoaded(YunbiBaseProtocol.this);
            }
        });
        request.execute(new Void[0]);
    }

    @Override
    public OrderBook getOrderBook() {
        return orderBook;
    }

    @Override
    public void loadBalances(final MarketCallback callback) {
        DepthRequest request = new DepthRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                OrderBookResponse info = (OrderBookResponse) result;
                if (info != null && info.isSuccess()) {
                    orderBook = info;
                }

                callback.onLoaded(YunbiBaseProtocol.this);
            }
        });
        // Depth is asked for by market name, and the response object itself becomes the order
        // book.
        request.execute(new String[]{market});
    }

    /**
     * Gets the result of the task started by placeOrder or withdraw; an object of another type
     * throws ClassCastException, and null comes back as null.
     */
    @Override
    public ActionResult parseResult(Object taskResult) {
        // PlaceOrderRequest and CancelOrderRequest both return an ErrorResponse.
        return (ErrorResponse) taskResult;
    }

    @Override
    public void placeBuy(Fragment fragment, String tag, int requestCode, double price, double volume) {
        // Limit orders send five params: order type name, market, side, price and volume.
        // String.valueOf gives Java's double text, so 12.5 becomes "12.5" and 0.0001 becomes
        // "1.0E-4".
        placeOrder(fragment, tag, requestCode, new String[]{OrderType.LIMITED.name(), market, "buy",
                String.valueOf(price), String.valueOf(volume)});
    }

    @Override
    public void placeSell(Fragment fragment, String tag, int requestCode, double price, double volume) {
        placeOrder(fragment, tag, requestCode, new String[]{OrderType.LIMITED.name(), market, "sell",
                String.valueOf(price), String.valueOf(volume)});
    }

    @Override
    public void placeBuy(Fragment fragment, String tag, int requestCode, double volume) {
        // Market orders send four params, with the volume where a limit order has its price.
        placeOrder(fragment, tag, requestCode, new String[]{OrderType.MARKET.name(), market, "buy",
                String.valueOf(volume)});
    }

    @Override
    public void placeSell(Fragment fragment, String tag, int requestCode, double volume) {
        placeOrder(fragment, tag, requestCode, new String[]{OrderType.MARKET.name(), market, "sell",
                String.valueOf(volume)});
    }

    private void placeOrder(Fragment fragment, String tag, int requestCode, String[] params) {
        PlaceOrderRequest request = new PlaceOrderRequest();
        // The dialog is set up with the task before execute starts it, and it cannot be dismissed
        // while the request runs.
        TaskFragment.newInstance().setTask(request).show(fragment, tag, requestCode).setCancelable(false);
        request.execute(params);
    }

    @Override
    public void bindAccount(Activity activity, Fragment fragment) {
        // The superclass step runs first; the key entry screen's result then comes back to the
        // activity with KEY_TYPE_ACCESS as the request code.
        super.bindAccount(activity, fragment);

        // Keys are entered by hand in InputKeyBindActivity and stored under accountKey.
        Intent intent = new Intent(activity, InputKeyBindActivity.class);
        intent.putExtra("market_id", accountKey);
        activity.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
    }

    @Override
    public void clearCache() {
        super.clearCache();

        // The keys are shared, so this unbinds every yunbi market.
        AppPreferences.getInstance().removeTradeMarketBinding(accountKey);
        // Only the account info is dropped here; the book, orders, trades and balances stay until
        // the next loads replace them.
        this.account = null;
    }

    @Override
    public boolean isBound() {
        // Every yunbi market checks the same key, so binding or unbinding one shows in all of
        // them.
        return AppPreferences.getInstance().hasTradeMarketBinding(accountKey);
    }

    @Override
    public String getCurrencyPair() {
        // Each yunbi market reports the app's unknown string here instead of a pair.
        return AppUtils.getAppString(R.string.unknown);
    }

    @Override
    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public void loadTrades(final MarketCallback callback) {
        // Orders still waiting on this market.
        OpenOrdersRequest request = new OpenOrdersRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                OpenOrders info = (OpenOrders) result;
                if (info != null && info.isSuccess()) {
                    // The list is replaced as a whole, not merged with the previous one.
                    orders = info.getOrders();
                }

                callback.onLoaded(YunbiBaseProtocol.this);
            }
        });
        request.execute(new String[]{market});
    }

    @Override
    public void withdraw(Fragment fragment, String tag, int requestCode, String orderId) {
        CancelOrderRequest request = new CancelOrderRequest();
        // The order id is the only param; the outcome goes through parseResult like an order's.
        TaskFragment.newInstance().setTask(request).show(fragment, tag, requestCode).setCancelable(false);
        request.execute(new String[]{orderId});
    }

    /**
     * The step the trade screen's plus and minus keys move the price by.
     */
    @Override
    public Double getLastPrice() {
        return priceStep;
    }

    @Override
    public List<Transaction> getTransactions() {
        return trades;
    }

    @Override
    public void loadHistory(final MarketCallback callback) {
        // The member's executed trades on this market.
        MyTradesRequest request = new MyTradesRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                MyTradesResponse info = (MyTradesResponse) result;
                if (info != null && info.isSuccess()) {
                    // The trade list is replaced as a whole; an unsuccessful result keeps the
                    // previous one.
                    trades = info.getTrades();
                }

                callback.onLoaded(YunbiBaseProtocol.this);
            }
        });
        request.execute(new String[]{market});
    }

    @Override
    public AccountInfo2 getAccountInfo() {
        return account;
    }

    @Override
    public void loadAccount(final MarketCallback callback) {
        AccountRequest request = new AccountRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                AccountResponse info = (AccountResponse) result;
                if (info != null && info.isSuccess()) {
                    // The whole AccountResponse is kept as the AccountInfo2; loadOrders sends the
                    // same request but keeps only two balances from it.
                    account = info;
                }

                callback.onLoaded(YunbiBaseProtocol.this);
            }
        });
        request.execute(new Void[0]);
    }
}
