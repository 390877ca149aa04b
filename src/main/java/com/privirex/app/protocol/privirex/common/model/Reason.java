/*
 * Reason id and description, with toString returning the description.
 */
package com.privirex.app.protocol.privirex.common.model;

public class Reason {
    private String mId;
    private String mDesc;

    public Reason(String id, String desc) {
        this.mId = id;
        this.mDesc = desc;
    }

    public String getId() {
        return mId;
    }
    public String getDesc() {
        return mDesc;
    }

    @Override
    public String toString() {
        return getDesc();
    }

    /**
     * True only when the id equals the fixed string "65535". A null reason or id throws.
     */
    static public boolean isOtherReason(Reason reason) {
        return reason.getId().equals("65535");
    }
}
