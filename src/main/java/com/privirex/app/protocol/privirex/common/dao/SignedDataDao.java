/*
 * Result that also carries an esign string and the signed data.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class SignedDataDao extends ResultDao {
    public String esign;
    public String signedData;
}
