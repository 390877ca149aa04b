/*
 * Reads type and caption from a JSON object; a missing or mistyped key throws JSONException from
 * the constructor.
 */
package com.privirex.app.protocol.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDsp {
    public final int type;
    public final String caption;

    public ServiceDsp(JSONObject jObject) throws JSONException {
        this.type = jObject.getInt("type");
        this.caption = jObject.getString("caption");
    }
}
