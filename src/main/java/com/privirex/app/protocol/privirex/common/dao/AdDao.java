/*
 * Holds an ad's title and description, both set by the constructor.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class AdDao {
    public String title;
    public String desc;

    public AdDao(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
