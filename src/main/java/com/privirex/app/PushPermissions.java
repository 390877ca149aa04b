/*
 * Holds the app's two custom permission name strings used for push message delivery.
 */
package com.privirex.app;

/**
 * 推送相关权限
 */
public final class PushPermissions {

    public static final class PushPermissionNames {
        public static final String JPUSH_PERMISSION = "com.privirex.app.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_PERMISSION = "com.privirex.app.permission.MIPUSH_RECEIVE";
    }
}
