package com.privirex.app.protocol.thirdparty;

import java.util.Date;

/**
 * One account history entry, with its amount queried per currency.
 */
public interface ITransaction {
    String getId();
    Date getDate();
    TransactionType getType();
    // get currency amount based on arg currencyType
    double getAmount(CurrencyType currencyType);
}
