/*
 * Holds two integer codes, 0 for SMS and 1 for VOICE; both are static but not final.
 */
package com.privirex.app.protocol.account;

public class VerifyWay {
    public static int SMS = 0;
    public static int VOICE = 1;
}
