/*
 * Parses a news page reply into its counts, oldest id, headline id, hot and share id lists, and a
 * list of Brief items. It also merges a newer page's JSON into older cached JSON. The constructor
 * reads data.sum, oldest_id, top, hot, share and news in that order. Every key except top is
 * required, so any other missing key throws. concatBriefs and removeBriefsBefore work on raw JSON
 * so the merged text can be cached and later parsed again by this constructor.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Briefs {
    public int long_count;
    public int short_count;
    public int oldest_id;
    /**
     * Final, and "" when the reply has no top id.
     */
    public final String top;

    /**
     * Kept in server order; getLastBriefId reads index 0.
     */
    private List<Brief> mBriefs = new ArrayList<Brief>();
    private List<String> mHot   = new ArrayList<String>();
    private List<String> mShare = new ArrayList<String>();

    public Briefs(String json) throws JSONException, ParseException {
        // data部分.
        JSONObject jsonData = new JSONObject(json).getJSONObject("data");

        JSONObject jsonSum = jsonData.getJSONObject("sum");

        // 消息总数
        long_count = jsonSum.getInt("long_count");
        short_count = jsonSum.getInt("short_count");

        // 最老的消息id
        oldest_id = jsonData.getInt("oldest_id");

        // 头条id
        top = jsonData.optString("top", "");

        // 精选
        JSONArray jsonHot = jsonData.getJSONArray("hot");
        for (int i=0; i<jsonHot.length(); i++)
            mHot.add(jsonHot.getString(i));

        // 本页频繁分享
        JSONArray jsonShare = jsonData.getJSONArray("share");
        for (int i=0; i<jsonShare.length(); i++)
            mShare.add(jsonShare.getString(i));

        // 消息列表
        JSONArray jsonNewsList = jsonData.getJSONArray("news");
        for (int i = 0; i < jsonNewsList.length(); i++)
            mBriefs.add(convertJsonOneNewsToBrief(jsonNewsList.getJSONObject(i)));
    }
    
    /**
     * 精选
     */
    public final List<String> getHot() {
        return mHot;
    }

    /**
     * 本页频繁分享
     */
    public final List<String> getShare() {
        return mShare;
    }
    
    private Brief convertJsonOneNewsToBrief(JSONObject jsonOneNews) throws JSONException, ParseException {
        Brief brief             = new Brief();
        brief.id                = jsonOneNews.getString("id");
        brief.title             = jsonOneNews.getString("title");
        // An unparseable date throws ParseException, which fails the whole constructor.
        brief.publish_time      = Misc.privirexStringToDate(jsonOneNews.getString("publish_time"));
        brief.long_count        = jsonOneNews.getInt("long_count");
        brief.short_count       = jsonOneNews.getInt("short_count");
        brief.comment_count     = jsonOneNews.getInt("comment_count");
        brief.source_link_title = jsonOneNews.optString("source_link_title", "");
        brief.source_source_link_title = jsonOneNews.optString("source_source_link_title", "");
        brief.image             = jsonOneNews.optString("image", "");

        return brief;
    }

    /**
     * Returns the id of the first brief, or null when the news array was empty. GetBriefTask saves
     * this id as the next before_id.
     */
    public String getLastBriefId() {
        return mBriefs.size() <= 0 ? null : mBriefs.get(0).id;
    }

    public int size() {
        return mBriefs.size();
    }

    public Brief get(int position) {
        return mBriefs.get(position);
    }

    /**
     * Returns the newContent JSON with its data.news replaced by the new list combined, through
     * Misc.concatJSONArrays, with the old list filtered by the new page's oldest_id. Every other
     * field comes from newContent. If either text cannot be parsed, the exception is printed and
     * null is returned.
     */
    public static String concatBriefs(String newContent, String oldContent) {
        String s = null;
        try {
            // newContent
            JSONObject newNews = new JSONObject(newContent);
            JSONArray newNewsList = newNews.getJSONObject("data").getJSONArray("news");

            // oldContent
            JSONObject oldNews = new JSONObject(oldContent);
            JSONArray oldNewsList = oldNews.getJSONObject("data").getJSONArray("news");

            // remove old briefs
            oldNewsList = removeBriefsBefore(oldNewsList, newNews.getJSONObject("data").getInt("oldest_id"));

            // concat
            JSONArray allNewsList = Misc.concatJSONArrays(newNewsList, oldNewsList);
            newNews.getJSONObject("data").put("news", allNewsList);

            s = newNews.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }

    /**
     * Keeps entries whose integer id is at least oldestId. For example, ids [28,26,24] with
     * oldestId 25 become [28,26]. An empty array, detected by its "[]" text, is returned as is. If
     * an entry lacks an integer id, the exception is printed and the unfiltered array is returned,
     * because newsList is reassigned only after the loop finishes.
     */
    private static JSONArray removeBriefsBefore(JSONArray newsList, int oldestId) {
        try {
            if (!newsList.toString().equals("[]")) {
                JSONArray result = new JSONArray();

                for (int i = 0; i < newsList.length(); i++) {
                    Object item = newsList.get(i);
                    int  id = newsList.getJSONObject(i).getInt("id");
                    if (id >= oldestId)
                        result.put(item);
                }

                newsList = result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newsList;
    }
}
