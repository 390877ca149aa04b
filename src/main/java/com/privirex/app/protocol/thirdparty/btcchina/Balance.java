/*
 * Holds one currency's available and frozen amounts, with total computed as their sum; for
 * example, 1.5 available and 0.5 frozen give 2.0.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.CurrencyType;

import java.io.Serializable;

public class Balance implements Serializable {
    public CurrencyType currency;
    public double available;
    public double frozen;
    /**
     * Set only in the constructor, so later changes to available or frozen leave total stale.
     */
    public double total;

    public Balance(CurrencyType acurrency, double availableBalance, double frozenBalance) {
        this.currency = acurrency;
        this.available = availableBalance;
        this.frozen = frozenBalance;
        this.total = this.available + this.frozen;
    }
}
