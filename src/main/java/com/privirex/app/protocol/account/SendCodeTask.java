/*
 * Sends a POST to account/m_send_code/ asking for a verification code and wraps the reply in a
 * generic Result. Every request carries verify_way; the area and phone fields are added only when
 * a phone target is supplied.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SendCodeTask extends SimpleHttpTask<String, Void, Result> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String requestUrl = Config.getInstance().getHost() + "account/m_send_code/";

        HttpPost httpPost = new HttpPost(requestUrl);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("verify_way", params[0]));
        // Exactly three params means a phone target; the area code gets a "00" prefix, so "44" is
        // sent as "0044". With one, two, or four or more params, only verify_way is posted.
        if (params.length == 3) {
            postParams.add(new BasicNameValuePair("area", "00" + params[1]));
            postParams.add(new BasicNameValuePair("phone", params[2]));
        }
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        return httpPost;
    }

    @Override
    protected Result onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new Result(response);
    }
}
