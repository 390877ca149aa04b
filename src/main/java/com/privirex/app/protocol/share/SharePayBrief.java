/*
 * Parses one share-pay record from JSON into public fields, plus the current user's standing when
 * a "me" object is present. getRank returns the user's rank, or a localized "absent" string when
 * the record carries no standing.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePayBrief {
	public String id, newsId, rule, title;
	public Date endTime;
	public double bonus;
	public int uv, status, shareUserCount;

	public boolean hasMe;
	public String rank;
	public int count;
	public double myBonus, expectBonus;

	public SharePayBrief( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );

		id = obj.getString( "id" );
		newsId = obj.getString( "news_id" );
		rule = obj.getString( "rule" );
		endTime = FormatHelper.parseChinaDateTime( obj.getString( "end_time" ) );
		title = obj.getString( "title" );
		bonus = obj.getDouble( "bonus" );
		uv = obj.getInt( "uv" );
		status = obj.getInt( "status" );
		shareUserCount = obj.getInt( "share_user_count" );

		// A missing "me" leaves hasMe false and rank, count and both bonuses at their defaults
		// (null, 0, 0.0). A "me" object that is present must carry all four keys, or a
		// JSONException aborts the whole parse.
		JSONObject meObj = obj.optJSONObject( "me" );
		if( meObj == null ) {
			hasMe = false;
		} else {
			hasMe = true;
			rank = meObj.getString( "rank" );
			count = meObj.getInt( "count" );
			myBonus = meObj.getDouble( "bonus" );
			expectBonus = meObj.getDouble( "expect" );
		}
	}

	public String getRank() { return hasMe? rank : AppUtils.getAppString( R.string.share_absent ); }
}
