/*
 * Parses a feed response shaped as result plus data.topics into Post objects, and offers a static
 * merge of two such responses. isSuccess checks the result field, and getFirstId gives the first
 * topic's id, or null when the list is empty. mergeTopics combines an older and a newer response
 * text.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostList {
    private String result;
    private List<Post> posts = new ArrayList<Post>();

    public PostList(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        result = jsonObj.getString("result");

        JSONObject dataObj = jsonObj.getJSONObject("data");
        JSONArray topicsArr = dataObj.getJSONArray("topics");

        for (int i = 0; i < topicsArr.length(); i++) {
            // Each topic element is fetched as a string and reparsed by Post, so one bad topic
            // aborts the whole list.
            Post post = new Post(topicsArr.getString(i));
            posts.add(post);
        }
    }

    public boolean isSuccess() {
        // The check ignores case and surrounding spaces, so " Success " counts, while a blank
        // result never does.
        return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("success");
    }

    public int getCount() {
        return posts.size();
    }

    public Post getPost(int index) {
        return posts.get(index);
    }

    public String getFirstId() {
        if (posts.size() <= 0) {
            return null;
        } else {
            return posts.get(0).id;
        }
    }

    public static String mergeTopics(String oldJson, String newJson) {
        try {
            JSONObject oldJsonObj = new JSONObject(oldJson);
            JSONArray oldTopicsArr = oldJsonObj.getJSONObject("data").getJSONArray("topics");

            JSONObject newJsonObj = new JSONObject(newJson);
            JSONArray newTopicsArr = newJsonObj.getJSONObject("data").getJSONArray("topics");

            // oldest_id comes from the old response. For example, with oldest_id 100, new topics
            // with ids 99 and 105 reduce to just 105 before the two arrays are concatenated.
            int oldestId = new JSONObject(oldJson).getJSONObject("data").getInt("oldest_id");
            newTopicsArr = filterByOldestId(newTopicsArr, oldestId);

            JSONArray mergedArray = AppUtils.concatJsonArrays(new JSONArray[]{oldTopicsArr, newTopicsArr});
            // The merged array replaces topics inside the new response, so result and the other
            // data fields come from newJson. Any failure prints the trace and returns null.
            newJsonObj.getJSONObject("data").put("topics", mergedArray);

            return newJsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONArray filterByOldestId(JSONArray topicsArr, int oldestId) {
        try {
            // An empty array is returned as is. If an error occurs partway through the loop, the
            // original unfiltered array is returned, because topicsArr is reassigned only after
            // the loop completes.
            if (!topicsArr.toString().equals("[]")) {
                JSONArray newTopicsArr = new JSONArray();

                for (int i = 0; i < topicsArr.length(); i++) {
                    Object topicJson = topicsArr.get(i);
                    JSONObject topicJsonObj = topicsArr.getJSONObject(i);
                    int topicId = topicJsonObj.getInt("id");
                    // Ids equal to oldestId are kept.
                    if (topicId >= oldestId) {
                        newTopicsArr.put(topicJson);
                    }
                }

                topicsArr = newTopicsArr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topicsArr;
    }
}
