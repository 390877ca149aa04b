/*
 * Builds HTTP requests for this exchange's API and signs the private ones. Private GET and POST
 * both add access_key and a millisecond tonce to the caller's parameters and sort them by key into
 * a query string. They sign "METHOD|path|query" with HMAC-SHA256 using the stored secret key. GET
 * puts the query and signature in the URL, while POST sends them as a UTF-8 form body. Public GETs
 * carry the caller's parameters unsigned, and both keys come from Config under
 * YUNBI_AUTHENTICATION_SAVE_ID.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;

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

public class Authentication {

    private final static String SIGNATURE_ALGORITHM = "HmacSHA256";

    /**
     * Returns the HMAC-SHA256 of data under key, rendered by Misc.bytesToHex. Any failure in the
     * crypto setup is rethrown as IllegalStateException, so the initial empty value is never
     * returned.
     */
    public static String getSignature(final String data, final String key) {
        String s = "";
        try {
            // get an hmac_sha256 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), SIGNATURE_ALGORITHM);

            // get an hmac_sha256 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(SIGNATURE_ALGORITHM);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(data.getBytes());

            s = Misc.bytesToHex(rawHmac);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to compute request signature", e);
        }

        return s;
    }

    public static String getAccessKey() {
        // Reads the access key from the stored authentication map. The stored value must be a
        // String, or the cast throws.
        return (String) Config.getInstance().getTradeMarketBoundAuthenticationData(YunbiTradeMarket.YUNBI_AUTHENTICATION_SAVE_ID).get("access_key");
    }

    public static String getSecretKey() {
        return (String) Config.getInstance().getTradeMarketBoundAuthenticationData(YunbiTradeMarket.YUNBI_AUTHENTICATION_SAVE_ID).get("secret_key");
    }

    /**
     * Copies the caller's map first, so requestParams itself is left unchanged.
     */
    public static HttpGet makePrivateApiRequestGet(final String address, final Map<String, String> requestParams) {
        // 额外参数
        Map<String, String> finalRequestParams = new HashMap<>();
        finalRequestParams.putAll(requestParams);
        finalRequestParams.put("access_key", getAccessKey());
        // The tonce is the current time in milliseconds, so two requests built in the same
        // millisecond carry the same value.
        finalRequestParams.put("tonce", "" + System.currentTimeMillis());

        // 签名
        String paramsForSign = Misc.createQueryString(Misc.sortMapByKey(finalRequestParams));
        String sign = getSignature("GET|" + address + "|"
                + paramsForSign, getSecretKey());
        String url = YunbiTradeMarketBts.HOST + address + "?"
                + paramsForSign + "&signature=" + sign;

        return new HttpGet(url);
    }

    public static HttpPost makePrivateApiRequestPost(final String address, final Map<String, String> requestParams) {
        // 额外参数
        Map<String, String> finalRequestParams = new HashMap<>();
        finalRequestParams.putAll(requestParams);
        finalRequestParams.put("access_key", getAccessKey());
        finalRequestParams.put("tonce", "" + System.currentTimeMillis());

        // 签名
        String paramsForSign = Misc.createQueryString(Misc.sortMapByKey(finalRequestParams));
        String sign = getSignature("POST|" + address + "|"
                + paramsForSign, getSecretKey());

        HttpPost httpPost = new HttpPost(YunbiTradeMarketBts.HOST + address);

        List<NameValuePair> nameValuePairList = new ArrayList<>();
        // The form fields come from the unsorted map; only the signed string uses the sorted
        // order.
        for (Map.Entry entry : finalRequestParams.entrySet()) {
            nameValuePairList.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
        }
        // The signature is added last and is not part of the string it signs.
        nameValuePairList.add(new BasicNameValuePair("signature", sign));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
        } catch (Exception e) {
            // ignore
        }

        return httpPost;
    }

    /**
     * Null or empty params give the bare host plus path. Otherwise the query is appended without
     * sorting or signing.
     */
    public static HttpGet makePublicApiRequestGet(final String address, final Map<String, String> requestParams) {
        String url = YunbiTradeMarketBts.HOST + address;
        if (null != requestParams && requestParams.size() > 0) {
            url += "?" + Misc.createQueryString(requestParams);
        }

        return new HttpGet(url);
    }

}
