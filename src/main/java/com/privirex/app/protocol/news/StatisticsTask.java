/*
 * Requests per-item statistics with a GET and parses them into a NewsStatisticsList. The first
 * parameter decides between the latest-news endpoint and the before_id endpoint.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.NewsSource;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class StatisticsTask extends ApiRequestTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseStatistics(source, request);
	}

	/**
	 * @param params
	 *            0: before_id value; if blank, statistics for the latest
	 *            news are requested
	 */
	protected HttpUriRequest buildRequest(String... params) throws Exception {
		// Trimmed first, so a whitespace-only argument counts as blank, while a null one throws
		// NullPointerException. A non-blank value goes into before_id exactly as given.
		String commaNewsIds = params[0].trim();
		if (AppUtils.isBlank(commaNewsIds)) {
			return new HttpGet(AppPreferences.getInstance().getMainHost()
					+ "news/m_statistics" + "?lang="
					+ NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
		} else {
			return new HttpGet(AppPreferences.getInstance().getMainHost()
					+ "news/m_statistics_before" + "?before_id=" + commaNewsIds + "&lang="
					+ NewsSource.toLanguageParameter(AppPreferences.getInstance().getNewsSource()));
		}
	}

	protected NewsStatisticsList parseStatistics(String source, HttpUriRequest request)
			throws Exception {
		return new NewsStatisticsList(source);
	}
}
