/*
 * Posts a crash report as form fields: who the user is, facts about the app and device, and crash
 * details taken from the first map passed in. A logged-in user is identified by email, or by phone
 * when the email is blank, plus the stored user id. Otherwise user_login is "0" and the push token
 * from PushManager2 is sent as user_id. The reply is parsed into a Result.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.protocol.Result;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CrashReportRequest extends ApiRequestTask{
	
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		// A plain array cast checks the array's own runtime type. The caller therefore has to pass
		// a Map array rather than an Object array holding maps; the other requests go through
		// typed() instead.
		return buildRequest((Map<String,String>[]) params);
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResult(response, request);
	}

	protected HttpUriRequest buildRequest(Map<String,String>...params) throws Exception{
		String location = AppPreferences.getInstance().getMainHost();
		location += "account/m_crash_report";
		
		// Only the first map is read, through its keys "version", "class", "date" and "log". Any
		// missing key yields a null value for that form field.
		Map<String,String> map = params[0];
		
		HttpPost httpPost = new HttpPost(location);
		
		//Post Data
		List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>(3);  
		
		// user id & user email
		boolean loggedIn = AppPreferences.getInstance().isLoggedIn();
		if (loggedIn) {
			String emailAccount = AppPreferences.getInstance().getUserEmail();
			if (AppUtils.isBlank(emailAccount)) {
			    // For an account with no stored email, the phone number is sent in the user_email
			    // field.
			    emailAccount = AppPreferences.getInstance().getUserPhone();
			}
			nameValuePairs.add(new BasicNameValuePair("user_email", emailAccount));
			nameValuePairs.add(new BasicNameValuePair("user_login", "1"));
			nameValuePairs.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		} else {
			nameValuePairs.add(new BasicNameValuePair("user_login", "0"));
			nameValuePairs.add(new BasicNameValuePair("user_id", PushManager2.getToken()));
		}
		
		// platform & version name
		nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
		nameValuePairs.add(new BasicNameValuePair("current_version", AppUtils.getVersionName(PrivirexApplication.getAppContext())));
		
		// language code
		String languageCode = LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp());
		nameValuePairs.add(new BasicNameValuePair("language_code", languageCode));
		
		nameValuePairs.add(new BasicNameValuePair("device_model", AppUtils.getDeviceModel()));
		nameValuePairs.add(new BasicNameValuePair("crash_version", map.get("version")));
		nameValuePairs.add(new BasicNameValuePair("crash_class", map.get("class")));
		nameValuePairs.add(new BasicNameValuePair("crash_time", map.get("date")));
		nameValuePairs.add(new BasicNameValuePair("stack_trace", map.get("log")));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		return httpPost;
	}
	
	protected Result parseResult(String response, HttpUriRequest request) throws Exception {
		return new Result(response);
	}

	
}
