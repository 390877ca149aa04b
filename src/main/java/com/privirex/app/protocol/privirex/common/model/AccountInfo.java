/*
 * Account name and id, built either from a JSON reply or from values already known, together with
 * a security-password flag that only subclasses set from JSON.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.protocol.Result;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo extends Result implements Serializable {
    public String name;
    public String id;
    protected boolean mIsSecurityPasswordEnabled = false;

    /**
     * Name and id are read from the top level only when the Result parent reports success.
     * optString gives an empty string for a missing key. On failure both fields stay null.
     */
    public AccountInfo(String json) throws JSONException {
        super(json);
        if (isSuccess()) {
            JSONObject jsonObject = new JSONObject(json);
            name = jsonObject.optString("name");
            id = jsonObject.optString("id");
        }
    }

    /**
     * A null name or id becomes an empty string through AppUtils.nullToEmpty.
     */
    public AccountInfo(String userName, String userId, boolean isSPEnabled) {
        this.name = AppUtils.nullToEmpty(userName);
        this.id = AppUtils.nullToEmpty(userId);
        this.mIsSecurityPasswordEnabled = isSPEnabled;
    }

    public boolean isSecurityPasswordEnabled() {
        return mIsSecurityPasswordEnabled;
    }
}
