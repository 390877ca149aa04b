/*
 * Lists the two coin kinds the app handles.
 */
package com.privirex.app.util;

public enum StockType
{
    BTC,        // 比特币(BTC)
    LTC;        // 莱特币(LTC)
}
