/*
 * Gives the same display formatting as Formatter but with different price and amount settings.
 * Balances, volumes and fees are formatted identically in both classes.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.util.Misc;

public class FormatterBtc implements IFormatter {

    @Override
    public String formatPrice(double d) {
        return Misc.formatToFixLengthString(d, 6, 2);
    }

    @Override
    public String formatAmount(double d) {
        return Misc.formatToFixLengthString(d, 7, 4);
    }

    @Override
    public String formatBalance(CurrencyType currencyType, double d) {
        // CNY balances use one setting and every other currency uses another.
        return currencyType.equals(CurrencyType.CNY) ?
                Misc.formatToFixLengthString(d, 8, 2) :
                Misc.formatToFixLengthString(d, 7, 4);
    }

    @Override
    public String formatVolume(double d) {
        // Volumes of a million or more are divided by 1,000,000 and get "M". Volumes of a thousand
        // or more are divided by 1000 and get "K".
        return d >= 1000000 ?
                Misc.formatToFixLengthString(d / 1000000, 7, 2) + "M" : d >= 1000 ?
                Misc.formatToFixLengthString(d / 1000, 7, 2) + "K" : Misc.formatToFixLengthString(d, 7, 2);
    }

    @Override
    public String formatTradeFee(double d) {
        return Misc.formatToFixLengthString(d, 8, 7);
    }

    @Override
    public double formatAmountToDouble(double d) {
        // Because the formatted amount is parsed back, the returned double matches the displayed
        // amount rather than the raw input.
        return Double.valueOf(formatAmount(d));
    }

}
