/*
 * Pairs a role and a currency code with a strategy. The constructor leaves enable at 0 and leaves
 * id and warning null.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ExchangeTraderCurrencyStrategyDao {
    public int enable;
    public String id;
    public String warning;
    public int role;
    public String currencyCode;
    public ExchangeStrategyDao strategy;

    public ExchangeTraderCurrencyStrategyDao(int role, String currencyCode, ExchangeStrategyDao strategy) {
        this.role = role;
        this.currencyCode = currencyCode;
        this.strategy = strategy;
    }
}
