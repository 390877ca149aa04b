/*
 * Mutable pair of a verification way code and the code string.
 */
package com.privirex.app.protocol.common;

public class Verify {
    public int way;
    public String code;

    public Verify(int way, String code) {
        this.way = way;
        this.code = code;
    }
}
