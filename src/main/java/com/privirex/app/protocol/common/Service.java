/*
 * Immutable pair of an int service type and an id string.
 */
package com.privirex.app.protocol.common;

public class Service {
    public final int type;
    public final String id;

    public Service(int type, String id) {
        this.type = type;
        this.id = id;
    }
}
