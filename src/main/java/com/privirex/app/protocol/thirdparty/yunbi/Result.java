package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.util.Misc;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a yunbi call for the older trading screens. A body counts as success unless it is an
 * object holding an "error" object, whose "code" and "message" are then required.
 */
public class Result implements IResult, Serializable {
    protected int code = 0;
    protected String message = "";

    public Result(String json) throws JSONException {
        if (Misc.isJsonObject(json)) {
            JSONObject error = new JSONObject(json).optJSONObject("error");
            if (error != null) {
                code = error.getInt("code");
                message = error.getString("message");
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
