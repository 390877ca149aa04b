/*
 * Origin of a message, system or user; fromOrdinal returns null for any ordinal other than 0 or 1.
 */
package com.privirex.app.util;

public enum MessageSource {
    SYSTEM, USER;

    public static MessageSource fromOrdinal(final int ordinal) {
        for (MessageSource m : MessageSource.values()) {
            if (m.ordinal() == ordinal)
                return m;
        }
        return null;
    }
}
