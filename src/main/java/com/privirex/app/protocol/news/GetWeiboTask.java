/*
 * Fetches weibo topics newer than the last stored id, parses them into WeiboTopics, and keeps a
 * file cache in which each new response is merged in front of the topics already cached.
 * onMakeRequest reads the id cursor from Config, and onParseResponse moves it to the first topic's
 * id. saveToCache and loadFromCache lock on the class, so every instance goes through one lock for
 * file access. clearCache deletes the file and resets the cursor to "0", so the next request
 * starts from the beginning.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SimpleCachedHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetWeiboTask extends SimpleCachedHttpTask<String, Void, WeiboTopics>
{
	// override functions in SimpleCachedHttpTask
	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception
	{
		String lastWeiboId = Config.getInstance().getLastWeiboId();
		// A missing cursor is sent as "0", the same value clearCache stores.
		if (lastWeiboId == null)
			lastWeiboId = "0";
		return new HttpGet(Config.getInstance().getHost() + "news/m_weibo?since_id=" + lastWeiboId 
				+ "&lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource()));
	}
	@Override
	protected WeiboTopics onParseResponse(String content, HttpUriRequest request)
			throws Exception {
		WeiboTopics ret = new WeiboTopics(content);
		String lastTopicId = ret.getLastTopicId();
		// The cursor is not moved when request is null or when the reply has no topics.
		if (lastTopicId != null && request != null)
			Config.getInstance().saveLastWeiboId(lastTopicId);
		return ret;
	}
	@Override
	protected String getCacheKey() {
		return "news.m_weibo";
	}
	// also responsible for deleting messages out-of-date
	@Override
	protected void saveToCache(String cacheKey, String content)
	{
		// loadFromCache takes the class lock itself, so this read and the write below are two
		// separate locked steps.
		String oldContent = loadFromCache(getCacheKey());
		// If nothing is cached, the response is written as it is; otherwise new topics go first
		// and cached topics below the response's oldest_id are dropped.
		if (!Misc.isEmptyOrNull(oldContent))
			content = WeiboTopics.concatWeibos(content, oldContent);
		synchronized (GetWeiboTask.class) {
			Misc.writeStringAsFile(cacheKey, content);
		}
	}
	@Override
	protected String loadFromCache(String cacheKey) {
		synchronized (GetWeiboTask.class) {
			return Misc.readFileAsString(cacheKey);
		}
	}
	
	
	// Functions to clear weibo cache
	public void clearCache()
	{
		synchronized (GetWeiboTask.class) {
			Misc.deleteFile(this.getCacheKey());
		}
		Config.getInstance().saveLastWeiboId("0");
	}
}
