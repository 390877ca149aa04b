/*
 * Posts a single form field, the verification code, to account/m_unbind_phone and wraps the reply
 * in a generic Result.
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

public class UnbindPhoneTask extends SimpleHttpTask<String, Void, Result> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String requestUrl = Config.getInstance().getHost() + "account/m_unbind_phone";

        // Only params[0] is read, so extra params are ignored, and a call with no params throws
        // ArrayIndexOutOfBoundsException before any request exists.
        String code = params[0];

        HttpPost httpPost = new HttpPost(requestUrl);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("code", code));
        // Like the other account tasks, the form body is URL-encoded as UTF-8.
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        return httpPost;
    }

    @Override
    protected Result onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new Result(response);
    }
}
