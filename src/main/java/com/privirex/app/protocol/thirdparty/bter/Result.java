/*
 * Holds the success flag and message that this exchange's JSON replies share. Subclasses call this
 * constructor first and then parse their own fields from the same text.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.util.Misc;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable, IResult {

    /**
     * These defaults stay when the text is not a JSON object, so such a reply reports failure with
     * an empty message.
     */
    protected String result = "false";
    protected String message = "";

    public Result(String json) throws JSONException {
        if (Misc.isJsonObject(json)) {
            JSONObject jsonAll = new JSONObject(json);
            // "result" is a required key: a JSON object without it throws. A missing "msg" leaves
            // the message empty.
            result = jsonAll.getString("result");
            message = jsonAll.optString("msg");
        }
    }

    @Override
    public boolean isSuccess() {
        // The check trims and ignores case, so " TRUE " counts as success, while any other text,
        // including "1", does not.
        boolean success = !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("true");
        return success;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
