package com.privirex.app.protocol.miner;

import com.privirex.app.util.CoinType;

import java.io.Serializable;
import java.util.Date;

/**
 * One mining pool row of a MinerSummary, or a coin's total when key is "-1". Incomes are per day
 * in the pool's coin (incomeBtc), CNY and USD. Serializable so PoolDetailActivity gets it as the
 * "item" extra.
 */
public class PoolItem implements Serializable {

	public String key;
	public String poolId;
	public String name;
	/**
	 * The name from the pool config, when the config knows this pool.
	 */
	public String configName;
	public CoinType coinType;

	public double hashRate;
	public double incomeBtc;
	public double incomeCny;
	public double incomeUsd;
	public double nextIncomeBtc;
	public double nextIncomeCny;
	public double nextIncomeUsd;
	public double paid;
	public double unpaid;
	public Date updateTime;

}
