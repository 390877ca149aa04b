/*
 * Stand-in for the Umeng social SDK's listeners (com.umeng.socialize), which no registry here
 * serves. A share reports its start and its outcome (status code 200 on success) through them.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public interface SocializeListeners {
    interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
