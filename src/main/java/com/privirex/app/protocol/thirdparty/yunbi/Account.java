/*
 * Immutable holding for one currency. Member treats balance as the available part and locked as
 * the frozen part, and adds them for the total.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.CurrencyType;

import java.io.Serializable;

public class Account implements Serializable {

    public final CurrencyType currency;
    public final double balance;
    public final double locked;

    public Account(CurrencyType aCurrency, double aBalance, double aLocked) {
        currency = aCurrency;
        balance = aBalance;
        locked = aLocked;
    }

}
