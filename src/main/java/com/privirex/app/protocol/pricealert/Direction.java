/*
 * Gives the alert direction, higher or lower, with a localized label and a lookup by ordinal that
 * returns null outside 0 and 1. The ordinal is the sign code read and written for alerts.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;

public enum Direction {
    HIGHER,
    LOWER;

    public static String getLabel(Direction sign) {
        switch (sign) {
            case HIGHER:
                return AppUtils.getAppString(R.string.high);

            case LOWER:
                return AppUtils.getAppString(R.string.low);
        }

        return "";
    }

    public static Direction fromOrdinal(int value) {
        for (Direction e : Direction.values()) {
            if (e.ordinal() == value) {
                return e;
            }
        }

        return null;
    }
}
