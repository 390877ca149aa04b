/*
 * Logs in by posting a signed JSON envelope to v1/account/m_login and parsing the reply into
 * AccountInfoV3. The parameters are the account id and then the password. The password is not
 * placed in the envelope; it is only the key passed to signData, which signs the auth and data
 * sections together.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.model.AccountInfoV3;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class LoginRequest extends ApiRequestTask {

    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        return buildRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
        return parseResult(response, request);
    }

    protected HttpUriRequest buildRequest(String... params) throws Exception {
        String location = AppPreferences.getInstance().getMainHost();
        location += "v1/account/m_login";

        String id = params[0];
        String pass = params[1];

        // build the post data.
        RequestBuilder builder = new RequestBuilder();
        // Write access (type 1) with a fresh nonce and msgId 0. PhoneLoginRequest hits the same
        // path with trade access instead.
        String postdata = builder
                .setWriteAccess(id)
                .setMsgId(0)
                .signData(pass);

        HttpPost httpPost = new HttpPost(location);
        httpPost.setEntity(new StringEntity(postdata,"UTF-8"));
        return httpPost;
    }

    protected AccountInfoV3 parseResult(String response, HttpUriRequest request) throws Exception{
        return new AccountInfoV3(response);
    }
}
