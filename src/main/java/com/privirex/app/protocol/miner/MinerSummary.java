/*
 * Parses the miner/api reply: top-level BTC difficulty and per-Gday income figures, an optional
 * pool config, an LTC block with per-day figures, and each coin's pools. Pools from both coins
 * share one list, with the per-coin total entries at its end. The totals are also kept by coin for
 * getTotalPool.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinerSummary {
	
	public String difficulty;
	public double btcPerGday;
	public double cnyPerGday;
	public double usdPerGday;
	public double nextBtcPerGday;
	public double nextCnyPerGday;
	public double nextUsdPerGday;
	public double nextDifficultyTime;
		
	/**
	 * This field and the ones below come from the "LTC" object; the fields above come from the top
	 * level.
	 */
	public double adjustTime;
	public double speedPerDay;
	public double nextSpeedPerDay;
	public double cnyPerDay;
	public double nextCnyPerDay;
	public double usdPerDay;
	public double nextUsdPerDay;
	
	private List<PoolItem> pools = new ArrayList<PoolItem>();
	
	private Map<CoinType, PoolItem> poolsByCoin = new HashMap<CoinType, PoolItem>();
	
	private MinerPoolInfoMap poolConfig;
	
	public MinerSummary(String jsonString) throws JSONException {
		JSONObject node = new JSONObject(jsonString);

		difficulty = node.getString("difficulty");
		btcPerGday = node.getDouble("btc_per_Gday");
		cnyPerGday = node.getDouble("cny_per_Gday");
		usdPerGday = node.getDouble("usd_per_Gday");
		nextBtcPerGday = node.getDouble("next_btc_per_Gday");
		nextCnyPerGday = node.getDouble("next_cny_per_Gday");
		nextUsdPerGday = node.getDouble("next_usd_per_Gday");
		nextDifficultyTime = node.getDouble("next_difficulty_time");

		// The config must be read before parsePools runs, because parsePools uses it to set each
		// pool's configName.
		String configNode = node.optString("config", null);
		if (configNode != null) {
			poolConfig = new MinerPoolInfoMap(configNode);
		}

		parsePools(node, CoinType.BTC);
		
		// The LTC object is required; without it the constructor throws JSONException.
		JSONObject ltcNode = node.getJSONObject("LTC");

		adjustTime = ltcNode.getDouble("adjust_time");
		speedPerDay = ltcNode.getDouble("speed_per_day");
		nextSpeedPerDay = ltcNode.getDouble("next_speed_per_day");
		cnyPerDay = ltcNode.getDouble("cny_per_day");
		nextCnyPerDay = ltcNode.getDouble("next_cny_per_day");
		usdPerDay = ltcNode.getDouble("usd_per_day");
		nextUsdPerDay = ltcNode.getDouble("next_usd_per_day");

		parsePools(ltcNode, CoinType.LTC);
	}

	private void parsePools(JSONObject node, CoinType type) throws JSONException {
		JSONObject poolsNode = node.optJSONObject("pools");
		// When "pools" or its "pool" object is missing, this coin adds no entries and getTotalPool
		// returns null for it.
		if (poolsNode != null) {
			JSONObject poolNode = poolsNode.optJSONObject("pool");
			if (poolNode != null) {
				Iterator<String> iterator = poolNode.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					PoolItem item = parsePool(type, key, poolNode.getJSONObject(key));
					if (poolConfig != null && poolConfig.getEntry(item.poolId) != null) {
						item.configName = poolConfig.getEntry(item.poolId).name;
					}
					// Each pool is inserted at the front, so after both calls the list reads LTC
					// pools, BTC pools, BTC total, LTC total.
					pools.add(0, item);
				}

				// The total gets key "-1" and needs a "total" object beside "pool"; a missing one
				// throws.
				PoolItem total = parsePool(type, "-1", node.optJSONObject("pools")
						.getJSONObject("total"));
				poolsByCoin.put(type, total);
				pools.add(total);
			}
		}
	}

	private PoolItem parsePool(CoinType type, String key, JSONObject entry) throws JSONException {
		PoolItem item = new PoolItem();
				
		item.key = key;
		item.hashRate = entry.getDouble("hash_rate");
		item.incomeBtc = entry.getDouble("income_btc");
		item.incomeCny = entry.getDouble("income_cny");
		item.incomeUsd = entry.getDouble("income_usd");
		item.nextIncomeBtc = entry.getDouble("next_income_btc");
		item.nextIncomeCny = entry.getDouble("next_income_cny");
		item.nextIncomeUsd = entry.getDouble("next_income_usd");
		item.paid = entry.getDouble("paid");
		item.unpaid = entry.getDouble("unpaid");
		String time = entry.optString("update_time", null);
		// Without update_time, the moment of parsing is used as the update time.
		item.updateTime = time == null ? new Date(System.currentTimeMillis()) : FormatHelper.parseChinaDateTime(time);
		item.poolId = entry.optString("pool_id", "");
		item.coinType = type;
		// An entry with no name falls back to the app's summary string resource, and a missing
		// pool_id becomes an empty string.
		item.name = entry.optString("name", AppUtils.getAppString(R.string.summary));
		return item;
	}
	
	public Iterator iteratePools() {
		return pools.iterator();
	}
	
	public PoolItem getPool(int position) {
		// Positions follow the list order built by parsePools; an out-of-range position throws
		// IndexOutOfBoundsException.
		return pools.get(position);
	}
	
	public PoolItem getTotalPool(CoinType coinType) {
		return poolsByCoin.get(coinType);
	}
	
}
