/*
 * Builds authenticated POST requests. The parameters plus a millisecond nonce become one
 * form-encoded string, which is signed with HMAC-SHA512 under the stored secret key. That string
 * is sent as the body, with the access key and the hex signature in the KEY and SIGN headers. Keys
 * are read from AppPreferences under BterExchange.marketId on every call, so they must be bound
 * before any private request is built.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class BterSigner {

	private static final String algorithm = "HmacSHA512";

	/**
	 * Returns the hex HMAC-SHA512 of data keyed with secretKey. Any failure, including a null or
	 * empty key or null data, leaves the signature empty.
	 */
	public static String sign(String data, String secretKey) {
		String signature = "";

		try {
			SecretKeySpec target = new SecretKeySpec(secretKey.getBytes(), algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(target);
			byte[] raw = mac.doFinal(data.getBytes());
			signature = FormatHelper.bytesToHex(raw);
		} catch (Exception e){
			// keep the empty signature, but report the cause.
			e.printStackTrace();
		}

		return signature;
	}

	public static String getAccessKey() {
		Map<String, String> cfg = AppPreferences.getInstance().getTradeMarketAuthentication(BterExchange.marketId);
		return cfg.get("access_key");
	}

	public static String getSecretKey() {
		Map<String, String> cfg = AppPreferences.getInstance().getTradeMarketAuthentication(BterExchange.marketId);
		return cfg.get("secret_key");
	}

	public static HttpPost buildPostRequest(String path, Map<String, String> params) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.putAll(params);
		// A new nonce is taken for each request, and it is added before signing so that the
		// signature covers it.
		postParams.put("nonce", ""+System.currentTimeMillis());

		// The same string is both signed and sent as the body, so the signature matches whatever
		// order the HashMap iterates in.
		String urlParams = AppUtils.buildQueryString(postParams);
		String signature = sign(urlParams, getSecretKey());
		
		HttpPost req = new HttpPost(BterExchange.apiBaseUrl + path);

		try {
			req.setHeader("Content-Type", "application/x-www-form-urlencoded");
			req.setHeader("KEY", getAccessKey());
			req.setHeader("SIGN", signature);
			req.setEntity(new StringEntity(urlParams));
		} catch (Exception e){
			// do nothing.
		}

		return req;
	}

}
