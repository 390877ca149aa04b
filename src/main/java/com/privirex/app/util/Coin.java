/*
 * Lists the supported coins, with UNKNOWN as a fallback, and converts between them, their text
 * names and the third-party CurrencyType.
 */
package com.privirex.app.util;

import com.privirex.app.protocol.thirdparty.CurrencyType;

public enum Coin {
	BTC, LTC, BTS, DOGE, UNKNOWN;

	public static String toString(Coin coinType) {
		return coinType.name();
	}

	/**
	 * Surrounding spaces and case are ignored, so " btc " gives BTC; any other unmatched name
	 * gives UNKNOWN, but a null string throws.
	 */
	public static Coin fromString(String coin) {
		Coin coinType;
		try {
			coinType = Coin.valueOf(coin.trim().toUpperCase());
		} catch (IllegalArgumentException ex) {
			coinType = Coin.UNKNOWN;
		}
		return coinType;
	}

	public static CurrencyType toCurrencyType(Coin coinType) {
		CurrencyType cType;

		switch (coinType) {
			case BTC:
				cType = CurrencyType.BTC;
				break;
			case LTC:
				cType = CurrencyType.LTC;
				break;
			case BTS:
				cType = CurrencyType.BTS;
				break;
			// DOGE maps to the differently named DOG constant, and UNKNOWN takes the default
			// branch.
			case DOGE:
				cType = CurrencyType.DOG;
				break;
			default:
				cType = CurrencyType.UNKNOWN;
		}

		return cType;
	}
}
