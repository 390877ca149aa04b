/*
 * A clickable text span that opens its URL in WebViewActivity when tapped, using the context given
 * at construction.
 */
package com.privirex.app.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.privirex.app.WebViewActivity;

public class ExtendedClickableSpan extends ClickableSpan {
	private Context mContext = null;
	private String mUrl = "";

	public ExtendedClickableSpan(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public void onClick(View v) {
		WebViewActivity.start(mContext, mUrl);
	}
}
