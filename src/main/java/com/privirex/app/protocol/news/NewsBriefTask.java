/*
 * Fetches the news brief with a GET whose before_id is the stored brief id, or "0" when none is
 * stored. It parses the reply into a NewsBrief and stores that brief's first news id for the next
 * request. Saving merges each new reply into the cached file through NewsBrief.mergeNews, and
 * every file access holds the NewsBriefTask class lock. clearCache deletes the file and resets the
 * stored id to "0".
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SimpleCachedHttpTask;
import com.privirex.app.util.NewsSource;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class NewsBriefTask extends SimpleCachedHttpTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}
	
	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseBrief(source, request);
	}
	
	protected HttpUriRequest buildRequest(String ... params) throws Exception {
		String lastId = AppPreferences.getInstance().getLastBriefId();
		if (lastId == null) {
			lastId = "0";
		}
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "news/m_brief" + 
				"?before_id=" + lastId +
				"&lang=" + NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
	}
	
	protected NewsBrief parseBrief(String source, HttpUriRequest request) throws Exception {
		NewsBrief brief = new NewsBrief(source);
		
		String oldestId = brief.getFirstNewsId();
		if (oldestId != null && request != null) { // only update the stored id when the response has news
			AppPreferences.getInstance().setLastBriefId(oldestId);
		}
		return brief;
	}

	@Override
	protected String getCacheKey() {
		// The same name is used for the pre-merge read in saveToCache and for the delete in
		// clearCache.
		return "news.m_brief";
	}

	@Override
	protected void saveToCache(String key, String source) {
		// The old cache is read before taking the lock, since loadFromCache takes the same class lock
		// itself.
		String old = loadFromCache(getCacheKey()); // read old source
		// A blank old cache means the reply is written exactly as received.
		if (!AppUtils.isBlank(old)) {
			source = NewsBrief.mergeNews(source, old);
		} 
		synchronized (NewsBriefTask.class) {
			AppUtils.writeFile(key, source);
		}
	}

	@Override
	protected String loadFromCache(String key) {
		synchronized (NewsBriefTask.class) {
			return AppUtils.readFile(key);
		}
	}

	public void clearCache() {
		synchronized (NewsBriefTask.class) {
			AppUtils.deleteFile2(getCacheKey());
		}
		// Reset outside the lock; after this the next request sends before_id=0.
		AppPreferences.getInstance().setLastBriefId("0");
	}
}
