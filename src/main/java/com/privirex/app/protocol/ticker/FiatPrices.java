package com.privirex.app.protocol.ticker;

import java.io.Serializable;

/**
 * One price in both fiat currencies, e.g. a ticker's last price. Both stay 0.0 until set.
 */
public class FiatPrices implements Serializable {

	public double cny;
	public double usd;

}
