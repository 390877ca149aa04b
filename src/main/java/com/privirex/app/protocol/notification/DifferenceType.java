/*
 * Lists the three units a notification threshold can be expressed in, and maps each one to and
 * from its display label and its integer code. The integer code of a constant is its ordinal, so
 * the declaration order must match the codes the server sends and receives.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

public enum DifferenceType {
    CNY,
    PERCENT,
    USD;

    /**
     * Returns the localized label for CNY and USD and a literal percent sign for PERCENT.
     */
    public static String toString(DifferenceType df) {
        String text = "";
        switch (df) {
            case CNY:
                text = Misc.getStringAnyWhere(R.string.yuan_cny);
                break;
            case PERCENT:
                text = "%";
                break;
            case USD:
                text = Misc.getStringAnyWhere(R.string.dollar);
                break;
        }
        return text;
    }

    /**
     * A linear scan by ordinal, so 1 gives PERCENT and any value outside 0 to 2, such as 3, gives
     * null.
     */
    public static DifferenceType fromInt(int int_) {
        for (DifferenceType df : DifferenceType.values()) {
            if (df.ordinal() == int_) {
                return df;
            }
        }

        return null;
    }

    /**
     * Compares against the same labels toString produces, ignoring case, so "%" maps back to
     * PERCENT; unmatched text gives null.
     */
    public static DifferenceType fromString(String string) {
        for (DifferenceType df : DifferenceType.values()) {
            if (toString(df).equalsIgnoreCase(string)) {
                return df;
            }
        }

        return null;
    }
}
