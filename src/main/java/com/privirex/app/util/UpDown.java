package com.privirex.app.util;

/**
 * Direction of a price against the one shown before; lists colour their text by it.
 */
public enum UpDown {
    UP,
    DOWN,
    NORMAL
}
