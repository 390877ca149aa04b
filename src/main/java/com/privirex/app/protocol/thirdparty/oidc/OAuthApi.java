package com.privirex.app.protocol.thirdparty.oidc;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.AccessTokenExtractor;
import com.github.scribejava.core.extractors.JsonTokenExtractor;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20ServiceImpl;
import com.github.scribejava.core.oauth.OAuthService;
import com.github.scribejava.core.utils.OAuthEncoder;

/**
 * The btcchina OpenID Connect provider for scribejava, with the endpoints of OidcConfig. The
 * authorization code is exchanged by a POST to the token endpoint, which answers in JSON.
 */
public class OAuthApi extends DefaultApi20 {

    @Override
    public String getAccessTokenEndpoint() {
        return OidcConfig.tokenUrl;
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new JsonTokenExtractor();
    }

    /**
     * The code request: response_type=code with the client id and callback of the service. The
     * scope is the service's own if it has one, otherwise the scopes of OidcConfig.
     */
    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        String scope;
        if (config.hasScope()) {
            scope = config.getScope();
        } else {
            StringBuilder scopes = new StringBuilder();
            for (String s : OidcConfig.scopes) {
                if (scopes.length() > 0) {
                    scopes.append(' ');
                }
                scopes.append(s);
            }
            scope = scopes.toString();
        }

        return OidcConfig.authorizeUrl
                + "?response_type=code"
                + "&client_id=" + OAuthEncoder.encode(config.getApiKey())
                + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback())
                + "&scope=" + OAuthEncoder.encode(scope);
    }

    /**
     * The token request of an authorization code flow must say grant_type=authorization_code, so
     * a service built without a grant type gets that one.
     */
    @Override
    public OAuthService createService(OAuthConfig config) {
        if (!config.hasGrantType()) {
            config = new OAuthConfig(config.getApiKey(), config.getApiSecret(), config.getCallback(),
                    config.getSignatureType(), config.getScope(), null, config.getConnectTimeout(),
                    config.getReadTimeout(), "authorization_code");
        }
        return new OAuth20ServiceImpl(this, config);
    }
}
