/*
 * Stand-in for the Umeng social SDK's share image (com.umeng.socialize), which no registry here
 * serves. It holds a drawable resource id or an image URL; nothing is loaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int mResId;
    private final String mUrl;

    public UMImage(Context context, int resId) {
        mResId = resId;
        mUrl = null;
    }

    public UMImage(Context context, String url) {
        mResId = 0;
        mUrl = url;
    }
}
