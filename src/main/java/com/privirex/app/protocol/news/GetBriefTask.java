/*
 * Fetches the page of news briefs before the saved last brief id, in the configured news language,
 * and parses it into Briefs. Through SimpleCachedHttpTask the reply is cached under a fixed key.
 * saveToCache merges each new reply into the cached JSON instead of replacing it. Cache file
 * reads, writes and deletes each lock on the class object, so they run one at a time across task
 * instances.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;
import com.privirex.app.util.NewsSource;
import com.privirex.app.util.SimpleCachedHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetBriefTask extends SimpleCachedHttpTask<String, Void, Briefs> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String lastBriefId = Config.getInstance().getLastBriefId();
        // With no saved id, the request sends before_id=0.
        if (lastBriefId == null)
            lastBriefId = "0";
        
        return new HttpGet(Config.getInstance().getHost() + "news/m_brief?before_id=" + lastBriefId + "&lang=" + NewsSource.toLanguageParameter(Config.getInstance().getNewsSource()));
    }

    @Override
    protected Briefs onParseResponse(String content, HttpUriRequest request) throws Exception {
        Briefs ret = new Briefs(content);

        String lastBriefId = ret.getLastBriefId();
        // The id is saved only when the page contained briefs, so an empty page keeps the previous
        // before_id.
        if (lastBriefId != null && request != null) {
            // we did a remote request and it succeed, we can save lastBriefId for next briefs request
            Config.getInstance().saveLastBriefId(lastBriefId);
        }

        return ret;
    }

    @Override
    protected String getCacheKey() {
        return "news.m_brief";
    }

    @Override
    protected void saveToCache(String cacheKey, String content) {
        // load old cache content and merge the new briefs into it
        String oldContent = loadFromCache(getCacheKey());
        if (!Misc.isEmptyOrNull(oldContent))
            content = Briefs.concatBriefs(content, oldContent);

        synchronized (GetBriefTask.class) {
            Misc.writeStringAsFile(cacheKey, content);
        }
    }

    @Override
    protected String loadFromCache(String cacheKey) {
        synchronized (GetBriefTask.class) {
            return Misc.readFileAsString(cacheKey);
        }
    }

    /**
     * Deletes the cache file and resets the saved id to "0", so the next request starts again from
     * before_id=0.
     */
    public void clearCache() {
        synchronized (GetBriefTask.class) {
            Misc.deleteFile(getCacheKey());
        }

        Config.getInstance().saveLastBriefId("0");
    }
}
