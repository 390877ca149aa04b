/*
 * Parses one dictionary category: its "ver" string and its "items" object, each member of which
 * becomes a WordbookItem stored under the item name.
 */
package com.privirex.app.protocol.wordbook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WordbookCategory {
    private String ver;
    private Map<String, WordbookItem> items;

    public WordbookCategory(JSONObject category) throws JSONException {
        // getString and getJSONObject throw JSONException when "ver" or "items" is absent, and
        // that exception also fails the enclosing Wordbook constructor.
        ver = category.getString("ver");
        JSONObject wordbookItems = category.getJSONObject("items");
        items = new HashMap<>();
        Iterator<String> itemsIter = wordbookItems.keys();
        while (itemsIter.hasNext()) {
            String itemName = itemsIter.next();
            items.put(itemName, new WordbookItem(wordbookItems.getJSONObject(itemName)));
        }
    }

    public String getVersion() {
        return ver;
    }

    /**
     * Returns null for an unknown item, which Wordbook.getWord turns into its default value.
     */
    public WordbookItem getItem(String itemName) {
        return (WordbookItem)items.get(itemName);
    }
}
