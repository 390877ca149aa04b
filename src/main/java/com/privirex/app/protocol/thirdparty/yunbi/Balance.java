/*
 * Value holder with final fields for one currency's balance and locked amount, built by
 * AccountResponse from each "accounts" item.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.Currency2;

import java.io.Serializable;

public class Balance implements Serializable {

	public final Currency2 currency;
	public final double balance;
	public final double locked;

	public Balance(Currency2 currency, double balance, double locked) {
		this.currency = currency;
		this.balance = balance;
		this.locked = locked;
	}

}
