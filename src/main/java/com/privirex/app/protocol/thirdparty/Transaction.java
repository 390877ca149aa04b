/*
 * A ledger entry with an id, a type, a time and a per-currency amount.
 */
package com.privirex.app.protocol.thirdparty;

import java.util.Date;

public interface Transaction {
    String getId();
    TransactionType getType();
    Date getTime();
    double getAmount(Currency2 currency);
}
