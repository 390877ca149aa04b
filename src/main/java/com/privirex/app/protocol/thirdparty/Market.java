/*
 * Defines the contract each third-party market implements: identity and display information,
 * asynchronous loaders that report through MarketCallback, getters for the data those loaders
 * fill, and trade actions started from a Fragment. BaseMarket provides the identity part, and
 * MarketRegistry holds the instances by id.
 */
package com.privirex.app.protocol.thirdparty;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.privirex.app.util.CoinType3;

import java.util.List;
import java.util.Map;

public interface Market {

    /**
     * Turns the data returned by a trade action into a success flag and a message.
     */
    ActionResult parseResult(Object data);

    String getSymbol();

    void bindAccount(Activity activity, Fragment fragment);

    void withdraw(Fragment fragment, String tag, int requestCode, String orderId);

    void placeBuy(Fragment fragment, String tag, int requestCode, double price, double amount);

    void loadOrders(MarketCallback callback);

    int getTitleResId();

    void placeSell(Fragment fragment, String tag, int requestCode, double price, double amount);

    void loadBalances(MarketCallback callback);

    String getName();

    void loadTrades(MarketCallback callback);

    CoinType3 getIcon();

    void loadHistory(MarketCallback callback);

    String getDescription();

    void loadAccount(MarketCallback callback);

    PriceFormatter getFormatter();

    Map<Currency2, AssetBalance> getBalances();

    OrderBook getOrderBook();

    void clearCache();

    List<Order> getOrders();

    List<Transaction> getTransactions();

    Double getLastPrice();

    AccountInfo2 getAccountInfo();

    boolean isBound();

    String getCurrencyPair();
}
