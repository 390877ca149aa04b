package com.privirex.app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads the mode of an app-op, such as the overlay window or notification op, which the public
 * API does not expose on every release: the op is named by its AppOpsManager field name
 * ("OP_SYSTEM_ALERT_WINDOW") and looked up by reflection.
 */
public class AppOpsHelper {
    /**
     * Returned when the op cannot be read.
     */
    public static final int MODE_UNKNOWN = -1;

    private AppOpsHelper() {
    }

    /**
     * The op's mode for this app, e.g. AppOpsManager.MODE_ALLOWED (0) or MODE_IGNORED (1), or
     * MODE_UNKNOWN when the op or the check is not available.
     */
    public static int checkOp(Context context, String opName) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return MODE_UNKNOWN;
            }
            Field field = AppOpsManager.class.getDeclaredField(opName);
            field.setAccessible(true);
            int op = field.getInt(null);
            Method check = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) check.invoke(manager, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return MODE_UNKNOWN;
        }
    }
}
