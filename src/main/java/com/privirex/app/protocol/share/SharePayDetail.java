/*
 * Parses a share-pay detail response whose fields sit under "data", including share texts, the
 * user's "me" standing and the "top" ranking list. Ranking entries are kept privately and read by
 * index through getEntryCount and getEntry. getShareUrl, getBonus and getStatusColor each branch
 * on status. getShareUrl also reads the main host and user id from AppPreferences.
 */
package com.privirex.app.protocol.share;

import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePayDetail {
	public String id, newsId, rule, title;
	public String shareDomain = "http://api.ticker-helper.example", shareTitle = "", shareContent = "";
	public Date endTime;
	public double bonus;
	public int uv, status;

	public boolean hasMe;
	public String rank;
	public int count;
	public double myBonus, expectBonus;

	private List< ShareRankEntry > rankEntries = new ArrayList< ShareRankEntry >();

	public SharePayDetail( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		JSONObject dataObj = obj.getJSONObject( "data" );

		id = dataObj.getString( "id" );
		newsId = dataObj.getString( "news_id" );
		rule = dataObj.getString( "rule" );
		endTime = FormatHelper.parseChinaDateTime( dataObj.getString( "end_time" ) );
		title = dataObj.getString( "title" );
		bonus = dataObj.getDouble( "bonus" );
		uv = dataObj.getInt( "uv" );
		status = dataObj.getInt( "status" );

		// share_domain is required and replaces the field's initial value; title and content fall
		// back to the same fixed text when the server omits them.
		shareDomain = dataObj.getString( "share_domain" );
		shareTitle = dataObj.optString( "share_title", "用\"行情助手\"APP，免费赚取比特币" );
		shareContent = dataObj.optString( "share_content", "用\"行情助手\"APP，免费赚取比特币" );

		JSONObject meObj = dataObj.optJSONObject( "me" );
		if( meObj == null ) {
			hasMe = false;
		} else {
			hasMe = true;
			rank = meObj.getString( "rank" );
			count = meObj.getInt( "count" );
			myBonus = meObj.getDouble( "bonus" );
			expectBonus = meObj.getDouble( "expect" );
		}

		// Entries keep the order of the "top" array, so getEntry(0) is its first element; an empty
		// array leaves the list empty and getEntryCount at 0.
		JSONArray topObj = dataObj.getJSONArray( "top" );
		for( int i = 0; i < topObj.length(); ++i ) {
			JSONObject rankObj = topObj.getJSONObject( i );
			rankEntries.add(
					new ShareRankEntry( rankObj.getString( "id" ), rankObj.getString( "name" ),
										rankObj.getInt( "count" ), rankObj.getDouble( "bonus" ) ) );
		}

	}

	public String getRank() { return hasMe? rank : AppUtils.getAppString( R.string.share_absent ); }

	public int getStatusColor( Context context ) {
		// Status 1 picks the hot background attribute and every other status the disabled one; the
		// value returned is whatever AppUtils resolves for that theme attribute in this context.
		if( status == 1 ) return (AppUtils.resolveAttributeResourceId( context, R.attr.solid_bg_hot ));
		else return (AppUtils.resolveAttributeResourceId( context, R.attr.solid_bg_disable ));
	}

	public int getEntryCount() { return rankEntries.size(); }

	public ShareRankEntry getEntry( int pos ) { return rankEntries.get( pos ); }

	/**
	 * With host "h" and user id "7", status 2 and id "42" give "h/news/share_pay_show/42/7", while
	 * any other status with newsId "9" gives "h/news/topic/9?bkuserid=7". A blank user id drops
	 * the inviter part in both forms.
	 */
	public String getShareUrl() {
		// A blank shareDomain falls back to the main host; the last-character check then appends
		// "/" only when the host does not already end with one.
		String host = AppUtils.isBlank( shareDomain )? AppPreferences.getInstance().getMainHost()
							: shareDomain.trim();
		if( !(host.substring( host.length() - 1 ).equals( "/" )) ) host = host + "/";
		String inviter = AppPreferences.getInstance().getUserId();

		// status 2 links to the payout page, otherwise to the news topic
		if( status == 2 )
			return (host + "news/share_pay_show/" + id.trim() + (AppUtils.isBlank( inviter )? "" : "/" + inviter));
		else
			return (host + "news/topic/" + newsId.trim() + (AppUtils.isBlank( inviter )? "" : "?bkuserid=" + inviter));
	}

	/**
	 * Status 2 reports the user's actual bonus and other statuses the expected one; both are 0.0
	 * when no "me" object was sent.
	 */
	public double getBonus() { return status == 2? myBonus : expectBonus; }
}
