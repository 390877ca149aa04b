/*
 * Converts between strings, numbers and dates for display and input. The US-locale parsers and
 * parseNumber, which uses the default locale, accept a string only when the parser consumes every
 * character; otherwise they fall back to a default or throw. Some date methods use fixed patterns
 * pinned to a UTC+8 offset, others the device time zone or locale styles. formatNumberOrDefault
 * chains parseDoubleOrDefault and parseNumber and uses a sentinel value to detect failure.
 */
package com.privirex.app.util;

import com.privirex.app.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatHelper {

    /**
     * Compares with a strict after against local midnight today and yesterday. Any later time,
     * future ones included, is today, a date at exactly midnight today falls through to yesterday,
     * and older dates print as month-day.
     */
    public static String formatRelativeDay(Date date) {
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);

        if (date.after(today.getTime())) {
            return AppUtils.getAppString(R.string.today);
        } else {
            today.add(Calendar.DATE, -1);
            if (date.after(today.getTime())) {
                return AppUtils.getAppString(R.string.yesterday);
            } else {
                return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
            }
        }
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    public static Date parseChinaDateTime(String dateTimeStr) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text is read as UTC+8 wall time whatever the device zone; any failure, including
            // a malformed string, returns null.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            date = dateFormat.parse(dateTimeStr);
        } catch (Exception ex) {
            // ignore
        }
        return date;
    }

    public static Date parseIsoDateT(String dateTimeStr) {
        Date date = null;
        try {
            // No zone is set, so the text is read in the device's default time zone.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateTimeStr);
        } catch (Exception ex) {
            try {
                // On failure a fixed fallback date is returned instead of null; the result is null
                // only if this parse also fails.
                date = new SimpleDateFormat("yyyy-MM-dd").parse("1977-01-01");
            } catch (Exception e2) {
            }
        }
        return date;
    }

    public static Date parseShortDateTime(String dateTimeStr) {
        Date date = null;
        try {
            // The pattern has no year, so the year comes from the formatter's epoch default; the
            // text is read as UTC+8.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd' 'HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            date = dateFormat.parse(dateTimeStr);
        } catch (Exception ex) {
            // ignore
        }
        return date;
    }

    protected static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase hex characters, high nibble first; & 0xFF stops sign
     * extension, so byte -1 maps to ff. An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = hexDigits[v >>> 4];
            chars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Formats a number string with up to 11 fraction digits, or returns the default if it cannot be parsed.
     */
    public static String formatNumberOrDefault(String possibleNumber, String defaultResult) {
        // Double.MAX_VALUE marks failure, so input that really parses to that value also returns
        // defaultResult. Input is read in the default locale and written with US symbols, so on a
        // device with a comma separator 1,5 comes out as 1.5.
        double value = parseDoubleOrDefault(possibleNumber, Double.MAX_VALUE);
        if (value != Double.MAX_VALUE) {
            return new DecimalFormat("0.###########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        } else {
            return defaultResult;
        }
    }

    public static String formatDecimal(double value) {
        return new DecimalFormat("0.###########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String reencodeUtf8(String originalMsg) {
        String newMsg = null;
        try {
            newMsg = new String(originalMsg.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newMsg;
    }

    public static String normalizeNumber(String possibleNumber, String defaultValue) {
        if (!AppUtils.isBlank(possibleNumber)) {
            // US parsing accepts grouping commas, so 1,234.5 reads as 1234.5; the output keeps at
            // most 8 fraction digits and has no grouping.
            NumberFormat dataFormat = NumberFormat.getInstance(Locale.US);
            ParsePosition position = new ParsePosition(0);
            Number okCoinNumber = dataFormat.parse(possibleNumber, position);
            if (possibleNumber.length() == position.getIndex() && okCoinNumber != null) {
                defaultValue = new DecimalFormat("#.########").format(okCoinNumber.doubleValue());
            }
        }
        return defaultValue;
    }

    public static Double parseUsDouble(String possibleNumber, double defaultValue) {
        Double response = null;
        // Blank input returns defaultValue, and so does a string with characters left over after
        // the number, such as 12abc.
        if (AppUtils.isBlank(possibleNumber)) {
            response = defaultValue;
        } else {
            NumberFormat dataFormat = NumberFormat.getInstance(Locale.US);
            ParsePosition position = new ParsePosition(0);
            Number okCoinNumber = dataFormat.parse(possibleNumber, position);
            if (possibleNumber.length() == position.getIndex() && okCoinNumber != null) {
                response = okCoinNumber.doubleValue();
            } else {
                response = defaultValue;
            }
        }
        return response;
    }

    public static String localizeDecimalSeparator(String value) {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char localizedSeparator = dfs.getDecimalSeparator();
        // Every such character is rewritten, not only the decimal one: in a comma locale 1.5
        // becomes 1,5 and 1,000.5 becomes 1,000,5.
        if (localizedSeparator == ',') {
            return value.replace(".", ",");
        } else {
            return value.replace(",", ".");
        }
    }

    public static Double parseDoubleOrDefault(String possibleNumber, double defaultValue) {
        Double response = null;
        try {
            response = parseNumber(possibleNumber);
        } catch (Exception ex) {
            response = defaultValue;
        }
        return response;
    }

    public static Double parseNumber(String possibleNumber) throws Exception {
        possibleNumber = AppUtils.removeWhitespace(possibleNumber);
        Number okCoinNumber = null;
        NumberFormat dataFormat = NumberFormat.getInstance();
        ParsePosition position = new ParsePosition(0);
        okCoinNumber = dataFormat.parse(possibleNumber, position);
        // Parsing stops at the first character it cannot use; for 12abc the position ends at 2,
        // not 5, so a ParseException with offset 0 is thrown.
        if (possibleNumber.length() == position.getIndex() && okCoinNumber != null) {
            return okCoinNumber.doubleValue();
        } else {
            throw new ParseException(possibleNumber, 0);
        }
    }

    public static Date fromUnixSeconds(long unixSeconds) {
        // The multiplication is done in long and gives milliseconds since the epoch.
        return new Date(unixSeconds * 1000);
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String formatDateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public static String formatIsoDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static boolean isNonZero(String orderAddress) {
        // Only the exact trimmed text 0 counts as zero; 0.0 returns true.
        return !orderAddress.trim().equals("0");
    }

    public static float parseFloatOrZero(String amountStr) {
        // The text -1 is read as 0; anything else is parsed in US format, with 0 for blank or
        // unparsable input.
        if (amountStr.equals("-1")) {
            return 0f;
        } else {
            return (float) parseUsDouble(amountStr, 0).doubleValue();
        }
    }

}
