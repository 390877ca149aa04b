package com.privirex.app.protocol.thirdparty.oidc;

/**
 * OpenID Connect configuration
 */
public class OidcConfig {

    // TODO replace it with your own client id
    public static final String clientId = "YOUR_CLIENT_ID";

    public static final String clientSecret = "YOUR_CLIENT_SECRET";

    // Not final, so that runs and tests can point them at another server.
    public static String authorizeUrl = "https://oidc.btcchina.com/ocs/authorize";
    public static String tokenUrl = "https://oidc.btcchina.com/ocs/token";
    public static String userInfoUrl = "https://oidc.btcchina.com/ocs/userinfo";
    public static final String redirectUrl = "http://www.baidu.com";

    /**
     * The ptk_access and ptk_secret scopes ask for the two claims that TokenExchangeTask reads
     * from the user info reply.
     */
    public static final String[] scopes = new String[] { "openid",  "email", "profile", "ptk_access", "ptk_secret"};
}
