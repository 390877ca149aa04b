package com.privirex.app.util;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The coin groups the price, alert and mining screens are split by: BTC, LTC, and every other coin
 * as ALTCOIN. The lower-cased name is the coin segment of the server paths.
 */
public enum CoinType {
    BTC,
    LTC,
    ALTCOIN,
    ;

    /**
     * Case and surrounding spaces are ignored, so " ltc " gives LTC, and any other coin name
     * gives ALTCOIN. A null string is not caught.
     */
    public static CoinType fromString(String coin) {
        String name = coin.trim().toUpperCase();
        if (name.equals(BTC.name())) {
            return BTC;
        } else if (name.equals(LTC.name())) {
            return LTC;
        }
        return ALTCOIN;
    }

    /**
     * A new list in declaration order on every call, so callers may remove from it.
     */
    public static List<CoinType> getAllTypes() {
        return new ArrayList<CoinType>(Arrays.asList(values()));
    }

    /**
     * The localized tab label of the group.
     */
    public static String getDisplayName(CoinType coinType) {
        switch (coinType) {
            case BTC:
                return PrivirexApplication.getResourceString(R.string.btc);
            case LTC:
                return PrivirexApplication.getResourceString(R.string.ltc);
            default:
                return PrivirexApplication.getResourceString(R.string.altcoin);
        }
    }
}
