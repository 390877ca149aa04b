/*
 * Parses a JSON array of picture objects into PicItem entries. It exposes them by index or
 * iterator, or as two lists: one of thumbnail strings and one of large-image strings. TweetContent
 * and Retweet build it from their pic field.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicList {
    private List<PicItem> items = new ArrayList<PicItem>();

    public PicList(String jsonStr) throws JSONException {
        // A blank string, or the literal text null with surrounding spaces ignored, gives an empty
        // list instead of a parse error. Any other text must be a JSON array in which every
        // element has both keys, or getString throws JSONException.
        if (!(AppUtils.isBlank(jsonStr) || jsonStr.trim().equals("null"))) {
            JSONArray picJsonArr = new JSONArray(jsonStr);
            for (int i = 0; i < picJsonArr.length(); i++) {
                JSONObject picJsonObj = picJsonArr.getJSONObject(i);

                PicItem item = new PicItem();
                item.thumbnailPic = picJsonObj.getString("thumbnail_pic");
                item.bigPic = picJsonObj.getString("big_pic");

                items.add(item);
            }
        }
    }

    public Iterator iterator() {
        return items.iterator();
    }

    public int size() {
        return items.size();
    }

    public PicItem get(int index) {
        return items.get(index);
    }

    /**
     * Both lists follow item order, so index i in the thumbnail list and in the large-image list
     * refers to the same picture.
     */
    public ArrayList<String> getThumbnails() {
        ArrayList<String> thumbnails = new ArrayList<String>();
        for (PicItem item : items) {
            thumbnails.add(item.thumbnailPic);
        }

        return thumbnails;
    }

    public ArrayList<String> getBigPics() {
        ArrayList<String> bigs = new ArrayList<String>();
        for (PicItem item : items) {
            bigs.add(item.bigPic);
        }

        return bigs;
    }
}
