package com.privirex.app.util;

import java.util.Comparator;

/**
 * Orders map keys by String.compareTo, so signed parameters are listed in a fixed key order.
 */
public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String key1, String key2) {
        return key1.compareTo(key2);
    }
}
