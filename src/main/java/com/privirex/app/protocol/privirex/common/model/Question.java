/*
 * Holds a question id and description. toString returns the description, so string conversion
 * shows the question text.
 */
package com.privirex.app.protocol.privirex.common.model;

public class Question {
    private String mId;
    private String mDesc;

    public Question(String id, String desc) {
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
}
