/*
 * Turns double amounts into display strings for coins, prices, hash rates, percentages and fiat
 * values. Most coin methods choose a character width and a fraction-digit count for each coin type
 * and pass them to formatFloored, which rounds toward negative infinity and then cuts the text to
 * that width. Two static DecimalFormat instances are shared by every caller and keep whatever
 * fraction-digit limits the last call set, so each method that uses them sets both limits before
 * formatting. formatCompactAmount shortens large values with a suffix that depends on the app
 * language.
 */
package com.privirex.app.util;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.Currency2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class AmountFormatter {
    /**
     * The symbols come from the default locale when the class loads, so the separator follows that
     * locale, and later locale changes do not reach this instance.
     */
    private static DecimalFormat highPrecisionFormat = new DecimalFormat("0.0000000000000000",
            DecimalFormatSymbols.getInstance());

    static {
        highPrecisionFormat.setGroupingSize(0);
        // FLOOR rounds toward negative infinity: at 2 digits, 1.239 gives 1.23 and -1.239 gives
        // -1.24.
        highPrecisionFormat.setRoundingMode(RoundingMode.FLOOR);
    }

    /**
     * Same setup with US symbols, so the separator is always '.' whatever the device locale.
     */
    private static DecimalFormat usHighPrecisionFormat = new DecimalFormat("0.0000000000000000",
            DecimalFormatSymbols.getInstance(Locale.US));

    static {
        usHighPrecisionFormat.setGroupingSize(0);
        usHighPrecisionFormat.setRoundingMode(RoundingMode.FLOOR);
    }

    public static String formatFloored(double value, int width, int maxPrecision) {
        return formatWithFormat(value, width, maxPrecision, highPrecisionFormat);
    }

    public static String formatFlooredUs(double value, int width, int maxPrecision) {
        return formatWithFormat(value, width, maxPrecision, usHighPrecisionFormat);
    }

    /**
     * Pads or cuts the value to exactly maxPrecision fraction digits, keeps at most width + 1
     * characters, then drops a separator the cut left at the end. With width 6, 12345.6789 at 5
     * digits is 12345.67890 and is cut to 12345.6, while 123456.78 at 2 digits is cut to 123456.
     * and trimmed to 123456. The df passed in keeps these limits afterwards.
     */
    public static String formatWithFormat(double value, int width, int maxPrecision, NumberFormat df) {
        df.setMaximumFractionDigits(maxPrecision);
        df.setMinimumFractionDigits(maxPrecision);
        String amount = df.format(value);
        if (width + 1 < amount.length()) {
            amount = amount.substring(0, width + 1);
        }
        char lastSymbol = amount.charAt(amount.length() - 1);
        // A comma is treated as a trailing separator too, for locales whose decimal separator is
        // ','.
        if (amount.length() > 0 && (lastSymbol == '.' || lastSymbol == ',')) {
            amount = amount.substring(0, amount.length() - 1);
        }
        return amount;
    }

    /**
     * Format amount up to `maxPrecision` fraction digits, rounding down.
     */
    public static String formatTruncatedDigits(double value, int maxPrecision) {
        return formatWithMaxFractionDigits(value, maxPrecision, highPrecisionFormat);
    }

    public static String formatWithMaxFractionDigits(double value, int maxDigits, NumberFormat df) {
        df.setMaximumFractionDigits(maxDigits);
        // A minimum of 0 lets trailing zeros disappear, so 2.50 at up to 4 digits prints as 2.5.
        df.setMinimumFractionDigits(0);
        return df.format(value);
    }

    public static String formatUpToEightDecimals(double value) {
        // A new instance on each call leaves the shared formats untouched; it uses default
        // HALF_EVEN rounding rather than FLOOR, and '#' drops trailing zeros.
        DecimalFormat myFormatter = new DecimalFormat("0.########");
        return myFormatter.format(value);
    }

    public static String formatBitcoinLabel(double amount) {
        return String.format("%s %s", PrivirexIcon.bk_bitcoin.getTagText(), formatUpToEightDecimals(amount));
    }

    public static String formatCompactAmount(double amount) {
        // At most one floored digit, so in the non-Chinese branch 1999 prints as 1.9k and 2500000
        // as 2.5m. The thresholds are strict, so exactly 1000 prints as 1000.
        highPrecisionFormat.setMaximumFractionDigits(1);
        highPrecisionFormat.setMinimumFractionDigits(0);
        final String lang = LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp());
        if (lang.equals("zh")) {
            // Above 10,000,000 the amount is divided by 100,000,000, so 50,000,000 prints as 0.5
            // with the suffix character.
            if (amount > 10000 * 1000) {
                return highPrecisionFormat.format(amount / (10000 * 10000)) + "\u4ebf";
            } else if (amount > 10000) {
                return highPrecisionFormat.format(amount / 10000) + "\u4e07";
            }
        } else {
            if (amount > 1000 * 1000 * 1000) {
                return highPrecisionFormat.format(amount / (1000 * 1000 * 1000)) + "b";
            } else if (amount > 1000 * 1000) {
                return highPrecisionFormat.format(amount / (1000 * 1000)) + "m";
            } else if (amount > 1000) {
                return highPrecisionFormat.format(amount / (1000)) + "k";
            }
        }
        // Values at or below the lowest threshold, negatives included, print with no suffix.
        return highPrecisionFormat.format(amount);
    }

    /**
     * coin amount up to 6 chars
     */
    public static String formatCoinAmount(CoinType type, double amount) {
        // Width 6 for every type; BTC keeps 2 fraction digits, LTC 3 and any other type 5.
        if (type == CoinType.BTC) {
            return formatFloored(amount, 6, 2);
        } else if (type == CoinType.LTC) {
            return formatFloored(amount, 6, 3);
        }
        return formatFloored(amount, 6, 5);
    }

    public static double roundCoinAmount(CoinType type, double amount) {
        if (type == CoinType.BTC) {
            return AppUtils.roundDouble(amount, 2);
        } else if (type == CoinType.LTC) {
            return AppUtils.roundDouble(amount, 3);
        }
        return AppUtils.roundDouble(amount, 5);
    }

    public static String formatCoinKindAmount(CoinType3 type, double amount) {
        if (type == CoinType3.BTC) {
            return formatFloored(amount, 6, 2);
        } else if (type == CoinType3.LTC) {
            return formatFloored(amount, 6, 3);
        }
        return formatFloored(amount, 6, 5);
    }

    public static String formatThreeDecimals(double amount) {
        return formatFloored(amount, 6, 3);
    }

    /**
     * Every branch uses width 6 and 4 digits, so the type does not change the output.
     */
    public static String formatCoinPrice4(CoinType type, double amount) {
        if (type == CoinType.BTC) {
            return formatFloored(amount, 6, 4);
        } else if (type == CoinType.LTC) {
            return formatFloored(amount, 6, 4);
        }
        return formatFloored(amount, 6, 4);
    }

    /**
     * Every branch uses width 7 and 2 digits.
     */
    public static String formatCoinPrice2(CoinType type, double amount) {
        if (type == CoinType.BTC) {
            return formatFloored(amount, 7, 2);
        } else if (type == CoinType.LTC) {
            return formatFloored(amount, 7, 2);
        }
        return formatFloored(amount, 7, 2);
    }

    /**
     * up to 12 chars
     */
    public static String formatCoinValue(CoinType type, double value) {
        // Every branch uses width 12 and 5 digits.
        if (type == CoinType.BTC) {
            return formatFloored(value, 12, 5);
        } else if (type == CoinType.LTC) {
            return formatFloored(value, 12, 5);
        }
        return formatFloored(value, 12, 5);
    }

    public static String formatHashRate(CoinType type, double value) {
        if (type == CoinType.BTC) {
            // BTC values are divided by 1,000,000 before formatting and get the t_per_second
            // label; LTC values are formatted unscaled with m_per_second; other types get no unit.
            final double tera = value / 1000 / 1000;
            return formatFloored(tera, 7, 3) + PrivirexApplication.getResourceString(R.string.t_per_second);
        } else if (type == CoinType.LTC) {
            return formatFloored(value, 7, 3) + PrivirexApplication.getResourceString(R.string.m_per_second);
        }
        return formatFloored(value, 7, 3);
    }

    /**
     * up to 20 chars
     */
    public static String formatCoinLongAmount(CoinType type, double amount) {
        if (type == CoinType.BTC) {
            return formatFloored(amount, 20, 2);
        } else if (type == CoinType.LTC) {
            return formatFloored(amount, 20, 3);
        }
        return formatFloored(amount, 20, 5);
    }

    public static String formatCoinLongAmountUs(CoinType type, double amount) {
        if (type == CoinType.BTC) {
            return formatFlooredUs(amount, 20, 2);
        } else if (type == CoinType.LTC) {
            return formatFlooredUs(amount, 20, 3);
        }
        return formatFlooredUs(amount, 20, 5);
    }

    public static String formatCoinAmountShort(CoinType type, double amount) {

        if (type == CoinType.BTC) {
            return formatFloored(amount, 6, 4);
        } else if (type == CoinType.LTC) {
            return formatFloored(amount, 6, 4);
        }
        return formatFloored(amount, 6, 2);
    }

    public static String formatPercent(double value) {
        // Scales a ratio to percent and floors it to at most 2 digits, so 0.12345 gives 12.34%.
        return formatTruncatedDigits(value * 100, 2) + "%";
    }

    public static String formatSignedPercent(double value) {
        // Only strictly positive values get '+'. Negatives carry the formatter's '-' and zero has
        // no sign, so 0.5 gives +50%.
        final String prefix = value > 0 ? "+" : "";
        return prefix + formatTruncatedDigits(value * 100, 8) + "%";
    }

    public static String formatPercentNumber(double value) {
        return formatTruncatedDigits(value * 100, 8);
    }

    public static String normalizeAmountInput(String srcAmount) {
        if (AppUtils.isBlank(srcAmount)) {
            return "";
        } else {
            final String trimAmount = srcAmount.trim();
            // Each '+' becomes two zeros, so 1+ becomes 100.
            String amount = trimAmount.replace("+", "00");
            return amount;
        }
    }

    public static String formatFiatAmount(Currency2 currency, double amount) {
        // USD and CNY use width 8 with 2 floored digits. BTC uses up to 8 half-even digits with no
        // width cut. Any other currency uses width 12 with 5 digits.
        if (currency == Currency2.USD || currency == Currency2.CNY) {
            return formatFloored(amount, 8, 2);
        } else if (currency == Currency2.BTC) {
            return formatUpToEightDecimals(amount);
        }
        return formatFloored(amount, 12, 5);
    }

    /**
     * Always prints exactly one fraction digit, with HALF_EVEN rounding and the separator of the
     * default locale at class load.
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance());

    public static String formatOneDecimal(double value) {
        return oneDecimalFormat.format(value);
    }
}
