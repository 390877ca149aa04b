/*
 * On success, signs the returned signedData with the stored user password through
 * AppUtils.signRequest. The address is read from signedData only when that signature equals the
 * "sign" field. A mismatch gives "", and a failed reply leaves null.
 */
package com.privirex.app.protocol.asset;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedAddressResult extends Result {
	
	public String address = null;
	
	public VerifiedAddressResult(String response) throws JSONException {
		super(response);
		if (isSuccess()) {
			JSONObject data = getData();
			String signedData = data.getString("signedData");
			String sign = AppUtils.signRequest(signedData, UserManager.getInstance().getUserPassword());
			// The comparison is an exact, case-sensitive string match.
			if (data.getString("sign").equals(sign)) {
				JSONObject signedDataJson = new JSONObject(data.getString("signedData"));
				address = signedDataJson.getString("address");
			} else {
				address = "";

			}
		}
	}
}
