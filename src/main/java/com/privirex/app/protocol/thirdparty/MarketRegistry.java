/*
 * Holds one shared Market instance per market id, all built when the class is first loaded, and
 * lets callers look one up or clear every cache.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.protocol.thirdparty.btcchina.BtcchinaProvider;
import com.privirex.app.protocol.thirdparty.bter.BterExchange;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiBtcProtocol;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiBtsProtocol;

import java.util.HashMap;
import java.util.Map;

public class MarketRegistry {
    private static Map<String, Market> markets = new HashMap<String, Market>() {
        {
            put("0", BtcchinaProvider.createDefault());
            put("122", YunbiBtsProtocol.createDefault());
            put("46", YunbiBtcProtocol.createDefault());
            put("7", BterExchange.create());
        }
    };

    /**
     * The key is the market id string, for example "46"; an unknown id returns null.
     */
    public static Market getMarket(String symbol) {
        return markets.get(symbol);
    }

    public static void clearAllCaches() {
        for (Map.Entry<String, Market> entry : markets.entrySet()) {
            entry.getValue().clearCache();
        }
    }
}
