/*
 * Lists the supported currencies with UNKNOWN as the fallback, and converts between strings and
 * values.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

public enum CurrencyType {
    UNKNOWN,
    CNY,
    USD,
    BTC,
    LTC,
    DOG,
    BTS,
    YUN;

    /**
     * Matching ignores case, so "btc" gives BTC and an unlisted code such as "XYZ" gives UNKNOWN.
     */
    public static CurrencyType fromString(String value) {
        if (contains(value)) {
            value = value.trim().toUpperCase();
            return valueOf(value);
        }
        return UNKNOWN;
    }

    public static boolean contains(String test) {
        for (CurrencyType c : CurrencyType.values()) {
            if (c.name().equals(test.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BTS uses a localized short label; every other value prints its enum name.
     */
    public static String toString(CurrencyType currencyType) {
        return currencyType.equals(BTS) ? Misc.getStringAnyWhere(R.string.bts_short) : currencyType.name();
    }
}
