package com.privirex.app;

/**
 * The signed-in session as the password and chat tasks see it: the user id and the login
 * password, both kept in the one settings store of AppPreferences.
 */
public class AppSession {
    private static AppSession sInstance;

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (sInstance == null) {
            sInstance = new AppSession();
        }
        return sInstance;
    }

    public String getUid() {
        return AppPreferences.getInstance().getUserId();
    }

    /**
     * Keeps the stored login password in step after the user changed it, since requests are
     * signed with it.
     */
    public void updatePassword(String newPassword) {
        AppPreferences.getInstance().setPassword(newPassword);
    }
}
