/*
 * Holds a license text and its id, with a getter for the text.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class LicenseDao {
    public String content;
    public String id;

    public String getContent() {
        return content;
    }
}
