/*
 * User roles with numeric ids. fromId scans values() and returns UNKNOWN when no id matches, so 0
 * gives USER and 7 gives UNKNOWN.
 */
package com.privirex.app.protocol.privirex.common.model;

public enum UserRole {
    UNKNOWN(-1),

    USER(0),
    SERVICER(1),
    ;

    private int mId;

    UserRole(int aId) {
        mId = aId;
    }

    public int getId() {
        return mId;
    }

    public static UserRole fromId(int aId) {
        for (UserRole type : UserRole.values()) {
            if (type.getId() == aId) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
