/*
 * Parses a JSON object keyed by pool id into MinerPoolInfo records and looks them up by id.
 * MinerSummary uses it to attach configured names to pools.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinerPoolInfoMap {

	Map<String, MinerPoolInfo> entries = new HashMap<String, MinerPoolInfo>();

	public MinerPoolInfoMap(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Each value must be an object with coin, name and url strings, or the whole parse
			// throws JSONException.
			JSONObject poolItem = jsonObject.getJSONObject(key);
			MinerPoolInfo minerPoolInfo = new MinerPoolInfo();
			minerPoolInfo.coinType = CoinType.fromString(poolItem.getString("coin"));
			minerPoolInfo.poolId = key;
			minerPoolInfo.name = poolItem.getString("name");
			minerPoolInfo.url = poolItem.getString("url");
			entries.put(key, minerPoolInfo);
		}
	}

	public MinerPoolInfo getEntry(String poolId) {
		// Returns null for an unknown pool id.
		return entries.get(poolId);
	}

}
