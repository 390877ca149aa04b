/*
 * Holds the base URL that request paths are appended to.
 */
package com.privirex.app.protocol.thirdparty.bitfinex;

public abstract class BitfinexTradeMarket {

    public static String HOST =
            "https://api.bitfinex.com/v1";

}
