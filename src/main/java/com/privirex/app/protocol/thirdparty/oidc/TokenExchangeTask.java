/*
 * Finishes an OpenID Connect login in the background. It trades an authorization code for an
 * access token with the scribejava OAuthService, uses that token to fetch user info, and saves the
 * keys found there as the trade binding for market "0". The three steps run in order and each
 * needs the previous one's result. Any failure shows a toast naming the failed step and makes the
 * task return false, while true means the binding was saved.
 */
package com.privirex.app.protocol.thirdparty.oidc;

import android.widget.Toast;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.UiThread;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuthService;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class TokenExchangeTask extends SimpleAsyncTask implements Serializable {

	
	/**
	 * Supplied by the constructor and used both for the token exchange and for signing the user
	 * info request.
	 */
	private final OAuthService service;

	
	@Override
	protected Object doInBackground(Object[] params) {
		// The first param is the authorization code.
		return exchangeCode(typed(params, String[].class));
	}
	
	public TokenExchangeTask(OAuthService service) {
		super();
		this.service = service;
	}

	protected Boolean exchangeCode(String... params) {
		String authCode = params[0];
	
		Token access = null;
		try {
			// Token.empty() is passed as the request token, and the authorization code is wrapped
			// as the Verifier.
			access = service.getAccessToken(Token.empty(), new Verifier(authCode));
		} catch (Exception e) {
			UiThread.showToast(PrivirexApplication.getAppContext(), "Access Token:" + e.getMessage(), Toast.LENGTH_LONG);
			return false;
		}
		
		String body = null;
		try {
			OAuthRequest userInfoRequest = new OAuthRequest(Verb.GET, OidcConfig.userInfoUrl, service);
			service.signRequest(access, userInfoRequest);
			Response userInfoResponse = userInfoRequest.send();
			body = userInfoResponse.getBody();
			// A blank body is turned into an exception so that it is reported through the same
			// User Info toast as a network failure.
			if (AppUtils.isBlank(body)) {
				throw new Exception("Empty response while get user info");
			}
		} catch (Exception e) {
			UiThread.showToast(PrivirexApplication.getAppContext(), "User Info:" + e.getMessage(), Toast.LENGTH_LONG);
			return false;
		}
		
		try {
            JSONObject jsonObject = new JSONObject(body);
            final String accesskey = jsonObject.getString("ptk_access");
            final String secretkey = jsonObject.getString("ptk_secret");
            final String username = jsonObject.getString("preferred_username");
            // getString already throws for missing keys, and this check also rejects keys that are
            // present but blank.
            if (AppUtils.isBlank(accesskey) || AppUtils.isBlank(secretkey))  {
                 throw new Exception("ptk_access or ptk_secret null");
            }

            // Stored under market id "0" with ptk_secret and ptk_access as the map keys, and
            // preferred_username passed alongside.
            AppPreferences.getInstance().saveTradeMarketBinding("0", username, new HashMap<String, String>() {{
                 put("ptk_secret", secretkey);
                 put("ptk_access", accesskey);
            }});
		} catch (Exception e) {
			UiThread.showToast(PrivirexApplication.getAppContext(),  "Parse & Save:" + e.getMessage(), Toast.LENGTH_LONG);
			return false;
		}

        return true;
	}
}
