/*
 * Holds one currency's available and frozen amounts together with their sum.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.Currency2;

import java.io.Serializable;

public class CurrencyBalance implements Serializable {
    public Currency2 currency;
    public double available;
    public double frozen;
    public double total;

    public CurrencyBalance(Currency2 currency, double available, double frozen) {
        this.currency = currency;
        this.available = available;
        this.frozen = frozen;
        // Computed once: 10 available and 2 frozen give 12. Later writes to the public fields do
        // not update total.
        this.total = this.available + this.frozen;
    }
}
