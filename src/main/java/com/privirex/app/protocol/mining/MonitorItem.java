/*
 * Serializable record of one mining row, either a pool or a per-coin total. It holds hash rate,
 * income in three currencies now and after the next difficulty change, paid and unpaid amounts,
 * and the update time. Mining fills it; pool_name stays null when the pool config lacks the pool.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.util.CoinType;

import java.io.Serializable;
import java.util.Date;

public class MonitorItem implements Serializable{
    /**
     * "-1" for total rows; otherwise the pool key from the reply.
     */
    public String id;
    public String name;
    public double hash_rate;
    public double income_btc;
    public double income_cny;
    public double income_usd;
    public double next_income_btc;
    public double next_income_cny;
    public double next_income_usd;
    public double paid;
    public double unpaid;
    public Date update_time;
    public String pool_id;
    public String pool_name;
    public CoinType coin;
}
