/*
 * Gives the direction of a price alert, higher or lower. It maps that direction to a localized
 * word and from its integer ordinal code.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

public enum Sign {
    HIGHER,
    LOWER;

    public static String toString(Sign sign) {
        String text = "";

        switch (sign) {
            case HIGHER:
                text = Misc.getStringAnyWhere(R.string.high);
                break;
            case LOWER:
                text = Misc.getStringAnyWhere(R.string.low);
                break;
        }

        return text;
    }

    /**
     * 0 gives HIGHER, 1 gives LOWER, and any other value gives null.
     */
    public static Sign fromInt(int int_) {
        for (Sign sign : Sign.values()) {
            if (sign.ordinal() == int_) {
                return sign;
            }
        }

        return null;
    }
}
