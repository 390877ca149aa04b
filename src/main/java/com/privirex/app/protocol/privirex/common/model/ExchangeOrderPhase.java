/*
 * Order phases, each with the numeric id used in order records and an Android string resource id.
 * Ids that match no phase map to UNKNOWN.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.R;

public enum ExchangeOrderPhase {
    UNKNOWN(-1, R.string.unknown),

    UNCONFIRMED(0, R.string.exchange_unconfirmed),
    UNPAID(1, R.string.exchange_unpaid),
    UNRELEASED(2, R.string.exchange_unreleased),
    FINISHED(3, R.string.exchange_closed),
    CANCELLED(4, R.string.exchange_cancelled),
    ARBITRATING(5, R.string.exchange_arbitrating),
    ;

    private int mId;
    private int mName;

    ExchangeOrderPhase(int aId, int aName) {
        mId = aId;
        mName = aName;
    }

    public int getId() {
        return mId;
    }

    /**
     * Linear scan over values(). For example, 3 returns FINISHED and 9 returns UNKNOWN.
     */
    public static ExchangeOrderPhase fromId(int aId) {
        for (ExchangeOrderPhase phase : ExchangeOrderPhase.values()) {
            if (phase.getId() == aId) {
                return phase;
            }
        }
        return UNKNOWN;
    }
}
