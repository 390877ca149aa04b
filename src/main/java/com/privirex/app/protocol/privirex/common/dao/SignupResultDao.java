/*
 * Result that also returns the new user's id and name.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class SignupResultDao extends ResultDao {
    public static class UserDao {
        public String id;
        public String name;
    }

    public UserDao user;
}
