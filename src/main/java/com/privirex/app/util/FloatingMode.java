/*
 * Display modes for a floating element, each with a fixed numeric id from 1 to 3 and a string
 * resource for its label; fromId maps a stored id back to its mode and returns null when no id
 * matches.
 */
package com.privirex.app.util;

import com.privirex.app.R;

public enum FloatingMode {

    HIDE(1, R.string.floating_mode_hide),

    SMALL(2, R.string.floating_mode_small),

    MEDIUM(3, R.string.floating_mode_medium);
    private int labelRes;

    public final int getLabelRes() {
        return labelRes;
    }

    private FloatingMode(int id, int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
    }

    private int id;

    public final int getId() {
        return id;
    }

    public static FloatingMode fromId(int id) {
        for (FloatingMode t : FloatingMode.values()) {
            if (t.getId() == id)
                return t;
        }
        return null;
    }
}
