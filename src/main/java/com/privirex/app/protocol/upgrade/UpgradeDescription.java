package com.privirex.app.protocol.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One paragraph of the upgrade notes: a title and its text. Missing keys become empty strings.
 */
public class UpgradeDescription {
    public String title;
    public String content;

    public UpgradeDescription(String jsonString) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        title = object.optString("title", "");
        content = object.optString("content", "");
    }
}
