/*
 * Formats prices, volumes, currency values, fees and totals through AmountFormatter.formatFloored,
 * and rounds prices with AppUtils.roundDouble using 2. Its price and volume arguments are swapped
 * relative to HighPrecisionFormatter.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AmountFormatter;

public class LowPrecisionFormatter implements PriceFormatter {

	@Override
	public String formatPrice(double price) {
		return AmountFormatter.formatFloored(price, 6, 4);
	}

	@Override
	public String formatVolume(double volume) {
		return AmountFormatter.formatFloored(volume, 7, 2);
	}

	@Override
	public String formatCurrency(Currency2 currency, double value) {
		// Only CNY takes the 8, 2 arguments; all other currencies use 7, 4.
		if (currency.equals(Currency2.CNY)) {
			return AmountFormatter.formatFloored(value, 8, 2);
		}

		return AmountFormatter.formatFloored(value, 7, 4);
	}

	@Override
	public String formatFee(double fee) {
		// Scaling is tested largest first. Example: 1,000,000 formats 1 with "M", 4,200 formats
		// 4.2 with "K", and 999 is formatted unscaled with no suffix.
		if (fee >= 1000000) {
			return AmountFormatter.formatFloored(fee / 1000000, 7, 2) + "M";
		} else if (fee >= 1000) {
			return AmountFormatter.formatFloored(fee / 1000, 7, 2) + "K";
		}

		return AmountFormatter.formatFloored(fee, 7, 2);
	}

	@Override
	public String formatTotal(double total) {
		return AmountFormatter.formatFloored(total, 8, 7);
	}

	@Override
	public double roundPrice(double price) {
		return AppUtils.roundDouble(price, 2);
	}

}
