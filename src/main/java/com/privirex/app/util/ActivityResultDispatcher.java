package com.privirex.app.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts shares through the social SDK wrapper (Share) and hands the activity results back to
 * it: a screen that shares forwards its onActivityResult here, since SSO logins of the share
 * platforms return through it.
 */
public class ActivityResultDispatcher {
    private static ActivityResultDispatcher instance;

    private ActivityResultDispatcher() {
    }

    public static synchronized ActivityResultDispatcher getInstance() {
        if (instance == null) {
            instance = new ActivityResultDispatcher();
        }
        return instance;
    }

    /**
     * Shares on the platform named by tag ("weixin", "qq", "sms", ...); imageUrl may be null, and
     * the launcher icon is then used.
     */
    public void share(Activity activity, String platform, String title, String content, String url, String imageUrl) {
        Share.getInstance(activity).shareOn(platform, title, content, url, imageUrl);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Share.getInstance(activity).onActivityResult(requestCode, resultCode, data);
    }
}
