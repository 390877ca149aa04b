/*
 * Holds the Bitfinex API base that BitfinexRequests puts in front of each method path.
 */
package com.privirex.app.protocol.thirdparty.bitfinex;

public abstract class BitfinexConfig {
    public static String baseUrl = "https://api.bitfinex.com/v1";
}
