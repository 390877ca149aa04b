/*
 * Raw user record; User wraps it and maps role through UserRole.fromId.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class UserDao {
    public String id;
    public String name;
    public String avatar;
    public int role;
}
