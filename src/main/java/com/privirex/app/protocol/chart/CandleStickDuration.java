/*
 * Enumerates the chart periods, each carrying the URL tag, how far back in seconds to request
 * data, a grouping descriptor string and a tick interval in seconds. fromTag maps a tag string
 * back to its constant.
 */
package com.privirex.app.protocol.chart;

public enum CandleStickDuration {
    /**
     * FIVE_MINUTES looks back 8*60*60 = 28,800 seconds and ticks every 3,600; the largest span,
     * MONTH at 63,072,000 seconds, still fits in an int.
     */
    FIVE_MINUTES("5minute", 8 * 60 * 60, "[['minute',[5]]]", 1 * 60 * 60),
    HOUR("hour", 3 * 24 * 60 * 60, "[['hour',[1]]]", 12 * 60 * 60),
    DAY("day", 60 * 24 * 60 * 60, "[['day',[1]]]", 10 * 24 * 60 * 60),
    WEEK("week", 365 * 24 * 60 * 60, "[['week',[1]]]", 4 * 7 * 24 * 60 * 60),
    MONTH("month", 2 * 365 * 24 * 60 * 60, "[['month',[1]]]", 15 * 24 * 60 * 60);

    private String mTag;
    private int mAgo;
    private String mDataGrouping;
    private int mTickInterval;

    private CandleStickDuration(String tag, int ago, String dataGrouping, int tickInterval) {
        this.mTag = tag;
        this.mAgo = ago;
        this.mDataGrouping = dataGrouping;
        this.mTickInterval = tickInterval;
    }

    public final String getTag() {
        return this.mTag;
    }

    public final int getAgo() {
        return this.mAgo;
    }

    public final String getDataGrouping() {
        return this.mDataGrouping;
    }

    public final int getTickInterval() {
        return this.mTickInterval;
    }

    /**
     * Scans values() in order and returns null for an unknown or null tag, so callers must check
     * the result.
     */
    public static CandleStickDuration fromTag(String tag) {
        CandleStickDuration result = null;

        for (CandleStickDuration item : CandleStickDuration.values()) {
            if (item.getTag().equals(tag)) {
                result = item;
                break;
            }
        }

        return result;
    }
}
