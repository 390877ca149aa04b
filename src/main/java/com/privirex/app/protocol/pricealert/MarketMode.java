/*
 * Says whether an alert compares one market or two. fromOrdinal returns null for codes other than
 * 0 and 1.
 */
package com.privirex.app.protocol.pricealert;

public enum MarketMode {
    ONE_MARKET,
    TWO_MARKETS;

    public static MarketMode fromOrdinal(int value) {
        for (MarketMode m : MarketMode.values()) {
            if (m.ordinal() == value) {
                return m;
            }
        }

        return null;
    }
}
