package com.privirex.app.util;

import android.net.Uri;

/**
 * OpenID Connect helpers.
 */
public class OidcUtils {

    /**
     * The authorization code request: authorizeUrl with response_type=code, the client id, the
     * redirect URL and the scopes joined by spaces. The token URL and client secret belong to the
     * later code exchange and are not part of this URL.
     */
    public static String newAuthorizationUrl(String authorizeUrl, String tokenUrl, String redirectUrl,
                                             String clientId, String clientSecret, String[] scopes) {
        StringBuilder scope = new StringBuilder();
        for (String s : scopes) {
            if (scope.length() > 0) {
                scope.append(' ');
            }
            scope.append(s);
        }
        return Uri.parse(authorizeUrl).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .appendQueryParameter("scope", scope.toString())
                .build()
                .toString();
    }
}
