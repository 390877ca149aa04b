// Stand-in for the K-line chart library's date formatter type, which no registry serves.
package com.chart.formatter;

import java.util.Date;

/**
 * Turns a point's date into the text shown under the chart.
 */
public interface DateTimeFormatter {
    String format(Date date);
}
