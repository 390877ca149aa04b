/*
 * Adapts one parsed order to the Order interface by reading its public fields, which
 * OrdersResponse fills.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Order;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;

import java.io.Serializable;
import java.util.Date;

public class OrderRecord implements Order, Serializable
{
    @Override
    public TradeType getType()
    {
        return type;
    }

    @Override
    public String getId()
    {
        return String.valueOf(orderId);
    }

    @Override
    public double getPrice()
    {
        return price;
    }

    @Override
    public double getAveragePrice()
    {
        // Delegates to details, which must be set; OrdersResponse always sets it, with an average
        // of 0 when the reply had no details.
        return details.getAveragePrice();
    }

    @Override
    public double getUnfilledAmount()
    {
        return amount;
    }

    @Override
    public double getFilledAmount()
    {
        // amount holds the part still open, so with originalAmount 5 and amount 2 this gives 3
        // filled.
        return originalAmount - amount;
    }

    @Override
    public double getTotalAmount()
    {
        return originalAmount;
    }

    @Override
    public Date getCreatedAt()
    {
        return date;
    }

    @Override
    public OrderStatus getStatus()
    {
        return status;
    }

    public long orderId;
    public TradeType type;
    public double price;
    public Currency2 currency;
    /**
     * Remaining unfilled amount; originalAmount below is the order's total size, returned by
     * getTotalAmount.
     */
    public double amount;
    public double originalAmount;
    public Date date;
    public OrderStatus status;
    public OrderDetails details;
}
