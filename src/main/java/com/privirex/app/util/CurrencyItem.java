package com.privirex.app.util;

import com.privirex.app.protocol.thirdparty.Currency2;

/**
 * Spinner entry pairing a currency with the label shown for it; toString gives the label, which
 * is what an ArrayAdapter displays.
 */
public class CurrencyItem {
    public final String name;
    public final Currency2 currency;

    public CurrencyItem(String name, Currency2 currency) {
        this.name = name;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return name;
    }
}
