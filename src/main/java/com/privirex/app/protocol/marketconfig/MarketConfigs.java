/*
 * Parses a JSON object whose keys are market ids into MarketConfig entries. Each entry is kept
 * twice: in a map for lookup by id and in a list sorted by attention rate. The map's iterator
 * drives the name list, the name-to-id search and per-coin filtering. Filtering builds a new
 * MarketConfigs through the private constructor and fills both collections directly.
 */
package com.privirex.app.protocol.marketconfig;

import com.privirex.app.util.CoinType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketConfigs implements Serializable {
    private Map<String, MarketConfig> mMarketConfigs = new HashMap<String, MarketConfig>();
    /**
     * Holds the same objects as the map, ordered by attention_rate with the highest first once
     * sort has run.
     */
    private List<MarketConfig> mSortedList = new ArrayList<MarketConfig>();

    private MarketConfigs() {

    }

    public MarketConfigs(String jsonString) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String market_id = keys.next();

            // The value is read as a string and parsed again, so it can be either a nested object
            // or a JSON string holding one.
            JSONObject configObject = new JSONObject(object.getString(market_id));

            MarketConfig config = new MarketConfig();
            config.market_id = market_id;
            // Fields read with get* are required, and a missing one throws JSONException out of
            // the constructor. from, table_name, support_cs and attention_rate fall back to
            // defaults, and ad_text becomes null when absent.
            config.isNew = configObject.getBoolean("new");
            config.coin = configObject.getString("coin");
            config.name = configObject.getString("name");
            config.url = configObject.getString("url");
            config.from = configObject.optString("from", "");
            config.fee = configObject.getString("fee");
            config.fee_url = configObject.getString("fee_url");
            config.support_cny = configObject.getBoolean("support_cny");
            config.type = configObject.getString("type");
            config.support_hedging = configObject.getBoolean("support_hedging");
            config.ad = configObject.getBoolean("ad");
            config.ad_text = configObject.has("ad_text") ? configObject.getString("ad_text") : null;
            config.up_time = configObject.getString("up_time");
            config.intro = configObject.getString("intro");
            config.table_name = configObject.optString("table_name", "");
            config.support_cs = configObject.optBoolean("support_cs", false);
            config.attention_rate = configObject.optDouble("attention_rate", 0);
            config.coinType = configObject.getString("coin_type");

            mMarketConfigs.put(market_id, config);

            mSortedList.add(config);
        }
        // Sorting runs once after all entries are added; the list is not re-sorted later.
        sort();
    }

    private void sort() {
        // Collections.sort is stable, so markets with equal rates keep the order in which they
        // were added. For example, rates 0.2, 0.9 and 0 come out as 0.9, 0.2, 0.
        Collections.sort(mSortedList, new Comparator<MarketConfig>() {
            @Override
            public int compare(MarketConfig lConfig, MarketConfig rConfig) {
                // Descending order.
                if (lConfig.attention_rate > rConfig.attention_rate) {
                    return -1;
                } else if (rConfig.attention_rate > lConfig.attention_rate) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });    }

    public MarketConfig getItem(String market_id) {
        return mMarketConfigs.get(market_id);
    }

    public Iterator iterator() {
        // Walks the map's values, whose order is not defined by HashMap and is not the sorted
        // order.
        return mMarketConfigs.values().iterator();
    }

    public List<String> getMarketNameList() {
        List<String> list = new ArrayList<String>();
        for (Iterator i = iterator(); i.hasNext(); ) {
            MarketConfig marketConfig = (MarketConfig) i.next();
            // Each name is inserted at the front, so the list is the reverse of the map's
            // iteration order.
            list.add(0, marketConfig.name);
        }
        return list;
    }

    public String getMarketIdByName(String name) {
        for (Iterator i = iterator(); i.hasNext(); ) {
            MarketConfig marketConfig = (MarketConfig) i.next();
            // Returns the id of the first match in map order, and null when no market has that
            // name.
            if (marketConfig.name.equals(name)) {
                return marketConfig.market_id;
            }
        }
        return null;
    }

    public List<MarketConfig> getSortedMarketConfigs() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return mSortedList;
    }

    /**
     * Create new MarketConfigs based on specific coin type.
     */
    public MarketConfigs createMarketConfigsByCoinType(CoinType coinType) {
        // The new instance shares the same MarketConfig objects rather than copies, so changing
        // one (for example selected) shows up in both.
        MarketConfigs marketConfigs = new MarketConfigs();
        for (Iterator i = iterator(); i.hasNext(); ) {
            MarketConfig marketConfig = (MarketConfig) i.next();
            // The coin string of each market is converted through CoinType.fromString and compared
            // with the requested type.
            if (coinType.equals(CoinType.fromString(marketConfig.coin))) {
                marketConfigs.mMarketConfigs.put(marketConfig.market_id, marketConfig);
                marketConfigs.mSortedList.add(marketConfig);
            }
        }
        marketConfigs.sort();

        return marketConfigs;
    }
}
