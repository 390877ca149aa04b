/*
 * Serializable record of one mining pool's coin, id, name and URL, filled by MinerPoolInfoMap.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.util.CoinType;

import java.io.Serializable;

public class MinerPoolInfo implements Serializable {

	public CoinType coinType;
	public String poolId;
	public String name;
	public String url;

}
