/*
 * Tells system rates from user rates; fromInt turns a stored ordinal back into a value, or null
 * when it is out of range.
 */
package com.privirex.app.util;

public enum ExchangeRateType {
    SYSTEM, USER;

    public static ExchangeRateType fromInt(int i) {
        for (ExchangeRateType e : ExchangeRateType.values())
            if (e.ordinal() == i)
                return e;
        return null;
    }
}
