/*
 * Reports the locally held wordbook's category versions to the update endpoint and parses the
 * reply into a WordbookResult. onMakeRequest builds the POST body from UserManager's current
 * Wordbook, and onParseResponse converts the response body; both are hooks of ApiRequestTask.
 */
package com.privirex.app.protocol.wordbook;

import android.support.annotation.NonNull;

import com.privirex.app.UserManager;
import com.privirex.app.util.ApiRequestTask;
import com.google.gson.Gson;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class WordbookUpdateTask extends ApiRequestTask<Void, Void, WordbookResult> {
    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        // The path has no leading slash, so the host string must end with "/" for the URL to join
        // correctly.
        String url = UserManager.getInstance().getMainHost() + "v1/wordbook/m_update";
        HttpPost request = new HttpPost(url);
        String postContent = makePostContent();
        request.setEntity(new StringEntity(postContent, "UTF-8"));
        return request;
    }

    @NonNull
    private String makePostContent() {
        String postContent;
        Wordbook wordbook = UserManager.getInstance().getWordbook();
        // With no wordbook yet, the body is "{}" and no versions are reported. Otherwise
        // categories {tx:"3", kyc:"1"} produce {"ver":{"tx":"3","kyc":"1"}}, with entry order
        // following the HashMap.
        if(wordbook == null) {
            postContent = "{}";
        } else {
            Map<String, String> categories = wordbook.getCategoryVersionList();
            Gson gson = new Gson();
            postContent = "{\"ver\":" + gson.toJson(categories) + "}";
        }
        return postContent;
    }

    @Override
    protected WordbookResult onParseResponse(String responseBody, HttpUriRequest request) throws Exception {
        return new WordbookResult(responseBody);
    }
}
