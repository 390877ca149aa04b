/*
 * Holds one chat link card (id, type, title, content, image, coin), built from values or parsed
 * from JSON. Parsing reads the required "type" and takes the id from "param_id" when "param" is
 * empty. Otherwise "param" holds a JSON-encoded string that is parsed again for "id" and "coin".
 * Title, content and image come from "extra", or fall back to defaults.
 */
package com.privirex.app.protocol.chat.enity;

import com.privirex.app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Info {
    public String id;
    public String type;
    public String title;
    public String content;
    public String image;
    public String coin;

    public Info(String title, String content, String image) {
        this.title = title;
        this.content = content;
        this.image = image;
    }

    public Info(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject extra = object.optJSONObject("extra");
            String param = object.optString("param");

            this.type = object.getString("type");

            if (AppUtils.isEmpty(param)) {
                this.id = object.getString("param_id");
            } else {
                // The nested object must contain both "coin" and "id", or getString throws and
                // parsing stops.
                JSONObject paramObj = new JSONObject(param);
                this.coin = paramObj.getString("coin");
                this.id = paramObj.getString("id");
            }


            if (extra != null) {
                this.title = extra.getString("title");
                this.content = extra.getString("content");
                this.image = extra.getString("image");
            } else {
                // With no "extra", an id of "42" yields the title "# 42" and empty content and
                // image.
                this.title = "# " + this.id;
                this.content = "";
                this.image = "";
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key keep their values; the rest stay null.
            e.printStackTrace();
        }
    }
}
