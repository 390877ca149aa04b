/*
 * Pairs a reason id with its description, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ReasonDao {
    public String id;
    public String desc;

    public ReasonDao(String id, String desc) {
        this.id = id;
        this.desc = desc;
    }
}
