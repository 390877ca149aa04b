/*
 * Same login flow as LoginRequest, posting to v1/account/m_login with the id and then the
 * password, whose only role is the signData key. The envelope carries trade access (type 2)
 * instead of write access. The reply is parsed into AccountInfoV3.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.model.AccountInfoV3;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class PhoneLoginRequest extends ApiRequestTask {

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
        String postdata = builder
                .setTradeAccess(id)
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
