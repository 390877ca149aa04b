/*
 * Turns prices, volumes, balances, fees and totals into display strings through
 * AmountFormatter.formatFloored, each kind with its own fixed argument pair, and rounds prices
 * through AppUtils.roundDouble.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;

public class DisplayFormatter implements PriceFormatter
{
    @Override
    public String formatPrice(double value)
    {
        return AmountFormatter.formatFloored(value, 6, 2);
    }

    @Override
    public String formatVolume(double value)
    {
        return AmountFormatter.formatFloored(value, 7, 4);
    }

    @Override
    public String formatCurrency(Currency2 currency, double value)
    {
        // CNY gets its own argument pair; every other currency uses the same pair as volumes.
        if (currency.equals(Currency2.CNY))
        {
            return AmountFormatter.formatFloored(value, 8, 2);
        }
        else
        {
            return AmountFormatter.formatFloored(value, 7, 4);
        }
    }

    @Override
    public String formatFee(double value)
    {
        // Large fees are scaled and suffixed: 2,500,000 is formatted as 2.5 with "M", 1,500 as 1.5
        // with "K", and exactly 1000 already takes the "K" branch.
        if (value >= 1000000)
        {
            return AmountFormatter.formatFloored(value / 1000000, 7, 2) + "M";
        }
        else if (value >= 1000)
        {
            return AmountFormatter.formatFloored(value / 1000, 7, 2) + "K";
        }
        else
        {
            return AmountFormatter.formatFloored(value, 7, 2);
        }
    }

    @Override
    public String formatTotal(double value)
    {
        return AmountFormatter.formatFloored(value, 8, 7);
    }

    @Override
    public double roundPrice(double value)
    {
        return AppUtils.roundDouble(value, 4);
    }
}
