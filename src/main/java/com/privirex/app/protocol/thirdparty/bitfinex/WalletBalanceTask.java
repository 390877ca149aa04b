/*
 * Requests "/account_infos" with an empty signed JSON body and parses the response text into an
 * AccountInfo.
 */
package com.privirex.app.protocol.thirdparty.bitfinex;

import com.privirex.app.protocol.thirdparty.btcchina.AccountInfo;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class WalletBalanceTask extends SimpleHttpTask<Void, Void, AccountInfo> {

    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        // The anonymous JSONObject starts empty; makePrivateApiRequestPost fills in the request
        // and nonce fields.
        return Authentication.makePrivateApiRequestPost("/account_infos", new JSONObject() {
        });
    }

    @Override
    protected AccountInfo onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new AccountInfo(content);
    }

}
