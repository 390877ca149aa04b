/*
 * Stand-in for the Umeng social SDK's Evernote share content (com.umeng.socialize), which no
 * registry here serves. The note is built with its title.
 */
package com.umeng.socialize.controller.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class EvernoteShareContent extends BaseShareContent {
    public EvernoteShareContent(String title) {
        super(SHARE_MEDIA.EVERNOTE);
        mTitle = title;
    }
}
