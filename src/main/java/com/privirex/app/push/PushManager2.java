/*
 * Static entry point that picks one push platform per process and drives its registration.
 * getPlatform creates the platform lazily: the device brand selects Mi, Huawei or JPush, and JPush
 * is used when the chosen platform is disabled or when three or more register attempts have been
 * counted. The SDKs of the other platforms are stopped. register is gated by a persisted
 * registered flag and a one-minute throttle timestamp. The platform's receivers call
 * onTokenReceived and saveRegisteredFlag; the latter reports the token to the server and, on
 * success, sets the flag that stops further register calls. Public methods synchronize on the
 * class and share the cached platform.
 */
package com.privirex.app.push;

import android.content.Context;
import android.util.Log;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.RegisterPushDeviceTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.HttpManager;

import java.util.List;
import java.util.Set;

public class PushManager2 {
    /**
     * Log tag used by all push classes.
     */
    public static String TAG = "pushmanager";

    /**
     * Cached for the life of the process, so the choice does not change even if the register count
     * later reaches three.
     */
    private static PushPlatform platform;

    private static synchronized PushPlatform getPlatform() {
        if(platform == null) {
            platform = createPlatform();
        }
        return platform;
    }

    private static PushPlatform createPlatform() {
        PushType type;
        if(AppUtils.isMiuiDevice()) {
            type = PushType.MI_PUSH;
        } else if(AppUtils.isHuaweiDevice()) {
            type = PushType.HUAWEI_PUSH;
        } else {
            type = PushType.JPUSH;
        }

        // A disabled id that matches the brand choice falls back to JPush. For example, on a Mi
        // device a disabled list of [2] gives JPUSH (id 1). No fallback exists when JPush itself
        // is disabled.
        List<Integer> disabledPlatforms = UserManager.getInstance().getDisabledPushPlatforms();
        if(disabledPlatforms != null) {
            for(Integer id: disabledPlatforms) {
                if(type.getId() == id) {
                    type = PushType.JPUSH;
                    break;
                }
            }
        }

        // 注册尝试达到3次后，改用极光推送
        if(UserManager.getInstance().getIntPreference("KEY_PUSH_REGISTER_COUNT") >= 3) {
            type = PushType.JPUSH;
        }

        PushPlatform newPlatform;
        switch (type) {
            case MI_PUSH:
                newPlatform = new MiPushPlatform();
                // Runs before setLastPushPlatform below, so the comparison still sees the platform
                // chosen by the previous selection.
                saveRegisterKeys(newPlatform);
                JPushPlatform.stopPush();
                HuaweiPushPlatform.stopPush();
                break;
            case HUAWEI_PUSH:
                newPlatform = new HuaweiPushPlatform();
                saveRegisterKeys(newPlatform);
                JPushPlatform.stopPush();
                MiPushPlatform.stopPush();
                break;
            default:
                newPlatform = new JPushPlatform();
                saveRegisterKeys(newPlatform);
                HuaweiPushPlatform.stopPush();
                MiPushPlatform.stopPush();
                break;
        }

        // Stored after saveRegisterKeys so that the next selection can detect a platform switch.
        UserManager.getInstance().setLastPushPlatform(type);
        return newPlatform;
    }

    private static void saveRegisterKeys(PushPlatform newPlatform) {
        // When the platform differs from the last one, including when none is stored, its old
        // registered flag and throttle timestamp are removed so registration starts fresh; the
        // same platform keeps both.
        if(!newPlatform.getType().equals(UserManager.getInstance().getLastPushPlatform())) {
            UserManager.getInstance().removePreference(newPlatform.getRegisterFlagKey());
            UserManager.getInstance().removeKey(newPlatform.getLastRegisterKey());
        }
    }

    public static synchronized void register(String alias, Set<String> tags, Context context) {
        Log.d(TAG, "try to register");
        PushPlatform platform = getPlatform();
        Log.d(TAG, "platform:" + platform .getType().getName());

        // Once the server has confirmed this device, register returns here until unregister or a
        // platform switch clears the flag.
        if(UserManager.getInstance().getFlag(platform.getRegisterFlagKey())) {
            Log.d(TAG, "no register because you have registered");
            return;
        }

        Log.d(TAG, "check if exceed register period");
        long lastTime = UserManager.getInstance().getLastTimestamp(platform.getLastRegisterKey());
        // For example, an attempt 40 seconds ago skips, one 61 seconds ago proceeds, and exactly
        // one minute still skips.
        if(System.currentTimeMillis() - lastTime <= UserManager.ONE_MINUTE_MILLIS) {
            Log.d(TAG, "no register because no beyond register period");
            return;
        }

        // Offline attempts are not counted, so a lack of network alone does not move the device to
        // JPush.
        if(HttpManager.isNetworkAvailable(context)) {
            int count = UserManager.getInstance().getIntPreference("KEY_PUSH_REGISTER_COUNT");
            count = count + 1;
            UserManager.getInstance().setIntPreference("KEY_PUSH_REGISTER_COUNT", count);
        }
        Log.d(TAG, "start register");
        // The throttle window starts now whatever the network state or the platform's outcome.
        UserManager.getInstance().setTimestampNow(platform.getLastRegisterKey());
        platform.register(alias, tags);
    }

    public static synchronized void unregister() {
        Log.d(TAG, "try to unregister");
        PushPlatform platform = getPlatform();
        // Removing both keys lets the next register call proceed at once.
        UserManager.getInstance().removePreference(platform.getRegisterFlagKey());
        UserManager.getInstance().removeKey(platform.getLastRegisterKey());
        platform.unregister();
    }

    public static synchronized String getToken() {
        return getPlatform().getToken();
    }

    public static synchronized void onTokenReceived(PushType type, String token) {
        PushPlatform platform = getPlatform();
        Log.d(TAG, "push device id received: " + token);
        // A token for a type other than the active platform is dropped.
        if(platform.getType().equals(type)) {
            platform.setToken(token);
        }
    }

    public static synchronized void saveRegisteredFlag(PushType type) {
        final PushPlatform platform = getPlatform();
        Log.d(TAG, "try to save registered flag:" + platform .getType().getName() + "(" + platform.getToken() + ")");
        // A callback from a platform other than the active one is ignored.
        if(platform.getType().equals(type)) {
            // 华为推送注册时不带用户ID
            String userId = platform.getType().equals(PushType.HUAWEI_PUSH)? null: UserManager.getInstance().getUserId();
            RegisterPushDeviceTask.execute(platform.getType().getId(), userId, platform.getToken(), new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int statusCode, String message, Void aVoid) {
                    // The flag is set only after server success; after a failure, the next
                    // register outside the throttle window tries again.
                    if(Result.isSuccess(statusCode)) {
                        Log.d(TAG, "save registered flag success:" + platform .getType().getName() + "(" + platform.getToken() + ")");
                        UserManager.getInstance().setFlagValue(platform.getRegisterFlagKey(), true);
                    }
                }
            });
        }
    }
}
