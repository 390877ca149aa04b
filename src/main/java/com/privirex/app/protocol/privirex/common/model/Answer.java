/*
 * Holds an id and an answer text, set once in the constructor and only read afterwards.
 */
package com.privirex.app.protocol.privirex.common.model;

public class Answer {
    private String mId;
    private String mAnswer;

    public Answer(String id, String Answer) {
        this.mId = id;
        this.mAnswer = Answer;
    }

    public String getId() {
        return mId;
    }
    public String getAnswer() {
        return mAnswer;
    }
}
