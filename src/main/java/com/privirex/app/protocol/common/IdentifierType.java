/*
 * Int codes 0 and 1 for email and phone number identifiers.
 */
package com.privirex.app.protocol.common;

public class IdentifierType {
    public static int EMAIL = 0;
    public static int PHONE_NUMBER = 1;
}
