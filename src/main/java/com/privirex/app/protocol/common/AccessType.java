/*
 * Int codes 0 to 2 for user id, email and phone access.
 */
package com.privirex.app.protocol.common;

public class AccessType {
    public static int USER_ID = 0;
    public static int EMAIL = 1;
    public static int PHONE = 2;
}
