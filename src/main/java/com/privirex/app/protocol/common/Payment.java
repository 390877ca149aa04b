/*
 * Describes a payment target as a user id or an address. The first constructor sets exactly one of
 * the two fields, while the JSON constructor can set both. The type is not stored: it is derived
 * from which field is non-null.
 */
package com.privirex.app.protocol.common;

import java.io.Serializable;

import org.json.JSONObject;

public class Payment implements Serializable {

    public final String userId;

    public final String address;

    public Payment(PaymentAddressType addressType, String paymentTarget) {
        // USER_ID stores the target as userId, and ADDRESS and UNKNOWN both store it as address; a
        // null addressType throws NullPointerException.
        if (addressType.equals(PaymentAddressType.USER_ID)) {
            this.userId = paymentTarget;
            this.address = null;
        } else {
            this.address = paymentTarget;
            this.userId = null;
        }
    }

    /**
     * optString yields "" for a missing address, while a missing userId is stored as null so that
     * getPaymentAddressType falls back to ADDRESS for payments built this way.
     */
    public Payment(JSONObject jObject) {
        this.address = jObject.optString("address");
        this.userId = jObject.optString("userId", null);
    }

    /**
     * userId takes precedence, so a JSON payment that has both keys reports USER_ID.
     */
    public PaymentAddressType getPaymentAddressType() {
        PaymentAddressType type = PaymentAddressType.UNKNOWN;

        if (userId == null && address == null) {
            type = PaymentAddressType.UNKNOWN;
        } else if (userId != null) {
            type = PaymentAddressType.USER_ID;
        } else {
            type = PaymentAddressType.ADDRESS;
        }

        return type;
    }

    /**
     * Returns userId if it is set, else address, else ""; for example, userId null with address
     * "abc" gives "abc".
     */
    public String getPaymentTarget() {
        String target = "";

        if (userId == null && address == null) {
            target = "";
        } else {
            target = userId != null ? userId : address;
        }

        return target;
    }
}
