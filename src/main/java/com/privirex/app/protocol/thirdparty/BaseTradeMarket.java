/*
 * Shared base for trade markets. It stores the id, coin, formatter and resource ids it is given,
 * answers the descriptive ITradeMarket getters, and logs an analytics event when an account is
 * bound or unbound. Data tasks, order tasks, result conversion and their getters stay abstract.
 * isBoundAccount and getBoundAccountName are left to subclasses. The market config is looked up
 * once by id in the constructor and may be null.
 */
package com.privirex.app.protocol.thirdparty;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.privirex.app.Config;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.util.Coin;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;

import java.util.List;
import java.util.Map;

public abstract class BaseTradeMarket implements ITradeMarket {
    private final String mMarketId;
    private final Coin mCoin;
    /**
     * mMarketName and mMarketDesc are string resource ids, resolved through Misc.getStringAnyWhere
     * each time they are asked for; mMarketLogo is returned as given.
     */
    private final int mMarketName;
    private final int mMarketLogo;
    private final int mMarketDesc;
    protected final IFormatter mFormatter;
    protected final MarketConfig mMarketConfig;


    public BaseTradeMarket(String marketId, Coin coin, int marketName, int marketLogo, int marketDesc, IFormatter formatter) {
        mMarketId = marketId;
        mCoin = coin;
        mMarketName = marketName;
        mMarketLogo = marketLogo;
        mMarketDesc = marketDesc;
        mFormatter = formatter;
        // The lookup runs only here, so this instance keeps whatever Config returned at
        // construction; a null result makes getName fall back to the resource string.
        mMarketConfig = Config.getInstance().getMarketConfigById(marketId);
    }

    @Override
    public String getId() {
        return mMarketId;
    }

    @Override
    public int getLogo() {
        return mMarketLogo;
    }

    @Override
    public String getName() {
        // use market config for market name if possible
        return (mMarketConfig != null ? mMarketConfig.name : Misc.getStringAnyWhere(mMarketName));
    }

    @Override
    public Coin getCoin() {
        return mCoin;
    }

    @Override
    public String getDesc() {
        return Misc.getStringAnyWhere(mMarketDesc);
    }

    @Override
    public IFormatter getFormatter() {
        return mFormatter;
    }

    /**
     * Only sends the attempt event, with the market id appended to its label; nothing else happens
     * here.
     */
    @Override
    public void bindAccount(Activity context, Fragment fragment) {
        // log event
        GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI, GoogleAnalystics.ACTION_SELECT, GoogleAnalystics.TRADE_BIND_ATTEMPT_PREFIX + getId());
    }

    /**
     * Sends the removal event the same way; no stored state is cleared here.
     */
    @Override
    public void unbindAccount() {
        // log event
        GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI, GoogleAnalystics.ACTION_SELECT, GoogleAnalystics.TRADE_BIND_REMOVE_PREFIX + getId());
    }

    /**
     * Subclasses supply the conversion from a raw task result to IResult, together with every task
     * and result method below.
     */
    @Override
    public abstract IResult convertResult(Object result);

    @Override
    public abstract void executeAccountInfoTask(OnTradeTaskFinished onTradeTaskFinished);

    @Override
    public abstract void executeBalanceTask(OnTradeTaskFinished onTradeTaskFinished);

    @Override
    public abstract void executeBuyLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount);

    @Override
    public abstract void executeCancelOrderTask(Fragment fragment, String taskFragmentTag, int requestCode, String id);

    @Override
    public abstract void executeOrderBookTask(OnTradeTaskFinished onTradeTaskFinished);

    @Override
    public abstract void executeSellLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount);

    @Override
    public abstract void executeTransactionsTask(OnTradeTaskFinished onTradeTaskFinished);

    @Override
    public abstract void executeUnfilledOrdersTask(OnTradeTaskFinished onTradeTaskFinished);

    @Override
    public abstract IAccountInfo getAccountInfo();

    @Override
    public abstract Map<CurrencyType, BalanceItem> getBalance();

    @Override
    public abstract IOrderBook getOrderBook();

    @Override
    public abstract Double getPriceChangeStep();

    @Override
    public abstract List<ITransaction> getTransactions();

    @Override
    public abstract List<IOrder> getUnFilledOrders();
}
