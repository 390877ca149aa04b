/*
 * Int codes 0 and 1 for SMS and voice verification.
 */
package com.privirex.app.protocol.common;

public class VerifyWay {
    public static int SMS = 0;
    public static int VOICE = 1;
}
