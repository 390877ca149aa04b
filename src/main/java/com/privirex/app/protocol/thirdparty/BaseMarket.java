/*
 * Supplies the shared identity, display text and analytics hooks for market implementations, and
 * leaves every data loading, trading and parsing method abstract. The constructor looks up a
 * market configuration by symbol once. getName prefers that configuration's name over the string
 * resource whenever one was found. Subclasses receive the config and formatter as protected
 * fields. isBound and getCurrencyPair from Market have no body here, so each concrete subclass
 * must supply them as well.
 */
package com.privirex.app.protocol.thirdparty;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType3;

import java.util.List;
import java.util.Map;

public abstract class BaseMarket implements Market {
    private final String symbol;
    private final int nameResId;
    private final int titleResId;
    private final int descriptionResId;
    private final CoinType3 icon;
    protected final MarketConfig config;
    protected final PriceFormatter formatter;

    public BaseMarket(String symbol, CoinType3 icon, int nameResId, int titleResId, int descResId, PriceFormatter formatter) {
        this.symbol = symbol;
        this.icon = icon;
        this.nameResId = nameResId;
        this.titleResId = titleResId;
        this.descriptionResId = descResId;
        this.formatter = formatter;
        // Resolved only at construction because the field is final, so a configuration added later
        // is not seen by this instance; a null result makes getName fall back to the name
        // resource.
        this.config = UserManager.getInstance().findMarketConfig(symbol);
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }

    @Override
    public String getName() {
        return config != null ? config.name : AppUtils.getAppString(nameResId);
    }

    @Override
    public CoinType3 getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return AppUtils.getAppString(descriptionResId);
    }

    @Override
    public PriceFormatter getFormatter() {
        return formatter;
    }

    @Override
    public void bindAccount(Activity activity, Fragment fragment) {
        // Sends only an analytics event whose label is the attempt prefix followed by the symbol,
        // for example the prefix plus "46"; any actual binding work has to come from an override.
        AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.tradeBindAttemptPrefix + getSymbol());
    }

    @Override
    public void clearCache() {
        // Like bindAccount, this only sends an event, here with the removal prefix.
        // InputKeyBindActivity calls clearCache right before bindAccount after a failed account
        // load, so each retry logs a removal followed by an attempt.
        AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.tradeBindRemovePrefix + getSymbol());
    }

    /**
     * These redeclarations restate the Market contract. The load methods report completion through
     * MarketCallback.onLoaded, and the matching getters are read afterwards, as
     * InputKeyBindActivity does with loadAccount and getAccountInfo.
     */
    @Override
    public abstract OrderBook getOrderBook();

    @Override
    public abstract List<Order> getOrders();

    @Override
    public abstract List<Transaction> getTransactions();

    @Override
    public abstract Map<Currency2, AssetBalance> getBalances();

    @Override
    public abstract Double getLastPrice();

    @Override
    public abstract AccountInfo2 getAccountInfo();

    @Override
    public abstract void loadAccount(MarketCallback callback);

    @Override
    public abstract void loadOrders(MarketCallback callback);

    @Override
    public abstract void loadTrades(MarketCallback callback);

    @Override
    public abstract void loadHistory(MarketCallback callback);

    @Override
    public abstract void loadBalances(MarketCallback callback);

    @Override
    public abstract void placeBuy(Fragment fragment, String tag, int requestCode, double price, double amount);

    @Override
    public abstract void placeSell(Fragment fragment, String tag, int requestCode, double price, double amount);

    @Override
    public abstract void withdraw(Fragment fragment, String tag, int requestCode, String orderId);

    @Override
    public abstract ActionResult parseResult(Object data);
}
