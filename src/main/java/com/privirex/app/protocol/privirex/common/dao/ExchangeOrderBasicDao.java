/*
 * Raw order summary: buyer, seller, currency code, amounts kept as strings, numeric status and
 * phase, and an int start time that ExchangeOrderBasic reads as Unix seconds.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ExchangeOrderBasicDao {
    public String id;
    public String currencyCode;
    public UserDao buyer;
    public UserDao seller;
    public String amount;
    public String totalPrice;
    public String unitPrice;
    public int status;
    public int phase;
    public int initTime;
}
