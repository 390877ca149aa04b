/*
 * Sends a crash report to account/m_crash_report as UTF-8 form fields and parses the reply into a
 * Result. The fields combine one crash-log map with the user's identity, platform, app version,
 * language and device model.
 */
package com.privirex.app.protocol.account;

import cn.jpush.android.api.JPushInterface;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.Language;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CrashReportTask extends SimpleHttpTask<Map<String, String>, Void, Result> {

	@Override
	protected HttpUriRequest onMakeRequest(Map<String, String>... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_crash_report";
		// Only params[0] is used. The crash fields are read from its "version", "class", "date"
		// and "log" keys.
		Map<String, String> lastLog = params[0];
		HttpPost request = new HttpPost(requestUrl);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// Logged-in users are identified by email, user id and user_login "1". Anonymous users
		// send user_login "0" and their push registration ID as user_id, so user_id is filled
		// either way.
		if (Config.getInstance().getUserIsLogin()) {
			String userEmail = Config.getInstance().getUserEmail();
			pairs.add(new BasicNameValuePair("user_email", userEmail));
			pairs.add(new BasicNameValuePair("user_login", "1"));
			pairs.add(new BasicNameValuePair("user_id", Config.getInstance().getUserId()));
		} else {
			pairs.add(new BasicNameValuePair("user_login", "0"));
			pairs.add(new BasicNameValuePair("user_id", JPushInterface.getRegistrationID(PrivirexApplication.getAppContext())));
		}
		pairs.add(new BasicNameValuePair("platform", "Android"));
		pairs.add(new BasicNameValuePair("current_version", Misc.getAppVersionName(PrivirexApplication.getAppContext())));
		// The stored language setting is sent as a language code, not in its stored form.
		pairs.add(new BasicNameValuePair("language_code", Language.toLanguageCode(Config.getInstance().getLanguage())));
		pairs.add(new BasicNameValuePair("device_model", Misc.getDeviceModel()));
		pairs.add(new BasicNameValuePair("crash_version", lastLog.get("version")));
		pairs.add(new BasicNameValuePair("crash_class", lastLog.get("class")));
		pairs.add(new BasicNameValuePair("crash_time", lastLog.get("date")));
		pairs.add(new BasicNameValuePair("stack_trace", lastLog.get("log")));
		
		request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return request;
	}

	@Override
	protected Result onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return new Result(response);
	}
}
