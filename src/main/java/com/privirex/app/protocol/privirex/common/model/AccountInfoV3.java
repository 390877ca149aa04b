/*
 * Reads the account from a nested data.user object and reads the security-password flag from
 * data.securityConfig.
 */
package com.privirex.app.protocol.privirex.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoV3 extends AccountInfo implements Serializable {

    public AccountInfoV3(String userName, String userId, boolean isSPEnabled) {
        super(userName, userId, isSPEnabled);
    }

    /**
     * super(json) first fills name and id from the top level, and on success they are overwritten
     * from data.user. A missing data or user object throws JSONException. A missing securityConfig
     * keeps the flag false. SPEnabled 1 gives true and any other int gives false.
     */
    public AccountInfoV3(String json) throws JSONException {
        super(json);
        if (isSuccess()) {
            JSONObject data = new JSONObject(json);
            JSONObject dataObject = data.getJSONObject("data");
            JSONObject user = dataObject.getJSONObject("user");
            name = user.optString("name");
            id = user.optString("id");

            JSONObject securityConfigObject = dataObject.optJSONObject("securityConfig");
            if (securityConfigObject != null) {
                mIsSecurityPasswordEnabled = securityConfigObject.getInt("SPEnabled") == 1;
            }
        }
    }
}
