/*
 * Adds a string cache to SimpleHttpTask. After each successful parse, the response text is stored
 * under the subclass's key, and getCachedData parses that stored text again to give a result
 * without any request.
 */
package com.privirex.app.util;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class SimpleCachedHttpTask<Params, Progress, Result> extends SimpleHttpTask<Params, Progress, Result>
{
    @Override
    protected void onPostParseResponse(String content, HttpUriRequest request) throws Exception
    {
        String cacheKey = getCacheKey();
        saveToCache(cacheKey, content);
    }

    public Result getCachedData()
    {
        Result result = null;

        String cacheKey = getCacheKey();
        String content = loadFromCache(cacheKey);

        if (content != null)
        {
            try
            {
                // The request argument is null here, so onParseResponse must not depend on it. A
                // parse failure is only printed, and the result is null.
                result = onParseResponse(content, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected abstract String getCacheKey();

    protected abstract String loadFromCache(String cacheKey);

    protected abstract void saveToCache(String cacheKey, String content);
}
