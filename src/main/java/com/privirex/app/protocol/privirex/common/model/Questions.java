/*
 * Iterable list of questions. The constructor keeps the given list object itself, so later changes
 * to that list show up here.
 */
package com.privirex.app.protocol.privirex.common.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Questions implements Iterable<Question> {
    private List<Question> mQuestions = new ArrayList<>();

    public Questions(List<Question> items) {
        mQuestions = items;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public Question get(int idx) {
        return mQuestions.get(idx);
    }

    public Iterator<Question> iterator() {
        return mQuestions.iterator();
    }
}
