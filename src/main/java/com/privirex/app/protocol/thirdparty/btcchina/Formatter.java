/*
 * Formats this exchange's numbers for display through Misc.formatToFixLengthString, each field
 * with its own pair of arguments. CNY balances use the same pair as prices would scaled up, BTC
 * balances share the amount pair, and volumes are scaled to K or M first. formatAmountToDouble
 * reuses the amount format so a parsed value matches what is shown.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.util.Misc;

public class Formatter implements IFormatter {
    public String formatPrice(double price) {
        return Misc.formatToFixLengthString(price, 6, 2);
    }

    @Override
    public String formatAmount(double amount) {
        return Misc.formatToFixLengthString(amount, 7, 4);
    }

    public String formatBalance(CurrencyType currencyType, double balance) {
        return currencyType.equals(CurrencyType.CNY)
                ? Misc.formatToFixLengthString(balance, 8, 2)
                : Misc.formatToFixLengthString(balance, 7, 4);
    }

    public String formatVolume(double volume) {
        // Thresholds are inclusive: 2,500,000 formats 2.5 and appends M, 1,000 formats 1.0 and
        // appends K, and 999 is formatted as it is.
        return volume >= 1e6
            ? Misc.formatToFixLengthString(volume / 1e6, 7, 2) + "M"
            : volume >= 1000
            ? Misc.formatToFixLengthString(volume / 1e3, 7, 2) + "K"
            : Misc.formatToFixLengthString(volume, 7, 2);
    }

    @Override
    public String formatTradeFee(double fee) {
        return Misc.formatToFixLengthString(fee, 8, 7);
    }

    @Override
    public double formatAmountToDouble(double amount) {
        // Going through formatAmount rounds the value the same way it is displayed, so later
        // arithmetic uses the shown amount.
        return Double.valueOf(formatAmount(amount));
    }
}
