/*
 * Adapts one parsed transaction to the Transaction interface; TransactionsResponse fills the
 * public fields.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.TransactionType;

import java.io.Serializable;
import java.util.Date;

public class TransactionRecord implements Transaction, Serializable
{

    @Override
    public String getId()
    {
        // The numeric id is returned as decimal text.
        return String.valueOf(transactionId);
    }

    @Override
    public TransactionType getType()
    {
        return type;
    }

    @Override
    public double getAmount(Currency2 currency)
    {
        // Signs are dropped: a cnyAmount of -250 is reported as 250; currencies other than CNY and
        // BTC give 0.
        if (currency.equals(Currency2.CNY))
        {
            return Math.abs(cnyAmount);
        }
        else if (currency.equals(Currency2.BTC))
        {
            return Math.abs(btcAmount);
        }
        else
        {
            return 0d;
        }
    }

    @Override
    public Date getTime()
    {
        return date;
    }

    public long transactionId;
    public TransactionType type;
    /**
     * Signed amounts from the reply's btc_amount and cny_amount fields.
     */
    public double btcAmount;
    public double cnyAmount;
    public Date date;
}
