package com.privirex.app.protocol.thirdparty.btcchina.oidc;

import com.privirex.app.protocol.thirdparty.oidc.OAuthApi;
import com.privirex.app.protocol.thirdparty.oidc.OidcConfig;
import com.privirex.app.protocol.thirdparty.oidc.TokenExchangeTask;
import com.github.scribejava.core.builder.ServiceBuilder;

/**
 * The older trading screens' name for the code exchange: run with the authorization code, it
 * stores the btcchina key pair and finishes with true, using a service built from OidcConfig.
 */
public class RequestIdTokenTask extends TokenExchangeTask {

    public RequestIdTokenTask() {
        super(new ServiceBuilder().provider(OAuthApi.class).apiKey(OidcConfig.clientId)
                .apiSecret(OidcConfig.clientSecret).callback(OidcConfig.redirectUrl).build());
    }
}
