/*
 * The contract each push SDK wrapper implements, so that PushManager2 can drive registration,
 * token lookup and per-platform preference keys the same way.
 */
package com.privirex.app.push;

import java.util.Set;

public interface PushPlatform {
    void setToken(String token);
    void register(String alias, Set<String> tags);
    void unregister();
    String getToken();
    String getRegisterFlagKey();
    String getLastRegisterKey();
    PushType getType();
}
