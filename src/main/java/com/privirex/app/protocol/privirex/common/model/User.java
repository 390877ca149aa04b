/*
 * Read-only view of a user record that gives the name, the id and a typed role.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.protocol.privirex.common.dao.UserDao;

public class User {
    private final UserDao mDao;

    public User(UserDao dao) {
        mDao = dao;
    }

    public String getName() {
        return mDao.name;
    }

    public String getId() {
        return mDao.id;
    }

    /**
     * Role numbers without a match map to UNKNOWN. For example, 1 gives SERVICER and 2 gives
     * UNKNOWN.
     */
    public UserRole getRole() {
        return UserRole.fromId(mDao.role);
    }
}
