/*
 * Serializable holder for one price given in two currencies, cny and usd.
 */
package com.privirex.app.protocol;

import java.io.Serializable;

public class PriceUnit implements Serializable {
	public double cny;
	public double usd;
}
