/*
 * Pairs a rate string with a comment, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ExchangeRateDetailDao {
    public String rate;
    public String comment;

    public ExchangeRateDetailDao(String rate, String comment) {
        this.rate = rate;
        this.comment = comment;
    }
}
