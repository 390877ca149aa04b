/*
 * JPush implementation of PushPlatform. The constructor initializes and resumes the SDK, and
 * register sets the alias and tags together, remembering the tags for retries. aliasCallback
 * handles the outcome: code 0 records the registered flag through PushManager2, while code 6002
 * queues a retry on the handler. The retry calls setAliasAndTags again with the same callback, so
 * repeated 6002 results keep retrying. The token is the JPush registration id, read on demand,
 * which is why setToken does nothing.
 */
package com.privirex.app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

public class JPushPlatform implements PushPlatform {
    /**
     * The what-code of the delayed retry message; handleMessage only logs any other code.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Shared by register and the retry handler. A retry that fires later uses whatever value this
     * field holds at that moment, including the null set by unregister.
     */
    private Set<String> tags;

    public JPushPlatform() {
        Log.d(PushManager2.TAG, "Jpush init begin");
        // 开启调试日志
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(PrivirexApplication.getAppContext());
        JPushInterface.resumePush(PrivirexApplication.getAppContext());
    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public void register(String alias, Set<String> tags) {
        Context context = PrivirexApplication.getAppContext();
        // stopPush may have paused JPush when another platform was chosen, so push is resumed
        // before registering.
        if(JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
        Log.d(PushManager2.TAG, "set alias and tags, alias: " + alias);
        JPushInterface.setAliasAndTags(context, alias, tags, aliasCallback);
        this.tags = tags;
    }

    @Override
    public void unregister() {
        // Clears the alias and tags without a callback, so no registered flag is written.
        JPushInterface.setAliasAndTags(PrivirexApplication.getAppContext(), "", new HashSet<String>());
        this.tags = null;
    }

    @Override
    public String getToken() {
        // Returns an empty string instead of null when no registration id exists yet.
        return AppUtils.nullToEmpty(JPushInterface.getRegistrationID(PrivirexApplication.getAppContext()));
    }

    public static void stopPush() {
        JPushInterface.stopPush(PrivirexApplication.getAppContext());
    }

    @Override
    public String getRegisterFlagKey() {
        return "jpush_register_flag";
    }

    @Override
    public String getLastRegisterKey() {
        return "KEY_LAST_REGISTER_JPUSH";
    }

    @Override
    public PushType getType() {
        return PushType.JPUSH;
    }

    TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.d(PushManager2.TAG, "register callback called, code:" + code);
            // Any other result code is only logged by the line above: no flag is saved and no
            // retry is scheduled.
            switch (code) {
                case 0:
                    Log.d(PushManager2.TAG, "register OK");
                    PushManager2.saveRegisteredFlag(PushType.JPUSH);
                    break;
                case 6002:
                    // 延迟 10 秒后通过 Handler 重新设置别名
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 10);
                    break;
            }
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs JPushPlatform, and
     * retries run on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名
                    Context context = PrivirexApplication.getAppContext();
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, tags, aliasCallback);
                    break;
                default:
                    Log.i("ContentValues", "Unhandled msg - " + msg.what);
            }
        }
    };
}
