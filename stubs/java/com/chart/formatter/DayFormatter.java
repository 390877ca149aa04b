// Stand-in for the K-line chart library's day formatter, which no registry serves.
package com.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates as year/month/day; a null date gives an empty string.
 */
public class DayFormatter implements DateTimeFormatter {

    @Override
    public String format(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
    }
}
