/*
 * Push platforms with numeric ids, used for server registration and disabled-platform lists, and
 * names used in logs.
 */
package com.privirex.app.push;

public enum PushType {
    UNKNOWN(0, "unknown"),
    JPUSH(1, "jpush"),
    MI_PUSH(2, "mi"),
    HUAWEI_PUSH(3, "huawei");

    private int id;
    private String name;

    PushType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear search over the values; an id with no match, such as 9, yields UNKNOWN instead of
     * null.
     */
    public static PushType fromId(int id) {
        for(PushType type: PushType.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
