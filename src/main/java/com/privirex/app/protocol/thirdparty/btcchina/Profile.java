/*
 * Plain holder for account profile values as public mutable fields, with no parsing, checks or
 * behaviour of its own.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

public class Profile implements Serializable {
	public String username;
	public double daily_btc_limit;
	public double daily_ltc_limit;
	public boolean trade_password_enabled;
	public String btc_withdrawal_address;
	public String ltc_withdrawal_address;
	public boolean otp_enabled;
	public int api_key_permission;
	public double trade_fee;
	public double trade_fee_btcltc;
	public double trade_fee_cnyltc;
	public String btc_deposit_address;
	public String ltc_deposit_address;
}
