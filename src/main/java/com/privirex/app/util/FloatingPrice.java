/*
 * Kinds of floating price, restorable from an ordinal; unknown ordinals give null.
 */
package com.privirex.app.util;

public enum FloatingPrice {
	BTC, LTC;

	public static FloatingPrice fromInt(int t) {
		for (FloatingPrice type : FloatingPrice.values())
			if (type.ordinal() == t) return type;
		return null;
	}
}
