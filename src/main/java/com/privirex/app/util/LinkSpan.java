/*
 * Clickable text span that opens the stored url in WebViewActivity, using the context given at
 * construction, which the span keeps for as long as it exists.
 */
package com.privirex.app.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.privirex.app.WebViewActivity;

public class LinkSpan extends ClickableSpan {
    private Context context = null;
    private String url = "";

    public LinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.start(context, url);
    }

}
