/*
 * Builds HTTP requests for the exchange API. signedGet and signedPost add the stored access key
 * and a millisecond tonce, order the parameters by key, sign "METHOD|path|query" with HMAC-SHA256
 * under the stored secret key, and attach the hex signature. buildGet makes an unsigned GET. Both
 * keys are read from AppPreferences under YunbiBaseProtocol.accountKey, and every URL starts with
 * YunbiBtsProtocol.baseUrl.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RequestSigner {
	private static final String ALGORITHM = "HmacSHA256";
	
	/**
	 * Returns the MAC of message as hex. Any exception, including a null secret key, is printed
	 * and leaves the result as "", so callers then send an empty signature.
	 */
	public static String sign(String message, String secretKey) {
		String result = "";
		
		try {
			SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(keySpec);
		
			// Both the key and the message are converted with the platform default charset.
			byte[] sign = mac.doFinal(message.getBytes());
			result = FormatHelper.bytesToHex(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return result;
	}
	
	public static String getAccessKey() {
		HashMap<String, String> auth = AppPreferences.getInstance().getTradeMarketAuthentication(
		    YunbiBaseProtocol.accountKey);
		return auth.get("access_key");
	}

	public static String getSecretKey() {
		HashMap<String, String> auth = AppPreferences.getInstance().getTradeMarketAuthentication(
		    YunbiBaseProtocol.accountKey);
		return auth.get("secret_key");
	}
	
	public static HttpGet signedGet(String apiPath, Map<String, String> params) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.putAll(params);
		queryParams.put("access_key", getAccessKey());
		// The tonce is the current time in milliseconds, and it becomes part of the signed
		// message.
		queryParams.put("tonce", "" + System.currentTimeMillis());
		queryParams = AppUtils.sortMapByKey(queryParams);
		
		// Signed payload: METHOD|path|query sorted by key
		String encodedQuery = AppUtils.buildQueryString(queryParams);
		String message = "GET|" + apiPath + "|" + encodedQuery;
		String signature = RequestSigner.sign(message, getSecretKey());
		// The URL reuses exactly the encoded query that was signed, with signature appended last.
		// The keys therefore appear in key order, for example access_key, market, tonce.
		String url = YunbiBtsProtocol.baseUrl + apiPath + "?" + encodedQuery + "&signature="+ signature;

		HttpGet get = new HttpGet(url);
		return get;
	}
	
	public static HttpPost signedPost(String apiPath, Map<String, String> params) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.putAll(params);
		queryParams.put("access_key", getAccessKey());
		queryParams.put("tonce", "" + System.currentTimeMillis());
		
		// Only the sorted copy feeds the signed string. The form body below repeats every
		// parameter from queryParams and then adds signature.
		String encodedQuery = AppUtils.buildQueryString(AppUtils.sortMapByKey(queryParams));
		String message = "POST|" + apiPath + "|" + encodedQuery;
		String signature = RequestSigner.sign(message, getSecretKey());
		
		HttpPost post = new HttpPost(YunbiBtsProtocol.baseUrl + apiPath);
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : queryParams.entrySet()) {
			formParams.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
		}
		formParams.add(new BasicNameValuePair("signature", signature));
		
		try {
			// If building the entity throws, the exception is ignored and the post is returned
			// with no body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
			post.setEntity(entity);
		} catch (Exception e) {
		}
		
		return post;
	}
	
	public static HttpGet buildGet(String apiPath, Map<String, String> params) {
		String url = YunbiBtsProtocol.baseUrl + apiPath;		
		// A query is appended unless params is an empty map, in which case the URL is the bare
		// path.
		if (params == null || params.size() > 0) {
			url += "?" + AppUtils.buildQueryString(params);
		}
		
		HttpGet get = new HttpGet(url);
		return get;
	}
}
