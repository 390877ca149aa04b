/*
 * Parses a topic list reply in server order and offers size, get, and the first topic's id, which
 * GetWeiboTask stores as its since_id cursor. The static concatWeibos merges a new reply in front
 * of cached content. Before merging, removeWeibosBefore drops cached topics whose id is below the
 * new reply's oldest_id.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
{
	"result": "success",
	"data": {
	    "topics": [
	        {
	            "id": "213303",
	            "content": { ... },
	            "publish_time": "2016/06/22 17:07:02",
	            "type": 1,
	            "name": "...",
	            "avatar_url": "...",
	            "url": "...",
	            "avatar_small_url": "..."
	        }
	    ],
	    "oldest_id": "213303"
	}
}
 */

public class WeiboTopics
{
	public WeiboTopics(String json) throws JSONException
	{
		JSONObject jsonAll = new JSONObject(json);
		result = jsonAll.getString("result");
		JSONObject jsonData = jsonAll.getJSONObject("data");
		JSONArray jsonTopics = jsonData.getJSONArray("topics");
		for (int i = 0; i < jsonTopics.length(); i++) {
			// Each array element is handed to WeiboTopic as text, so one bad entry makes the whole
			// list throw.
			mTopics.add(new WeiboTopic(jsonTopics.getString(i)));
		}
	}
	
	public boolean isSuccess()
	{
		return !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("success");
	}
	
	public int size()
	{
		return mTopics.size();
	}
	
	public WeiboTopic get(int i)
	{
		return mTopics.get(i);
	}
	
	public String getLastTopicId()
	{
		// Returns the first entry's id, the newest one in server order, or null when the list is
		// empty.
		return mTopics.size() <= 0 ? null : mTopics.get(0).id;
	}
	
	public static String concatWeibos(String newContent, String oldContent)
	{
		String s;
		try
		{
			// Any failure here, including a new reply with no oldest_id, is caught, and the method
			// then returns null.
			JSONArray newWeiboList = new JSONObject(newContent).getJSONObject("data").getJSONArray("topics");
			JSONObject oldWeibos = new JSONObject(oldContent);
			JSONArray oldWeiboList = removeWeibosBefore(
								oldWeibos.getJSONObject("data").getJSONArray("topics"), 
								new JSONObject(newContent).getJSONObject("data").getInt("oldest_id")
								);
			JSONArray allWeiboList = Misc.concatJSONArrays(newWeiboList, oldWeiboList);
			// The merged array replaces topics inside the old document, so the old document's
			// other fields are kept. Example: new topics 213310 and 213305 with oldest_id 213305,
			// and cached 213306 and 213302, give 213310, 213305, 213306.
			oldWeibos.getJSONObject("data").put("topics", allWeiboList);
			s = oldWeibos.toString();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			s = null;
		}
		return s;
	}
	
	private static JSONArray removeWeibosBefore(JSONArray weiboList, int oldestId)
	{
		try
		{
			// An empty array is returned unchanged; a failure while filtering is logged, and the
			// unfiltered list is returned.
			if (!weiboList.toString().equals("[]"))
			{
				JSONArray result = new JSONArray();
				for (int i = 0; i < weiboList.length(); i++)
				{
					Object item = weiboList.get(i);
					int id = weiboList.getJSONObject(i).getInt("id");
					// Keeps ids equal to or above oldestId, so a topic whose id equals oldest_id
					// survives the cut.
					if (id >= oldestId)
						result.put(item);
				}
				weiboList = result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return weiboList;
	}
	
	private List<WeiboTopic> mTopics = new ArrayList<WeiboTopic>();
	private String result;
}
