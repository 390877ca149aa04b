/*
 * Copies one item's attributes from a JSON object into a flat map of strings keyed by attribute
 * name.
 */
package com.privirex.app.protocol.wordbook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordbookItem {
    private Map<String, String> mItems;

    public WordbookItem(JSONObject item) throws JSONException {
        mItems = new HashMap<>();
        Iterator<String> itemIter = item.keys();
        while (itemIter.hasNext()) {
            String value = itemIter.next();
            // Keys within one JSON object are unique, so no entry overwrites another.
            mItems.put(value, item.getString(value));
        }
    }

    /**
     * Returns null for an absent attribute, and getWord then keeps its default.
     */
    public String getValue(String attribute) {
        return (String)mItems.get(attribute);
    }
}
