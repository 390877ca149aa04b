/*
 * Formats amounts, balances, prices, trade fees and volumes as text; formatAmountToDouble returns
 * a double instead.
 */
package com.privirex.app.protocol.thirdparty;

public interface IFormatter {
    String formatAmount(double amount);

    double formatAmountToDouble(double amount);

    String formatBalance(CurrencyType currencyType, double balance);

    String formatPrice(double price);

    String formatTradeFee(double tradeFee);

    String formatVolume(double volume);
}
