/*
 * Keeps one shared ITradeMarket per market id, created when the class loads. It hands them out by
 * id and can unbind the account on every registered market.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.protocol.thirdparty.btcchina.BtcchinaTradeMarketBtc;
import com.privirex.app.protocol.thirdparty.bter.BterTradeMarket;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiTradeMarketBtc;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiTradeMarketBts;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TradeMarketFactory {
    /**
     * The map is filled by the instance initializer of an anonymous HashMap subclass, keyed by id
     * strings such as "0" and "46".
     */
    private static Map<String, ITradeMarket> mInstances = new HashMap<String, ITradeMarket>() {
        {
            put("0", BtcchinaTradeMarketBtc.newInstance());
            put("122", YunbiTradeMarketBts.newInstance());
            put("46", YunbiTradeMarketBtc.newInstance());
            put("7", BterTradeMarket.newInstance());
        }
    };

    /**
     * Returns null for an id with no entry; callers get the same instance every time.
     */
    public static ITradeMarket getInstance(String marketId) {
        return mInstances.get(marketId);
    }

    public static void clearAllTradeMarketBoundAccount() {
        Set<Map.Entry<String, ITradeMarket>> entrySet = mInstances.entrySet();
        for (Map.Entry<String, ITradeMarket> entry : entrySet) {
            entry.getValue().unbindAccount();
        }
    }
}
