/*
 * Base result with a code, a message and a data flag, exposed only through getters. SignedDataDao
 * and SignupResultDao extend it.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ResultDao {
    private int code;
    private String message;
    private boolean hasData;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasData() {
        return hasData;
    }
}
