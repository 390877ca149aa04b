/*
 * Pairs an id with an EHSA string, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class EHSADao {
    public String id;
    public String EHSA;

    public EHSADao(String id, String eHSA) {
        this.id = id;
        EHSA = eHSA;
    }
}
