/*
 * Mining kinds, each mapped by getCoin to a CoinType; a null input gives null.
 */
package com.privirex.app.util;

public enum MiningType {
	BTC, LTC;

	public static CoinType getCoin(MiningType mtype) {
		return mtype == BTC ? CoinType.BTC : mtype == LTC ? CoinType.LTC : null;
	}
}
