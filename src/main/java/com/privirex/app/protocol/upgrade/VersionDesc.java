/*
 * Holds one version's number and its description text, read from a JSON object whose "info" array
 * of HTML strings is turned into plain text lines.
 */
package com.privirex.app.protocol.upgrade;

import com.privirex.app.util.Misc;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 版本 */
public class VersionDesc implements Serializable {
	/** 版本的描述信息 */
	public String info = "";
	/** 版本号 */
	public String ver;
	
	public VersionDesc(String result) throws JSONException {
		// For a null or empty result nothing is parsed, so ver stays null and info stays empty.
		if(!Misc.isEmptyOrNull(result)) {
			JSONObject jo = new JSONObject(result);
			this.ver = jo.getString("ver");
			JSONArray ja = jo.getJSONArray("info");
			// Tags are removed from each entry and a CRLF is added after it, so entries "<b>a</b>"
			// and "b" give "a\r\nb\r\n".
			for (int i = 0; i < ja.length(); ++i) {
				String htmInfo = ja.getString(i);
				String txtInfo = Misc.removeHtmlTags(htmInfo);
				this.info = this.info + txtInfo + "\r\n";
			}
		}
	}
	
}
