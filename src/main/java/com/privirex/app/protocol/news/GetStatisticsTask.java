/*
 * Fetches news statistics in the configured news language and parses them into a StatisticsList.
 * The first parameter picks the endpoint: blank means the latest statistics, otherwise the
 * statistics before that brief id.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetStatisticsTask extends SimpleHttpTask<String, Void, StatisticsList> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {

        // params[0] must be non-null. Trimming makes whitespace-only input fall into the blank
        // case.
        String lastBriefId = params[0].trim();
        
       
        // For example, " " trims to "" and requests news/m_statistics?lang=…, while "120" requests
        // news/m_statistics_before?before_id=120&lang=….
        return Misc.isEmptyOrNull(lastBriefId) ?
                new HttpGet(Config.getInstance().getHost() + "news/m_statistics" + "?lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource())):
                new HttpGet(Config.getInstance().getHost() + "news/m_statistics_before" + "?before_id=" + lastBriefId + "&lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource()));
    }

    @Override
    protected StatisticsList onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new StatisticsList(content);
    }
}
