/*
 * Contract for one trading market, covering identity and display getters, account binding, data
 * reads and limit orders. Each read pairs an execute…Task method that takes an
 * OnTradeTaskFinished, whose callback receives the market, with a getter for the loaded data. Buy,
 * sell and cancel instead take a fragment, a task fragment tag and a request code. convertResult
 * turns a raw task result into an IResult.
 */
package com.privirex.app.protocol.thirdparty;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.privirex.app.util.Coin;

import java.util.List;
import java.util.Map;

public interface ITradeMarket {
    String getId();
    Coin getCoin();
    String getName();
    String getDesc();
    int getLogo();
    IFormatter getFormatter();

    boolean isBoundAccount();
    void bindAccount(Activity context, Fragment fragment);
    void unbindAccount();
    String getBoundAccountName();
    void executeOrderBookTask(OnTradeTaskFinished onTradeTaskFinished);
    IOrderBook getOrderBook();

    void executeTransactionsTask(OnTradeTaskFinished onTradeTaskFinished);
    List<ITransaction> getTransactions();
    void executeUnfilledOrdersTask(OnTradeTaskFinished onTradeTaskFinished);
    List<IOrder> getUnFilledOrders();
    IAccountInfo getAccountInfo();
    void executeAccountInfoTask(OnTradeTaskFinished onTradeTaskFinished);
    void executeBalanceTask(OnTradeTaskFinished onTradeTaskFinished);
    Map<CurrencyType, BalanceItem> getBalance();
    Double getPriceChangeStep();
    void executeBuyLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount);
    void executeSellLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount);
    void executeCancelOrderTask(Fragment fragment, String taskFragmentTag, int requestCode, String id);

    IResult convertResult(Object result);
}
