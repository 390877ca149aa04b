/*
 * Names the five price figures a notification can watch on a market. Each figure maps to a
 * localized label, and to and from an integer code equal to its ordinal; that code is what the
 * server exchanges.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

public enum MarketAttr {
    BID_PRICE,
    ASK_PRICE,
    LAST_PRICE,
    HIGHEST_PRICE_24H,
    LOWEST_PRICE_24H;

    /**
     * Each constant has its own string resource; the empty default is returned only if the switch
     * matches nothing.
     */
    public static String toString(MarketAttr attr) {
        String text = "";
        switch (attr) {
            case BID_PRICE:
                text =  Misc.getStringAnyWhere(R.string.buy_1_price);
                break;
            case ASK_PRICE:
                text =  Misc.getStringAnyWhere(R.string.sell_1_price);
                break;
            case LAST_PRICE:
                text =  Misc.getStringAnyWhere(R.string.last_price);
                break;
            case HIGHEST_PRICE_24H:
                text =  Misc.getStringAnyWhere(R.string.highest_price_24_hours);
                break;
            case LOWEST_PRICE_24H:
                text =  Misc.getStringAnyWhere(R.string.lowest_price_24_hours);
                break;
        }

        return text;
    }

    /**
     * For example, 2 gives LAST_PRICE, and anything outside 0 to 4 gives null.
     */
    public static MarketAttr fromInt(int int_) {
        for (MarketAttr attr : MarketAttr.values()) {
            if (attr.ordinal() == int_) {
                return attr;
            }
        }

        return null;
    }
}
