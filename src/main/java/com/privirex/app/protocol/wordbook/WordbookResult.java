/*
 * Wraps a wordbook response: the Result superclass parses the body, and only a successful result
 * turns its data into a Wordbook.
 */
package com.privirex.app.protocol.wordbook;

import com.privirex.app.protocol.Result;

import org.json.JSONException;

public class WordbookResult extends Result {
    private Wordbook mWordbook;

    public WordbookResult(String resp) throws JSONException {
        super(resp);

        if (isSuccess()) {
            mWordbook = new Wordbook(getData());
        }
    }

    /**
     * Null when the response was not a success, so callers must check before use.
     */
    public final Wordbook getWordbook() {
        return mWordbook;
    }
}
