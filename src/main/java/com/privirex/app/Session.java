package com.privirex.app;

/**
 * The older screens' view of the signed-in user, read from the one settings store of
 * AppPreferences.
 */
public class Session {
    private static Session sInstance;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session();
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    /**
     * The security questions are set up together with the security password
     * (SetupSecurityQuestionsActivity), so one flag answers both.
     */
    public boolean hasSecurityQuestions() {
        return AppPreferences.getInstance().isSecurityPasswordSetted();
    }
}
