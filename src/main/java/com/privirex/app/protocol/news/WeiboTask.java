/*
 * Fetches posts with a GET whose since_id is the stored id, or "0" when none is stored. It parses
 * them into a PostList and stores the first post's id for the next call. Saving merges the new
 * reply with the cached one through PostList.mergeTopics, and each file access holds the WeiboTask
 * class lock. clearCache deletes the file and resets the id to "0".
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SimpleCachedHttpTask;
import com.privirex.app.util.NewsSource;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class WeiboTask extends SimpleCachedHttpTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseWeibo(source, request);
	}

	protected HttpUriRequest buildRequest(String... params) throws Exception {
		String lastId = AppPreferences.getInstance().getLastWeiboId();
		if (lastId == null) {
			lastId = "0";
		}
		return new HttpGet(AppPreferences.getInstance().getMainHost()
				+ "news/m_weibo" + "?since_id=" + lastId + "&lang="
				+ NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
	}

	protected PostList parseWeibo(String source, HttpUriRequest request)
			throws Exception {
		PostList postList = new PostList(source);

		// The first id in reply order, from getFirstId; the stored id changes only when one exists
		// and a request object was passed.
		String oldestId = postList.getFirstId();
		if (oldestId != null && request != null) { 
			// only update the stored id when the response has posts
			AppPreferences.getInstance().setLastWeiboId(oldestId);
		}
		return postList;
	}

	@Override
	protected String getCacheKey() {
		return "news.m_weibo";
	}
	

	@Override
	protected void saveToCache(String key, String source) {
		// The old file is read through loadFromCache, which takes the same class lock itself,
		// before the separate locked write.
		String old = loadFromCache(getCacheKey()); // read old source
		if (!AppUtils.isBlank(old)) {
			source = PostList.mergeTopics(source, old);
		} 
		synchronized (WeiboTask.class) {
			AppUtils.writeFile(key, source);
		}
	}

	@Override
	protected String loadFromCache(String key) {
		synchronized (WeiboTask.class) {
			return AppUtils.readFile(key);
		}
	}

	public void clearCache() {
		synchronized (WeiboTask.class) {
			AppUtils.deleteFile2(getCacheKey());
		}
		AppPreferences.getInstance().setLastWeiboId("0");
	}
}
