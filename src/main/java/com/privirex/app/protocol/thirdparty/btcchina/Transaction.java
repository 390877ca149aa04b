/*
 * One account transaction as filled in by Transactions, exposed through ITransaction. Amounts are
 * kept signed, and getAmount hands them out as magnitudes per currency.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.TransactionType;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable, ITransaction {
	public long id;
	public TransactionType type;
	public double btc_amount;
	public double cny_amount;
	public Date date;

	@Override
	public String getId() {
		return String.valueOf(this.id);
	}

	@Override
	public TransactionType getType() {
		return this.type;
	}

	/**
	 * The sign is dropped: a cny_amount of -150.5 returns 150.5. Currencies other than CNY and BTC
	 * return 0.
	 */
	@Override
	public double getAmount(CurrencyType currencyType) {
		if (currencyType.equals(CurrencyType.CNY)) {
			return Math.abs(this.cny_amount);
		} else if (currencyType.equals(CurrencyType.BTC)) {
			return Math.abs(this.btc_amount);
		} else {
			return 0;
		}
	}

	@Override
	public Date getDate() {
		return this.date;
	}
}
