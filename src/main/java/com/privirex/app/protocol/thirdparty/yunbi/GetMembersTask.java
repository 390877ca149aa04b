/*
 * Fetches the signed-in member's profile and balances. The caller map is empty, so the private GET
 * carries only access_key, tonce and the signature. The reply becomes a Member.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class GetMembersTask extends YunbiHttpTask<Void, Void, Member> {

    @Override
    protected HttpUriRequest onMakeRequest(final Void... params) throws Exception {
        return Authentication.makePrivateApiRequestGet("/api/v2/members/me.json", new HashMap<String, String>());
    }

    @Override
    protected Member onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Member(content);
    }


}
