package com.privirex.app.util;

/**
 * Identity verification levels as the server numbers them: 0 for an unverified account, 1 after
 * the certificate steps, 2 after the video step.
 */
public enum KycLevel {
    UNVERIFIED(0),
    L1(1),
    L2(2);

    private final int level;

    KycLevel(int level) {
        this.level = level;
    }

    /**
     * The number the server sends and stores for this level.
     */
    public int getValue() {
        return level;
    }

    /**
     * Same number as getValue, read as the level sent with uploads.
     */
    public int getLevel() {
        return level;
    }
}
