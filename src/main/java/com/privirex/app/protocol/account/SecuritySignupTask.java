/*
 * Builds the signup POST for the account/m_signup_v2 endpoint and turns the response body into an
 * AccountInfo, supplying the request and parsing hooks of SimpleHttpTask. Unlike SignupTask, both
 * password fields are run through Misc.md5 before being form-encoded.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SecuritySignupTask extends SimpleHttpTask<String, Void, AccountInfo> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String requestUrl = Config.getInstance().getHost() + "account/m_signup_v2";

        // Expects at least four params in the order name, email, password, confirmation; with
        // fewer, an ArrayIndexOutOfBoundsException is thrown while the request is being built.
        String name = params[0];
        String email = params[1];
        String password = Misc.md5(params[2]);
        String password2 = Misc.md5(params[3]);

        HttpPost httpPost = new HttpPost(requestUrl);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("name", name));
        postParams.add(new BasicNameValuePair("email", email));
        postParams.add(new BasicNameValuePair("password", password));
        postParams.add(new BasicNameValuePair("password2", password2));
        // Both hashed values, plus name and email, go into one UTF-8 URL-encoded form body.
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        return httpPost;
    }

    @Override
    protected AccountInfo onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new AccountInfo(response);
    }
}
