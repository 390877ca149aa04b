/*
 * Requests one page of the account's asset history and turns the reply body into an Asset, through
 * the request and parse hooks of SimpleHttpTask.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetAssetTask extends SimpleHttpTask<Integer, Void, Asset> {
    @Override
    protected HttpUriRequest onMakeRequest(Integer... params) throws Exception {
        // Needs two params, start id then count. Fewer throws. For example, (20, 10) requests host
        // + account/m_asset/20/10.
        int startId = params[0];
        int num = params[1];

        return new HttpGet(Config.getInstance().getHost() + "account/m_asset/" + startId + "/" + num);
    }

    @Override
    protected Asset onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Asset(content);
    }
}
