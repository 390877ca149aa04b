/*
 * Parses a comment list reply. It keeps the top-level result and builds one Comment per element of
 * data.comments. A missing or empty comments array yields an empty list, while a missing data
 * object throws.
 */
package com.privirex.app.protocol.news;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments {
    public String result;
    private List<Comment> mComments = new ArrayList<Comment>();
    public Comments(String json) throws JSONException {
        JSONObject jsonAll = new JSONObject(json);
        result = jsonAll.getString("result");

        JSONArray jsonData =  jsonAll.getJSONObject("data").optJSONArray("comments");
        if (jsonData != null && jsonData.length() > 0) {
            for (int i=0; i<jsonData.length(); i++) {
                // Each element is read with getString and passed to Comment as text, so an object
                // element arrives in its JSON string form.
                Comment comment = new Comment(jsonData.getString(i));
                mComments.add(comment);
            }
        }

    }

    /**
     * Returns a raw Iterator over the parsed Comment objects, in array order.
     */
    public Iterator iterator() {
        return mComments.iterator();
    }
    
}
