/*
 * Parses one trade record from JSON and exposes it through ITransaction. Every field except
 * time_unix is required, so a missing key throws JSONException. getAmount can convert to a CNY
 * value, and getDate uses the Unix timestamp rather than the parsed time string.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Trade implements Serializable, ITransaction {

    private String id;
    private String orderid;
    private String pair;
    private TransactionType type;
    private double rate;
    private double amount;
    private Date time;
    private Long time_unix;

    public Trade(String json) throws JSONException {
        JSONObject jsonData = new JSONObject(json);

        this.id         = jsonData.getString("id");
        this.orderid    = jsonData.getString("orderid");
        this.pair       = jsonData.getString("pair");
        this.type       = TransactionType.fromString(jsonData.getString("type"));
        this.rate       = jsonData.getDouble("rate");
        this.amount     = jsonData.getDouble("amount");
        this.time       = Misc.bterStringToDate(jsonData.getString("time"));
        this.time_unix  = jsonData.optLong("time_unix", Long.MAX_VALUE); // 字段缺失时用 Long.MAX_VALUE 作标记
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public double getAmount(CurrencyType currencyType) {
        // For CNY the value is price times quantity: rate 2.5 and amount 4 give 10. Any other
        // currency returns the raw amount.
        return currencyType.equals(CurrencyType.CNY) ? this.rate * this.amount : this.amount;
    }

    @Override
    public Date getDate() {
        // When time_unix was absent, this returns the current moment, not the parsed time field.
        return time_unix == Long.MAX_VALUE ? new Date() : Misc.timeStampToDate(time_unix);
    }

}
