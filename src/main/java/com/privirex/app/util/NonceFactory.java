/*
 * Hands out increasing nonce values from a counter seeded with the number of quarter-seconds
 * elapsed since START_MILLIS.
 */
package com.privirex.app.util;

import java.util.concurrent.atomic.AtomicLong;

/** 创建Nonce值工厂 */
public class NonceFactory {
	private static final long START_MILLIS = 1356998400000l; /* 2013-1-1 0:0:0 UTC */
	/**
	 * Dividing by 250 counts quarter-seconds, so a factory made 1000 ms after START_MILLIS starts
	 * at 4 and returns 5 first; the atomic increment gives distinct values to concurrent callers.
	 */
	private final AtomicLong lastNonce = new AtomicLong(
			(System.currentTimeMillis() - START_MILLIS) / 250);

	public Long createValue() {
		return lastNonce.incrementAndGet();
	}
}
