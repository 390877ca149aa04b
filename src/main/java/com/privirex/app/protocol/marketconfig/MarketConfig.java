/*
 * Holds one market's settings as parsed by MarketConfigs, plus a selected flag that the parser
 * never sets. A few helpers derive depth and candlestick support, a display type, a currency code
 * and a CoinType from those fields.
 */
package com.privirex.app.protocol.marketconfig;

import android.content.Context;

import com.privirex.app.R;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;

public class MarketConfig implements Serializable {
    public String market_id;
    public boolean isNew;
    public String coin;
    public String name;
    public String url;
    public String from;
    public String fee;
    public String fee_url;
    public boolean support_cny;
    public String type;
    public boolean support_hedging;
    public boolean ad;
    public String ad_text;
    public String up_time;
    public String intro;
    /**
     * Defaults to empty, which makes isSupportDepth return false; the parser also stores "" when
     * the key is absent.
     */
    public String table_name = "";
    public boolean support_cs = false;
    public double attention_rate;
    public String coinType ;

    /**
     * Starts false and is not touched by the parser.
     */
    public boolean selected = false;

    /**
     * Depth data is available only when a table name is set.
     */
    public boolean isSupportDepth() {
        return !AppUtils.isBlank(table_name);
    }

    public boolean isSupportCandleStick() {
        return support_cs;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getMarketType(Context context) {
        // For example, coinType "BTC" with type "future" yields "BTC" followed by the future label
        // from resources; any other type yields just coinType.
        return coinType +
                (type.equals("future") ? context.getString(R.string.market_type_future) : "");
    }

    public String getCurrencyTypeString() {
        // Only two codes are possible: "CNY" when support_cny is true, otherwise "USD".
        return support_cny ? "CNY" : "USD";
    }

    public CoinType getCoinType() {
        return CoinType.fromString(coin);
    }
}
