/*
 * Plain serializable holder of account profile, balance and deposit-flag values in public fields;
 * nothing here parses or checks them, so callers fill every field.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

public class AccountSummary implements Serializable
{
    public String realName;
    public String mobile;
    public String email;
    public int level;
    public String address;
    public String username;
    public double btcBalance;
    public double cnyBalance;
    public double btcFrozen;
    public double cnyFrozen;
    public double btcLoan;
    public boolean btcDepositEnabled;
    public boolean cnyDepositEnabled;
}
