/*
 * Keeps cached yunbi data for one market and refreshes it through background tasks. Each
 * execute*Task method starts a new task whose callback overwrites the matching field only when the
 * reply is non-null and successful, then calls the listener either way, so a failed refresh leaves
 * the previous data in place. The lists and the balance map are created once and updated in place,
 * so a reference a caller got from a getter sees later refreshes. Placing and cancelling orders go
 * through a TaskFragment, which hands the task's result to the given fragment under the request
 * code, and convertResult turns that result into an IResult.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.privirex.app.Config;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.BaseTradeMarket;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.protocol.thirdparty.IMarketPriceOrder;
import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.btcchina.OrderType;
import com.privirex.app.util.Coin;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older trading screens' yunbi market; a subclass gives the coin, the yunbi market name (such
 * as "btscny") and the price step. Cached data is refreshed in place by the execute*Task methods,
 * and the listener is called whether or not the refresh worked. One yunbi account serves every
 * yunbi market, so its keys are stored under YUNBI_AUTHENTICATION_SAVE_ID.
 */
public abstract class YunbiTradeMarket extends BaseTradeMarket implements IMarketPriceOrder {

    /**
     * The same id as YunbiBaseProtocol.accountKey, so both generations read one binding.
     */
    public static final String YUNBI_AUTHENTICATION_SAVE_ID = "122";

    /**
     * The yunbi market name, sent as the only parameter of the depth, trades and orders tasks and
     * as the second value of a new order.
     */
    private final String mMarket;
    /**
     * The coin's currency; executeBalanceTask stores that coin's balance under this key next to
     * CNY.
     */
    private final CurrencyType mCoinCurrency;
    /**
     * Boxed from the constructor's double, so getPriceChangeStep never returns null.
     */
    private final Double mPriceChangeStep;

    /**
     * Null until executeAccountInfoTask succeeds, and again after unbindAccount.
     */
    private IAccountInfo mAccountInfo;
    /**
     * Null until the first successful executeOrderBookTask; a failed refresh keeps the last book.
     */
    private IOrderBook mOrderBook;
    /**
     * Holds at most the CNY entry and the coin's entry, both written by executeBalanceTask; empty
     * until that task first succeeds.
     */
    private Map<CurrencyType, BalanceItem> mBalance = new HashMap<CurrencyType, BalanceItem>();
    private List<IOrder> mUnfilledOrders = new ArrayList<IOrder>();
    private List<ITransaction> mTransactions = new ArrayList<ITransaction>();

    public YunbiTradeMarket(String marketId, Coin coin, int marketName, int marketLogo, int marketDesc,
                            IFormatter formatter, String market, CurrencyType coinCurrency, double priceChangeStep) {
        super(marketId, coin, marketName, marketLogo, marketDesc, formatter);
        mMarket = market;
        mCoinCurrency = coinCurrency;
        mPriceChangeStep = priceChangeStep;
    }

    @Override
    public boolean isBoundAccount() {
        // Every yunbi market reads the same saved binding, so binding through the BTC market also
        // makes the BTS market report itself bound.
        return Config.getInstance().isTradeMarketBound(YUNBI_AUTHENTICATION_SAVE_ID);
    }

    /**
     * Keys are typed in InputKeyBindActivity; the caller's onActivityResult stores and checks them.
     */
    @Override
    public void bindAccount(Activity context, Fragment fragment) {
        super.bindAccount(context, fragment);

        Intent intent = new Intent(context, InputKeyBindActivity.class);
        // The key screen gets the shared id, not this market's own id; for example the BTC market,
        // whose id is "46", still sends "122".
        intent.putExtra("market_id", YUNBI_AUTHENTICATION_SAVE_ID);
        // Starting from the fragment delivers the result to the fragment's onActivityResult;
        // without a fragment the activity receives it, under KEY_TYPE_ACCESS in both cases.
        if (fragment != null) {
            fragment.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
        } else {
            context.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
        }
    }

    /**
     * The keys are shared, so this unbinds every yunbi market.
     */
    @Override
    public void unbindAccount() {
        super.unbindAccount();
        Config.getInstance().clearTradeMarketBoundAccount(YUNBI_AUTHENTICATION_SAVE_ID);
        // Drops this instance's cached account info so getAccountInfo returns null until the next
        // successful refresh; balances, orders and trades stay cached.
        mAccountInfo = null;
    }

    @Override
    public String getBoundAccountName() {
        return Config.getInstance().getTradeMarketBoundAccountName(YUNBI_AUTHENTICATION_SAVE_ID);
    }

    @Override
    public IOrderBook getOrderBook() {
        return mOrderBook;
    }

    @Override
    public void executeOrderBookTask(final OnTradeTaskFinished listener) {
        GetDepthTask task = new GetDepthTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<OrderBook>() {
            @Override
            public void onTaskFinished(OrderBook orderBook) {
                if (orderBook != null && orderBook.isSuccess()) {
                    mOrderBook = orderBook;
                }

                // Called on failure too, so the listener must be non-null, and getOrderBook may
                // then still return an older book or null.
                listener.onTradeTaskFinished(YunbiTradeMarket.this);
            }
        });
        // The task receives the market name, e.g. "btscny" for the BTS market.
        task.execute(mMarket);
    }

    @Override
    public List<ITransaction> getTransactions() {
        return mTransactions;
    }

    @Override
    public void executeTransactionsTask(final OnTradeTaskFinished listener) {
        GetTradesTask task = new GetTradesTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Trades>() {
            @Override
            public void onTaskFinished(Trades trades) {
                if (trades != null && trades.isSuccess()) {
                    // Clearing and then adding keeps the same list instance that getTransactions
                    // handed out instead of replacing it.
                    mTransactions.clear();
                    mTransactions.addAll(trades.getItems());
                }

                listener.onTradeTaskFinished(YunbiTradeMarket.this);
            }
        });
        task.execute(mMarket);
    }

    @Override
    public List<IOrder> getUnFilledOrders() {
        return mUnfilledOrders;
    }

    @Override
    public void executeUnfilledOrdersTask(final OnTradeTaskFinished listener) {
        GetOrdersTask task = new GetOrdersTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Orders>() {
            @Override
            public void onTaskFinished(Orders orders) {
                if (orders != null && orders.isSuccess()) {
                    // The same in-place replacement as the trades list; a failed refresh leaves
                    // the previous orders.
                    mUnfilledOrders.clear();
                    mUnfilledOrders.addAll(orders.getItems());
                }

                listener.onTradeTaskFinished(YunbiTradeMarket.this);
            }
        });
        task.execute(mMarket);
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void executeAccountInfoTask(final OnTradeTaskFinished listener) {
        GetMembersTask task = new GetMembersTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Member>() {
            @Override
            public void onTaskFinished(Member member) {
                if (member != null && member.isSuccess()) {
                    mAccountInfo = member;
                }

                listener.onTradeTaskFinished(YunbiTradeMarket.this);
            }
        });
        // The member request takes no market parameter, since one account serves every yunbi
        // market.
        task.execute();
    }

    @Override
    public Map<CurrencyType, BalanceItem> getBalance() {
        return mBalance;
    }

    /**
     * Stores the CNY and coin balances of the member's accounts.
     */
    @Override
    public void executeBalanceTask(final OnTradeTaskFinished listener) {
        // Runs its own member request, separate from executeAccountInfoTask's, and does not update
        // mAccountInfo.
        GetMembersTask task = new GetMembersTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Member>() {
            @Override
            public void onTaskFinished(Member member) {
                if (member != null && member.isSuccess()) {
                    // Only CNY and this market's coin are stored; for the BTS market that means
                    // the CNY and BTS entries.
                    mBalance.put(CurrencyType.CNY, member.getBalanceItem(CurrencyType.CNY));
                    mBalance.put(mCoinCurrency, member.getBalanceItem(mCoinCurrency));
                }

                listener.onTradeTaskFinished(YunbiTradeMarket.this);
            }
        });
        task.execute();
    }

    @Override
    public Double getPriceChangeStep() {
        return mPriceChangeStep;
    }

    /**
     * The cast throws ClassCastException for any other type of object and passes null through as
     * null.
     */
    @Override
    public IResult convertResult(Object result) {
        // CreateOrderTask and DeleteOrderTask both return a Result.
        return (Result) result;
    }

    @Override
    public void executeBuyLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount) {
        // A limit order passes five values in this order: order type name, market, side, price and
        // amount; String.valueOf writes Java's double text, e.g. 2310.5 as "2310.5".
        placeOrder(fragment, taskFragmentTag, requestCode,
                OrderType.LIMITED.name(), mMarket, "buy", String.valueOf(price), String.valueOf(amount));
    }

    @Override
    public void executeSellLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount) {
        placeOrder(fragment, taskFragmentTag, requestCode,
                OrderType.LIMITED.name(), mMarket, "sell", String.valueOf(price), String.valueOf(amount));
    }

    @Override
    public void executeBuyMarketTask(Fragment fragment, String taskFragmentTag, int requestCode, double amount) {
        // A market order passes four values, with the amount in the place where a limit order has
        // its price.
        placeOrder(fragment, taskFragmentTag, requestCode, OrderType.MARKET.name(), mMarket, "buy", String.valueOf(amount));
    }

    @Override
    public void executeSellMarketTask(Fragment fragment, String taskFragmentTag, int requestCode, double amount) {
        placeOrder(fragment, taskFragmentTag, requestCode, OrderType.MARKET.name(), mMarket, "sell", String.valueOf(amount));
    }

    /**
     * The progress cannot be dismissed while the order request runs, so its result always reaches
     * the target fragment.
     */
    private void placeOrder(Fragment fragment, String taskFragmentTag, int requestCode, String... params) {
        CreateOrderTask task = new CreateOrderTask();
        // The task is set on the TaskFragment, which is shown on the caller's fragment under
        // taskFragmentTag and requestCode, before execute starts the task.
        TaskFragment.newInstance().setTask(task).show(fragment, taskFragmentTag, requestCode).setCancelable(false);
        task.execute(params);
    }

    @Override
    public void executeCancelOrderTask(Fragment fragment, String taskFragmentTag, int requestCode, String orderId) {
        DeleteOrderTask task = new DeleteOrderTask();
        // The same TaskFragment flow as placeOrder, with the order id as DeleteOrderTask's only
        // parameter.
        TaskFragment.newInstance().setTask(task).show(fragment, taskFragmentTag, requestCode).setCancelable(false);
        task.execute(orderId);
    }
}
