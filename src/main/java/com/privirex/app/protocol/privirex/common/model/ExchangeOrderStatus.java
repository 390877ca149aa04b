/*
 * Order status filters, each with a numeric id and a string tag. For every status except UNKNOWN,
 * the tag is one less than the id. Lookups by either value fall back to UNKNOWN.
 */
package com.privirex.app.protocol.privirex.common.model;

public enum ExchangeOrderStatus {
    UNKNOWN(-1, "-1"),
    MY_TODO(1, "0"),
    OTHER_TODO(2, "1"),
    CLOSED(3, "2"),
    UNREAD(4, "3"),
    UNFINISHED(5, "4"),
    ;

    private int mId;
    private String mTag;

    public String getTag() {
        return mTag;
    }

    ExchangeOrderStatus(int aId, String aTag) {
        mId = aId;
        mTag = aTag;
    }

    public int getId() {
        return mId;
    }

    public static ExchangeOrderStatus fromId(int aId) {
        for (ExchangeOrderStatus status : ExchangeOrderStatus.values()) {
            if (status.getId() == aId) {
                return status;
            }
        }
        return UNKNOWN;
    }

    /**
     * Calls equals on each stored tag with the argument, so a null tag matches nothing and gives
     * UNKNOWN. For example, "2" gives CLOSED, whose id is 3.
     */
    public static ExchangeOrderStatus fromTag(String aTag) {
        for (ExchangeOrderStatus status : ExchangeOrderStatus.values()) {
            if (status.getTag().equals(aTag)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
