/*
 * Names the price an alert watches (bid, ask, last, 24-hour high or 24-hour low), gives each one a
 * localized label, and maps ordinals back to constants. Ordinals 0 to 4 are the attribute codes
 * stored in alerts, so the declaration order must stay fixed. fromOrdinal returns null for any
 * other value.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;

public enum PriceType {
    BID_PRICE,
    ASK_PRICE,
    LAST_PRICE,
    HIGHEST_PRICE_24H,
    LOWEST_PRICE_24H;

    public static String getLabel(PriceType priceType) {
        switch (priceType) {
            case BID_PRICE:
                return AppUtils.getAppString(R.string.buy_1_price);

            case ASK_PRICE:
                return AppUtils.getAppString(R.string.sell_1_price);

            case LAST_PRICE:
                return AppUtils.getAppString(R.string.last_price);

            case HIGHEST_PRICE_24H:
                return AppUtils.getAppString(R.string.highest_price_24_hours);

            case LOWEST_PRICE_24H:
                return AppUtils.getAppString(R.string.lowest_price_24_hours);
        }

        return "";
    }

    public static PriceType fromOrdinal(int value) {
        for (PriceType e : PriceType.values()) {
            if (e.ordinal() == value) {
                return e;
            }
        }

        return null;
    }
}
