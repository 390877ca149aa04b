/*
 * Lists the units an alert difference can be stated in, and maps them to and from display symbols
 * and ordinal codes. The ordinals are the difference_type codes that NotificationList reads and
 * SaveNotificationTask sends, so the order of the constants matters.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;

public enum Currency2 {
    CNY,
    PERCENT,
    USD;

    public static String getSymbol(Currency2 currency) {
        switch (currency) {
            case CNY:
                return AppUtils.getAppString(R.string.yuan_cny);

            case PERCENT:
                return "%";

            case USD:
                return AppUtils.getAppString(R.string.dollar);
        }

        return "";
    }

    public static Currency2 fromOrdinal(int value) {
        for (Currency2 e : Currency2.values()) {
            if (e.ordinal() == value) {
                return e;
            }
        }

        return null;
    }

    public static Currency2 fromSymbol(String symbol) {
        for (Currency2 e : Currency2.values()) {
            // Matching ignores case and returns the first hit, so "%" gives PERCENT. An unknown
            // symbol gives null.
            if (getSymbol(e).equalsIgnoreCase(symbol)) {
                return e;
            }
        }

        return null;
    }
}
