/*
 * Asks the server for upgrade information for a platform and version name, building a GET URL from
 * the configured host and turning the raw response text into an UpgradeInfo.
 */
package com.privirex.app.protocol.upgrade;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class CheckUpgradeTask extends SimpleHttpTask<String, Void, UpgradeInfo> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // Callers must pass the platform first and the version name second; with fewer than two
        // parameters this indexing throws.
        String platform = params[0];
        String versionName = params[1];
        return new HttpGet(Config.getInstance().getHost() + "account/m_get_upgrade_info/" + platform + "/" + versionName);
    }

    @Override
    protected UpgradeInfo onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new UpgradeInfo(content);
    }
}
