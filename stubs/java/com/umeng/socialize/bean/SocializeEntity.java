/*
 * Stand-in for the Umeng social SDK's share entity (com.umeng.socialize), which no registry here
 * serves. One entity belongs to each social service and is handed back with every share outcome.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
