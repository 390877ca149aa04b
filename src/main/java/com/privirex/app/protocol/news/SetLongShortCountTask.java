/*
 * Sends one long or short vote for a topic as a GET to news/m_long/<id> or news/m_short/<id> with
 * the news-source language, and parses the reply into LongShortCount. The vote kind and topic id
 * are fixed in the constructor, and the execute params are not used.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SetLongShortCountTask extends SimpleHttpTask<String, Void, LongShortCount>
{	
	public SetLongShortCountTask(boolean isLongCount, String topicId)
	{
		mIsLong = isLongCount;
		// trim requires a non-null topicId, so a null id fails in the constructor with
		// NullPointerException.
		mTopicId = topicId.trim();
	}
	
	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception
	{
		return mIsLong ? new HttpGet(Config.getInstance().getHost() + "news/m_long/" + mTopicId 
				+ "?lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource()))
				: new HttpGet(Config.getInstance().getHost() + "news/m_short/" + mTopicId 
				+ "?lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource()));
	}

	@Override
	protected LongShortCount onParseResponse(String content, HttpUriRequest request) throws Exception {
		return new LongShortCount(content);
	}
	
	private boolean mIsLong;
	private String mTopicId;
}
