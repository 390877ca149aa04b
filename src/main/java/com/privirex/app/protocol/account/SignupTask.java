/*
 * Builds the signup POST for account/m_signup and parses the response into AccountInfo through
 * SimpleHttpTask's two hooks. The four params are posted unchanged, so the password goes into the
 * form as typed, unlike SecuritySignupTask, which runs it through Misc.md5 first.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SignupTask extends SimpleHttpTask<String, Void, AccountInfo> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String requestUrl = Config.getInstance().getHost() + "account/m_signup";

        // Param order is name, email, password, confirmation. The server receives both password
        // fields; the client does not compare them here.
        String name = params[0];
        String email = params[1];
        String password = params[2];
        String password2 = params[3];

        HttpPost httpPost = new HttpPost(requestUrl);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("name", name));
        postParams.add(new BasicNameValuePair("email", email));
        postParams.add(new BasicNameValuePair("password", password));
        postParams.add(new BasicNameValuePair("password2", password2));
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        return httpPost;
    }

    @Override
    protected AccountInfo onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new AccountInfo(response);
    }
}
