/*
 * Stand-in for the Umeng social SDK's LINE share content (com.umeng.socialize), which no registry
 * here serves.
 */
package com.umeng.socialize.line.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class LineShareContent extends BaseShareContent {
    public LineShareContent() {
        super(SHARE_MEDIA.LINE);
    }
}
