/*
 * Parses the mining JSON reply into summary figures and an ordered list of MonitorItem rows. The
 * summary figures are BTC income per Gday now and after the next difficulty change, plus the
 * matching LTC figures. The constructor reads the top-level fields, then the optional pool config,
 * then the BTC pools, then the LTC object and its pools. The config has to exist before
 * fillPoolList runs so that pool names can be resolved. Rows are read by iteration or position,
 * and the per-coin total rows can also be looked up by CoinType.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.R;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mining implements Iterable<MonitorItem> {
    /** 当前难度 */
    public String difficulty;
    
    public double btc_per_Gday;
    
    public double cny_per_Gday;
    
    public double usd_per_Gday;
    
    public double next_btc_per_Gday;
    
    public double next_cny_per_Gday;
    
    public double next_usd_per_Gday;
    
    /** 下一个难度的剩余时间 */
    public double next_difficulty_time;
    
    /** 莱特币难度调整剩余时间 */
    public double ltc_adjust_time;
    
    public double ltc_speed_per_day;
    
    public double ltc_next_speed_per_day;
    
    public double ltc_cny_per_day;
    
    public double ltc_next_cny_per_day;
    
    public double ltc_usd_per_day;
    
    public double ltc_next_usd_per_day;

    /**
     * Null when the reply has no "config" entry. In that case fillPoolList leaves pool_name unset
     * on every row.
     */
    private PoolConfig mPoolConfig;
    
    private List<MonitorItem> mMonitorItems = new ArrayList<MonitorItem>();
    /**
     * Holds one total per coin. The same objects also sit at the end of mMonitorItems.
     */
    private Map<CoinType, MonitorItem> mTotals = new HashMap<CoinType, MonitorItem>();

    public Mining(String json) throws JSONException{
        JSONObject jsonMining = new JSONObject(json);
        // getString and getDouble throw JSONException when a key is missing, so any absent
        // required field aborts the whole parse.
        difficulty               = jsonMining.getString("difficulty");
        btc_per_Gday             = jsonMining.getDouble("btc_per_Gday");
        cny_per_Gday             = jsonMining.getDouble("cny_per_Gday");
        usd_per_Gday             = jsonMining.getDouble("usd_per_Gday");
        
        next_btc_per_Gday        = jsonMining.getDouble("next_btc_per_Gday");
        next_cny_per_Gday        = jsonMining.getDouble("next_cny_per_Gday");
        next_usd_per_Gday        = jsonMining.getDouble("next_usd_per_Gday");
        
        next_difficulty_time     = jsonMining.getDouble("next_difficulty_time");

        // optString with a null default yields null only when "config" is absent. A present value
        // is parsed again as JSON text by PoolConfig.
        String strPoolConfig = jsonMining.optString("config", null);
        if (strPoolConfig != null)
            mPoolConfig = new PoolConfig(strPoolConfig);

        // Runs after mPoolConfig is set, so BTC rows get their pool names.
        fillPoolList(jsonMining, CoinType.BTC);

        JSONObject jsonLtc       = jsonMining.getJSONObject("LTC");
        ltc_adjust_time          = jsonLtc.getDouble("adjust_time");
        
        ltc_speed_per_day        = jsonLtc.getDouble("speed_per_day");
        ltc_next_speed_per_day   = jsonLtc.getDouble("next_speed_per_day");
        
        ltc_cny_per_day          = jsonLtc.getDouble("cny_per_day");
        ltc_next_cny_per_day     = jsonLtc.getDouble("next_cny_per_day");
        
        ltc_usd_per_day          = jsonLtc.getDouble("usd_per_day");
        ltc_next_usd_per_day     = jsonLtc.getDouble("next_usd_per_day");

        fillPoolList(jsonLtc, CoinType.LTC);
    }

    /**
     * Adds one row per entry under pools.pool, then one total row from pools.total, for the given
     * coin. If "pools" or "pools.pool" is missing it returns with nothing added, so no total is
     * recorded and getTotal returns null for that coin. Rows follow the key order of keys(), which
     * JSONObject does not fix.
     */
    private void fillPoolList(JSONObject json, CoinType coin) throws JSONException {
        JSONObject jsonPools = json.optJSONObject("pools");
        if (jsonPools == null)
            return;

        JSONObject jsonPool = jsonPools.optJSONObject("pool");
        if (jsonPool == null)
            return;

        for (Iterator<String> it = jsonPool.keys();it.hasNext();) {
            String key = it.next();

            JSONObject jsonItem = jsonPool.getJSONObject(key);

            MonitorItem item = getMonitorItem(coin, key, jsonItem);
            // pool_name is set only when the config knows the row's pool_id; otherwise it stays
            // null.
            if (mPoolConfig != null && mPoolConfig.getItem(item.pool_id) != null)
                item.pool_name = mPoolConfig.getItem(item.pool_id).name;
            // Pool rows go to the front and totals to the back. For example, BTC pools A and B
            // with total T1 give [B,A,T1]. LTC pool C with total T2 then gives [C,B,A,T1,T2].
            mMonitorItems.add(0, item); // 把pool_list插入到list的最前面
        }

        // 最后的"total"也就是本页总的
        MonitorItem total = getMonitorItem(coin, "-1", json.optJSONObject("pools").getJSONObject("total"));
        mTotals.put(coin, total);
        mMonitorItems.add(total);
    }

    /**
     * Builds a row from a pool or total object. Every numeric field is required.
     */
    private MonitorItem getMonitorItem(CoinType coin, String key, JSONObject jsonItem) throws JSONException {
        MonitorItem item = new MonitorItem();
        item.id                 = key;
        item.hash_rate          = jsonItem.getDouble("hash_rate");
        item.income_btc         = jsonItem.getDouble("income_btc");
        item.income_cny         = jsonItem.getDouble("income_cny");
        item.income_usd         = jsonItem.getDouble("income_usd");
        
        item.next_income_btc    = jsonItem.getDouble("next_income_btc");
        item.next_income_cny    = jsonItem.getDouble("next_income_cny");
        item.next_income_usd    = jsonItem.getDouble("next_income_usd");
        
        item.paid               = jsonItem.getDouble("paid");
        item.unpaid             = jsonItem.getDouble("unpaid");
        
        String updateTimeString = jsonItem.optString("update_time", null);
        // A missing update_time falls back to the current time instead of failing. A present value
        // is parsed by Misc.privirexStringToDate.
        item.update_time         = updateTimeString == null ? new Date(System.currentTimeMillis()) : Misc.privirexStringToDate(updateTimeString);
        // Defaults to "", so the config lookup in fillPoolList always receives a non-null id.
        item.pool_id            = jsonItem.optString("pool_id", "");
        item.coin               = coin;
        // When the server sends no name, the row takes the localized summary string, which is what
        // total rows usually show.
        item.name               = jsonItem.optString("name", Misc.getStringAnyWhere(R.string.summary));

        return item;
    }

    public Iterator<MonitorItem> iterator() {
        return mMonitorItems.iterator();
    }

    /**
     * Positions follow the ordering described at fillPoolList. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public MonitorItem getItem(int position) {
        return mMonitorItems.get(position);
    }

    /**
     * Returns null for a coin whose reply had no pools section.
     */
    public MonitorItem getTotal(CoinType coinType) {
        return  mTotals.get(coinType);
    }
}
