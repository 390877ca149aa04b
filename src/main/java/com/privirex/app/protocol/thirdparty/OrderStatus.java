/*
 * Maps order status text, including alternative exchange words, to a fixed set of statuses.
 */
package com.privirex.app.protocol.thirdparty;

public enum OrderStatus {
    OPEN,
    CLOSED,
    CANCELLED,
    PENDING,
    ERROR,
    UNKNOWN;

    /**
     * Case-insensitive: "wait" gives OPEN, "done" gives CLOSED and "cancel" gives CANCELLED; any
     * other text gives UNKNOWN, and null throws.
     */
    public static OrderStatus fromString(String string) {
        if (string.toUpperCase().equals("OPEN") || string.toUpperCase().equals("WAIT")) return OPEN;
        if (string.toUpperCase().equals("CLOSED") || string.toUpperCase().equals("DONE")) return CLOSED;
        if (string.toUpperCase().equals("CANCELLED") || string.toUpperCase().equals("CANCEL")) return CANCELLED;
        if (string.toUpperCase().equals("PENDING")) return PENDING;
        if (string.toUpperCase().equals("ERROR")) return ERROR;

        return UNKNOWN;
    }
}
