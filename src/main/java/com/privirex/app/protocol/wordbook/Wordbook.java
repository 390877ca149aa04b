/*
 * Holds a client-side dictionary built from a server JSON payload. It keeps a global version
 * string and a map from category name to WordbookCategory, and each category maps item names to
 * WordbookItem attribute/value strings. Callers read values through getWord, which walks category,
 * item and attribute in turn and returns a caller-supplied default if any level is missing.
 * getCategoryVersionList gathers each category's version for an update request. updateFrom merges
 * a newer Wordbook by replacing whole categories.
 */
package com.privirex.app.protocol.wordbook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Wordbook {
    public static String CATEGORY_TX = "tx";    // 区块链交易
    public static String CATEGORY_SERVICE = "service";
    public static String CATEGORY_PAYMENT_METHOD = "paymentMethod"; // 支付方式
    public static String CATEGORY_EXCHANGE_ORDER = "order";
    public static String CATEGORY_KYC = "kyc";
    public static String CATEGORY_AMOUNTLIMITS = "amountLimits";

    public static String ITEM_TX_REASON = "reason";
    public static String ITEM_TX_STATE = "state";
    public static String ITEM_SERVICE_TYPE = "type";
    /**
     * Item keys are scoped to their category, so several ITEM_* constants can share the string
     * "status" without colliding.
     */
    public static String ITEM_PAYMENT_METHOD_STATE = "status";
    public static String ITEM_EXCHANGE_ORDER_STATE = "status";
    public static String ITEM_KYC_TITLE = "title";
    public static String ITEM_KYC_STATUS = "status";
    public static String ITEM_AMOUNTLIMITS_STATUS = "status";

    private String globalVer;

    private Map<String, WordbookCategory> categories;

    public Wordbook() {
        globalVer = "";
        categories = new HashMap<>();
    }

    /**
     * data.wordbook为三层的JSON对象：
     * 第1层的键为字典的种类，见Wordbook.CATEGORY_*的定义
     * 第2层的键为字典中的项，见Wordbook.ITEM_*的定义
     * 第3层的键为项的属性；值为项的内容
     * @param data
     */
    public Wordbook(JSONObject data) throws JSONException {
        // optString yields an empty string when "globalVer" is absent, so the version is not null
        // after this constructor.
        globalVer = data.optString("globalVer");
        categories = new HashMap<>();
        // A missing "wordbook" object leaves the map empty instead of failing, but a category
        // value that is not a JSON object makes getJSONObject throw and aborts the whole parse.
        JSONObject wordbook = data.optJSONObject("wordbook");
        if (wordbook != null) {
            Iterator<String> categoriesIter = wordbook.keys();
            while (categoriesIter.hasNext()) {
                String categoryName = categoriesIter.next();
                categories.put(categoryName, new WordbookCategory(wordbook.getJSONObject(categoryName)));
            }
        }
    }

    public String getVersion() {
        return globalVer;
    }

    public void setVersion(String version) {
        globalVer = version;
    }

    /**
     * Falls back to defaultVal at every missing level. For example, getWord("kyc", "title", "x",
     * "?") returns "?" when the kyc category has no "title" item, or when that item has no "x"
     * attribute.
     */
    public String getWord(String category, String item, String attribute, String defaultVal) {
        String result = defaultVal;
        if (categories.containsKey(category)) {
            WordbookCategory wc = categories.get(category);
            // This guards against a category name that is mapped to a null value, which updateFrom
            // can copy in from another Wordbook.
            if (wc != null) {
                WordbookItem wi = wc.getItem(item);
                if (wi != null) {
                    String res = wi.getValue(attribute);
                    if (res != null) {
                        result = res;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Categories mapped to null are skipped. Each remaining name maps to its "ver" string, and
     * WordbookUpdateTask serializes this map as the request body.
     */
    public Map<String, String> getCategoryVersionList() {
        Map<String, String> categoryList = new HashMap<>();
        for (String categoryName : categories.keySet()) {
            WordbookCategory wc = categories.get(categoryName);
            if (wc != null) {
                categoryList.put(categoryName, wc.getVersion());
            }
        }
        return categoryList;
    }

    /**
     * Iterates the live key set, so removing through this iterator removes the category, and
     * changing the map while iterating throws ConcurrentModificationException.
     */
    public Iterator categoryKeyIterator() {
        return categories.keySet().iterator();
    }

    public WordbookCategory getCategory(String categoryName) {
        return categories.get(categoryName);
    }

    /**
     * Same-named categories are overwritten with the other wordbook's objects, which are then
     * shared, not copied. Categories only present here are kept, globalVer is left as is, and a
     * null argument does nothing.
     */
    public void updateFrom(Wordbook newWordbook) {
        if (newWordbook != null) {
            Iterator categoryKeys = newWordbook.categoryKeyIterator();
            while (categoryKeys.hasNext()) {
                String categoryName = (String)categoryKeys.next();
                WordbookCategory newCategory = newWordbook.getCategory(categoryName);
                categories.put(categoryName, newCategory);
            }
        }
    }
}
