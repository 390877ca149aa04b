/*
 * Ordered list of key-value pairs for a request. addParam appends without replacing an earlier
 * entry with the same key and returns this for chaining, and paramIterator walks the entries in
 * insertion order.
 */
package com.privirex.app.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private List<Map.Entry<String, Object>> params = new ArrayList<Map.Entry<String, Object>>();

    public RequestParams addParam(String key, Object value) {
        this.params.add(new AbstractMap.SimpleEntry(key, value));
        return this;
    }

    public Iterator paramIterator() {
        return params.iterator();
    }

}
