/*
 * Coin codes with lenient parsing from text and a mapping to the Currency2 codes.
 */
package com.privirex.app.util;

import com.privirex.app.protocol.thirdparty.Currency2;

public enum CoinType3 {
    BTC,
    LTC,
    BTS,
    DOGE,
    UNKNOWN,
    ;

    public static String nameOf(CoinType3 coinType3){
        return coinType3.name();
    }

    /**
     * Trims and upper-cases the text before lookup, so " ltc " gives LTC, while an unlisted name
     * such as "eth" gives UNKNOWN.
     */
    public static CoinType3 parse(String coin){
        CoinType3 coin3;
        try{
            coin3 = CoinType3.valueOf(coin.trim().toUpperCase());
        }catch (IllegalArgumentException e){
            coin3 = CoinType3.UNKNOWN;
        }
        return coin3;
    }

    public static Currency2 toThirdPartyCode(CoinType3 code){
        Currency2 code2;
        switch (code){
        case BTC: code2 = Currency2.BTC; break;
        case LTC: code2 = Currency2.LTC; break;
        case BTS: code2 = Currency2.BTS; break;
        // DOGE maps to Currency2.DOG; UNKNOWN falls to the default.
        case DOGE: code2 = Currency2.DOG; break;
        default: code2 = Currency2.UNKNOWN;
        }
        return code2;
    }
}
