/*
 * Lists supported currency codes along with a version string and a default currency code.
 */
package com.privirex.app.protocol.privirex.common.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExchangeCurrenciesDao {
    public String ver;
    /**
     * Maps the JSON key default onto this field, because default is a reserved word in Java.
     */
    @SerializedName("default")
    public String defaultCurrency;

    public List<CurrenciesDao> currencies;

    public static class CurrenciesDao {
        public String code;
    }
}
