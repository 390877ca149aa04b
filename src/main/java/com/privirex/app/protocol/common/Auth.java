/*
 * Immutable pairing of an Access with a long tonce value.
 */
package com.privirex.app.protocol.common;

public class Auth {
    public final Access access;
    public final long tonce;

    public Auth(Access access, long tonce) {
        this.access = access;
        this.tonce = tonce;
    }
}
