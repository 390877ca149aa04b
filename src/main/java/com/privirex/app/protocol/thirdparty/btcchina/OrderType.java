/*
 * Order kinds parsed case-insensitively; unknown text makes valueOf throw
 * IllegalArgumentException.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

public enum OrderType
{
    MARKET, LIMITED;

    public static OrderType parse(String value)
    {
        return OrderType.valueOf(value.trim().toUpperCase());
    }
}
