/*
 * Kinds of payment target, with a lenient string parser.
 */
package com.privirex.app.protocol.common;

public enum PaymentAddressType {
    UNKNOWN,
    ADDRESS,
    USER_ID;

    /**
     * Trims and upper-cases the input, so " user_id " gives USER_ID. Unmatched text gives UNKNOWN,
     * while a null string throws NullPointerException.
     */
    public static PaymentAddressType fromString(String typeString) {
        PaymentAddressType type;
        try {
            type = PaymentAddressType.valueOf(typeString.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            type = PaymentAddressType.UNKNOWN;
        }
        return type;
    }
}
