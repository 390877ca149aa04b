/*
 * Defines the integer status codes of a share campaign and maps each one to a string resource id
 * for display.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.R;

public class Status {
    public static final int INIT = 0;
    public static final int ONGOING = 1;
    public static final int FINISHED = 2;
    public static final int PAUSED = 3;
    public static final int SETTLING = 4;

    /**
     * Returns a resource id, not text. Any value outside 0 to 4 maps to R.string.unknown; for
     * example, 7 gives unknown.
     */
    public static int getStatusDesc(int status) {
        if (status == INIT) {
            return R.string.share_status_init;
        } else if (status == ONGOING) {
            return R.string.share_status_ongoing;
        } else if (status == FINISHED) {
            return R.string.share_status_finished;
        } else if (status == PAUSED) {
            return R.string.share_status_paused;
        } else if (status == SETTLING) {
            return R.string.share_status_settling;
        } else {
            return R.string.unknown;
        }
    }
}
