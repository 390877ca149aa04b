/*
 * Submits a withdrawal as a URL-encoded POST form and parses the reply into Result. The form takes
 * the volume, destination address, verification method and, when given, a verification code.
 */
package com.privirex.app.protocol.share;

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

public class WithdrawTask extends SimpleHttpTask<String, Void, Result> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // The target is built from the host in the Config singleton at request time.
        String requestUrl = Config.getInstance().getHost() + "account/m_withdraw";
        HttpPost httpPost = new HttpPost(requestUrl);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // params must hold, in order, volume, address and verify_way; fewer than three throws
        // ArrayIndexOutOfBoundsException.
        postParams.add(new BasicNameValuePair("volume", params[0]));
        postParams.add(new BasicNameValuePair("address", params[1]));
        postParams.add(new BasicNameValuePair("verify_way", params[2]));
        // The code is sent only when exactly four params are passed; a fifth or later param is
        // ignored together with the code.
        if (params.length == 4) {
            postParams.add(new BasicNameValuePair("verify_code", params[3]));
        }
        // Encoding as UTF-8 keeps non-ASCII values intact in the form body; for example, volume
        // 0.5 is sent as volume=0.5.
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        return httpPost;
    }

    @Override
    protected Result onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Result(content);
    }
}
