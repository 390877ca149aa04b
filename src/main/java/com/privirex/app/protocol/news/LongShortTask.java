/*
 * Requests news/m_long/<id> or news/m_short/<id> with a GET and parses the reply into a
 * StatisticsResponse. The direction and the news id are fixed at construction, so the task
 * parameters are ignored. The lang query value comes from the news source setting at the moment
 * the request is built.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.NewsSource;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class LongShortTask extends ApiRequestTask {
	private boolean isLong;
	private String newsId;

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseStatistics(source, request);
	}

	public LongShortTask(boolean isLong, String newsId) {
		this.isLong = isLong;
		// Trimmed once here; a null id throws NullPointerException before any request is built.
		this.newsId = newsId.trim();
	}

	protected HttpUriRequest buildRequest(String... params) throws Exception {
		if (isLong) {
			return new HttpGet(AppPreferences.getInstance().getMainHost()
					+ "news/m_long/" + newsId + "?lang="
					+ NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
		} else {
			return new HttpGet(AppPreferences.getInstance().getMainHost()
					+ "news/m_short/" + newsId + "?lang="
					+ NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
		}
	}

	protected StatisticsResponse parseStatistics(String source,
			HttpUriRequest request) throws Exception {
		return new StatisticsResponse(source);
	}
}
