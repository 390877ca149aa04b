/*
 * Distinguishes single-market alerts from two-market comparisons; Notification.getType chooses
 * between them from market_2.
 */
package com.privirex.app.protocol.notification;

public enum NotificationType {
    ONE_MARKET,
    TWO_MARKETS;

    /**
     * Ordinal lookup: 0 gives ONE_MARKET, 1 gives TWO_MARKETS, and anything else gives null.
     */
    public static NotificationType fromInt(int int_) {
        for (NotificationType nt : NotificationType.values()) {
            if (nt.ordinal() == int_) {
                return nt;
            }
        }

        return null;
    }
}
