/*
 * Pairs an int verification way with a code string, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class VerifyDao {
    public int way;
    public String code;

    public VerifyDao(int way, String code) {
        this.way = way;
        this.code = code;
    }
}
