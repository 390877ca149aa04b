/*
 * Two int counters, one for orders and one for messages.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class TodoStatDao {
    public int order;
    public int message;
}
