/*
 * Shows a web page for binding a trade account, using a URL and a WebViewClient passed in through
 * static fields instead of intent extras. start must set both before the activity launches,
 * because onCreate reads them there. Without a client, no page is loaded. Form data saving is
 * turned off.
 */
package com.privirex.app.protocol.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

public class WebviewBindAccountActivity extends BaseActivity {
    /**
     * Static hand-off shared by all instances: a later start call replaces both values, and the
     * client remains referenced after the screen closes.
     */
    public static WebViewClient client;
    public static String url;

    public static void start(Context context, String url, WebViewClient client) {
        Intent intent = new Intent(context, WebviewBindAccountActivity.class);
        WebviewBindAccountActivity.url = url;
        WebviewBindAccountActivity.client = client;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);
        AppUtils.setupToolbar(this, R.string.bind_trade_account, true);
        WebView webView = (WebView) findViewById(R.id.WebView);
        // Turn off password saving on older WebViews
        try {
            if (Build.VERSION.SDK_INT <= 19) {
                webView.getSettings().setSavePassword(false);
            }
        } catch (Exception ex) {
        }

        webView.getSettings().setSaveFormData(false);

        if (client != null) {
            Map<String, String> map = new HashMap<>();
            // Accept-Language is the only extra header and is derived from the app's own language
            // setting.
            map.put("Accept-Language", LocaleUtils.getAcceptLanguage(UserManager.getInstance().getLanguageOfApp()));
            webView.setWebViewClient(client);
            webView.loadUrl(url, map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.tradeBind);
    }
}
