/*
 * Per-currency configuration holding a single ad record passed to the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class CurrencyConfigDao {
    public AdDao ad;

    public CurrencyConfigDao(AdDao addao) {
        this.ad = addao;
    }
}
