package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one web page inside the app. Links on the page open in the same view, and the page title
 * becomes the screen title.
 */
public class WebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        AppUtils.setupToolbar(this, R.string.app_name, true);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });

        // The Accept-Language header follows the language chosen in the app, as in
        // WebviewBindAccountActivity.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", LocaleUtils.getAcceptLanguage(UserManager.getInstance().getLanguageOfApp()));
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), headers);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages opened here before it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
