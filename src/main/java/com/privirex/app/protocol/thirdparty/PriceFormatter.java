/*
 * Formats prices, currency amounts, volumes, fees and totals as text, and rounds prices.
 */
package com.privirex.app.protocol.thirdparty;

public interface PriceFormatter {
    String formatPrice(double price);

    String formatCurrency(Currency2 currency, double price);

    String formatVolume(double price);

    String formatFee(double fee);

    String formatTotal(double total);

    double roundPrice(double price);
}
