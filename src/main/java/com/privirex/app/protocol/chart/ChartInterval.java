/*
 * Lists the chart intervals, each with a label, a pattern string and a span and step written as
 * counts of seconds. fromLabel maps a label back to its constant.
 */
package com.privirex.app.protocol.chart;

public enum ChartInterval {
    FIVE_MINUTES("5minute", 172800, "[['minute',[5]]]", 3600),
    HOUR("hour", 604800, "[['hour',[1]]]", 12*60*60),
    /**
     * DAY's span is 120*24*60*60 = 10,368,000 seconds and its step is 864,000.
     */
    DAY("day", 120*24*60*60, "[['day',[1]]]", 10*24*60*60),
    WEEK("week", 2*365*24*60*60, "[['week',[1]]]", 28*24*60*60),
    /**
     * 5*365*24*60*60 = 157,680,000, which still fits in an int (maximum 2,147,483,647).
     */
    MONTH("month", 5*365*24*60*60, "[['month',[1]]]", 15*24*60*60);

    private String label;
    private int span;
    private String pattern;
    private int step;

    ChartInterval(String label, int span, String pattern, int step) {
        this.label = label;
        this.span = span;
        this.pattern = pattern;
        this.step = step;
    }

    public final String getLabel() {
        return label;
    }

    public final int getSpan() {
        return span;
    }

    public final String getPattern() {
        return pattern;
    }

    public final int getStep() {
        return step;
    }

    /**
     * A linear scan using equals, so matching is case-sensitive; an unknown or null label returns
     * null, which callers must check.
     */
    public static ChartInterval fromLabel(String label) {
        for (ChartInterval interval : ChartInterval.values()) {
            if (interval.getLabel().equals(label)) {
                return interval;
            }
        }

        return null;
    }
}
