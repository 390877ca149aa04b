/*
 * Turns a JSON array of picture objects into an ordered list of WeiboPic. The list can be read by
 * index, through a raw iterator, or as new lists of thumbnail or large-image strings in the same
 * order.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
[
    {
        "thumbnail_pic": "...",
        "big_pic": "..."
    },
    {
        "thumbnail_pic": "...",
        "big_pic": "..."
    }
]
*/

public class WeiboPics
{
	public WeiboPics(String json) throws JSONException
	{
		// Empty, null or literal "null" input leaves the list empty instead of failing, so size()
		// returns 0.
		if (Misc.isEmptyOrNull(json) || json.trim().equals("null"))
			return;
		JSONArray jsonPics = new JSONArray(json);
		for (int i = 0; i < jsonPics.length(); i++)
		{
			JSONObject jsonPic = jsonPics.getJSONObject(i);
			WeiboPic pic = new WeiboPic();
			// Both keys are required in every entry; if one is missing, JSONException aborts the
			// whole list.
			pic.thumbnail_pic = jsonPic.getString("thumbnail_pic");
			pic.big_pic = jsonPic.getString("big_pic");
			mPics.add(pic);
		}
	}
	
	/**
	 * A raw iterator over the internal list, so callers must cast each element to WeiboPic.
	 */
	public Iterator iterator()
	{
		return mPics.iterator();
	}
	
	public int size()
	{
		return mPics.size();
	}
	
	public WeiboPic get(int position)
	{
		return mPics.get(position);
	}
	
	public ArrayList<String> getThumbnailPictureList()
	{
		// Each call builds a new list in which index i matches get(i).
		ArrayList<String> result = new ArrayList<String>();
		for (Iterator iterator = mPics.iterator(); iterator.hasNext();)
			result.add(((WeiboPic)iterator.next()).thumbnail_pic);
		return result;
	}
	
	public ArrayList<String> getBigPictureList()
	{
		ArrayList<String> result = new ArrayList<String>();
		for (Iterator iterator = mPics.iterator(); iterator.hasNext();)
			result.add(((WeiboPic)iterator.next()).big_pic);
		return result;
	}
	
	private List<WeiboPic> mPics = new ArrayList<WeiboPic>();
}
