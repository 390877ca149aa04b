/*
 * Posts the client's state as a raw JSON body to account/m_system_message and turns the reply into
 * a SystemStatus. The body carries platform, edition, app version, device id, model and OS
 * version. It also holds the app language, wordbook and OTC currency versions, country code, UTC
 * offset, and the last important and info notice ids stored in UserManager.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.UserManager;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.LocaleUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatusRequest extends ApiRequestTask{

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		// Takes no parameters; the Void[] cast only satisfies the typed() helper.
		return buildRequest(typed(params, Void[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseStatus(response, req);
	}

	protected HttpUriRequest buildRequest(Void... args) throws Exception {
		String url = UserManager.getInstance().getMainHost() + "account/m_system_message";

		String statusJson = this.buildStatusJson();
		// When the JSON could not be built, null is returned in place of a request.
		if (AppUtils.isBlank(statusJson)) {
			return null;
		}
		StringEntity str = new StringEntity(statusJson);

		HttpPost request = new HttpPost(url);
		request.setEntity(str);

		return request;
	}
	protected SystemStatus parseStatus(String response, HttpUriRequest req) throws Exception{
		return new SystemStatus(response);
	}

	private String buildStatusJson() {
		String statusJson = null;
		JSONObject json = new JSONObject();
		try {
			json.put("platform", "Android");
			json.put("edition", "standard");
			json.put("version", AppUtils.getVersionName(PrivirexApplication.getAppContext()));
			json.put("uuid", AppUtils.getAndroidId());
			json.put("model", AppUtils.getDeviceModel());
			json.put("os_version", AppUtils.getAndroidVersion());
			json.put("lang", LocaleUtils.toLanguageCode(UserManager.getInstance().getLanguageOfApp()));
			// Double-brace initialisation: an anonymous JSONObject subclass whose initializer puts
			// globalVer into it.
			json.put("wordbook", new JSONObject(){{
				put("globalVer", UserManager.getInstance().getWordbookGlobalVersion());
			}});
			json.put("otcCurrenciesVer", UserManager.getInstance().getExchangeCurrenciesVersion());
			json.put("countryCode", AppUtils.getCountryCode());
			json.put("utcOffset", AppUtils.getTimezoneRawOffset());

			JSONObject notices = new JSONObject();
			{
				// These ids are final locals because the anonymous initializer blocks below
				// capture them.
				final int importantLastId = UserManager.getInstance().getImportantSystemMessageLastId();
				notices.put("important", new JSONObject(){{
					put("last_id", importantLastId);
				}});

				final int infoLastId = UserManager.getInstance().getInfoSystemMessageLastId();
				notices.put("info", new JSONObject(){{
					put("last_id", infoLastId);
				}});
			}
			json.put("notices", notices);

			statusJson = json.toString();
		} catch (JSONException e) {
			statusJson = null;
		}
		return statusJson;
	}
}
