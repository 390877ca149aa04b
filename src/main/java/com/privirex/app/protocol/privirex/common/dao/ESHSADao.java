/*
 * Pairs an id with an ESHSA string, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ESHSADao {
    public String id;
    public String ESHSA;

    public ESHSADao(String id, String eSHSA) {
        this.id = id;
        ESHSA = eSHSA;
    }
}
