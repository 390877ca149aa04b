/*
 * Two coin units; fromOrdinal scans values() and returns null for any ordinal other than 0 or 1.
 */
package com.privirex.app.util;

public enum CoinUnit {
    BTC, LTC;

    public static CoinUnit fromOrdinal(final int ordinal) {
        for (CoinUnit m : CoinUnit.values()) {
            if (m.ordinal() == ordinal)
                return m;
        }
        return null;
    }

}
