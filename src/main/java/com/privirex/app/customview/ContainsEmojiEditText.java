package com.privirex.app.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Pattern;

/**
 * Edit text that undoes any insertion of two or more characters containing a char outside the
 * accepted ranges, restoring the previous text.
 */
public class ContainsEmojiEditText extends android.support.v7.widget.AppCompatEditText {

    private String textBeforeChange;
    private boolean ignoreChange;

    private Context context;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        setupTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupTextWatcher();
    }

    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            // Snapshot of the text before each edit. It is skipped while the text is being
            // restored, so it keeps the last accepted text.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!ignoreChange) {
                    textBeforeChange = s.toString();
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    // Only pure insertions of two or more chars are checked, which covers an emoji
                    // arriving as a surrogate pair. The inserted text starts at the start
                    // position reported for the change.
                    if (before == 0 && count >= 2) { // Characters added

                        // Only bother doing anything further if we have added some invalid characters
                        if (containsInvalidChars(s.subSequence(start, start + count).toString())) {

                            // Indicate that we are changing the text back so that this
                            // method is not reentered
                            ignoreChange = true;

                            // Replace the text with what it was before the change
                            setText(textBeforeChange);

                            // Always put the cursor at the end
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Selection.setSelection((Spannable) text, text.length());
                            }
                        }
                    }
                } else {
                    // setText above re-enters this watcher. This branch consumes that nested
                    // callback and clears the flag so the next edit is checked again.
                    ignoreChange = false;
                }
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Returns false for an empty string and stops at the first rejected char.
     */
    public static boolean containsInvalidChars(String s) {
        boolean foundBadChar = false;
        int sz = s.length();
        for (int i = 0; i < sz; i++) {
            if (!isValidChar(s.charAt(i))) {
                foundBadChar = true;
                break;
            }
        }
        return foundBadChar;
    }

    /**
     * Surrogate halves (0xd800-0xdfff) and 0xfffe-0xffff fall outside every accepted range, so any
     * surrogate pair counts as invalid.
     */
    private static boolean isValidChar(char c) {
        return c == 0x0 || c == 0x9 || c == 0xa || c == 0xd ||
                c >= 0x20 && c <= 0xd7ff ||
                c >= 0xe000 && c <= 0xfffd ||
                c >= 0x10000 && c <= 0x10ffff;
    }

    /**
     * Matches a surrogate pair whose high half is 0xd83c or 0xd83d, or any char in 0x2600-0x27ff.
     * The pattern is compiled again on every call.
     */
    public boolean containsEmoji(String source) {
        String unicodeOutlawedSymbolCharacterRegEx = "[" +
                "\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";

        Pattern unicodeOutlawedSymbolCharacterPattern = Pattern.compile(
                unicodeOutlawedSymbolCharacterRegEx,
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        return unicodeOutlawedSymbolCharacterPattern.matcher(source).find();
    }
}
