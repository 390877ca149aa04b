/*
 * Serializable record of one pool-config entry: id, name, URL and coin.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.util.CoinType;

import java.io.Serializable;

public class Pool implements Serializable {
    public String id;
    public String name;
    public String url;
    public CoinType coin;
}
