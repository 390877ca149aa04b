/*
 * Three validation outcomes carrying -1, 0 and 1; fromValue returns UNKNOWN, never null, for a
 * value that no constant carries.
 */
package com.privirex.app.util;

public enum ValidationState {

    UNKNOWN(-1), VALID(0), INVALID(1);

    private ValidationState(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public static ValidationState fromValue(int value) {
        for (ValidationState t : ValidationState.values()) {
            if (t.getValue() == value)
                return t;
        }
        return UNKNOWN;
    }
}
