/*
 * Parses a JSON object keyed by pool id into Pool records and looks them up by id. Each value must
 * carry coin, name and url, or the constructor throws JSONException. Mining uses getItem to put
 * display names on its rows.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolConfig {

    /**
     * Package-private map from pool id to Pool. Keys come straight from the JSON object's keys.
     */
    Map<String, Pool> mPools = new HashMap<String, Pool>();

    public PoolConfig(String json) throws JSONException {
        JSONObject jsonPoolConfig = new JSONObject(json);

        for (Iterator<String> it = jsonPoolConfig.keys(); it.hasNext();) {
            String key = it.next();
            JSONObject jsonPool = jsonPoolConfig.getJSONObject(key);

            Pool pool = new Pool();
            pool.coin = CoinType.fromString(jsonPool.getString("coin"));
            pool.id = key;
            pool.name = jsonPool.getString("name");
            pool.url = jsonPool.getString("url");

            mPools.put(key, pool);
        }

    }

    /**
     * Returns null for an unknown id, including "".
     */
    public Pool getItem(String poolId) {
        return mPools.get(poolId);
    }
}
