package com.privirex.app.util;

/**
 * One row of the order popup menu: its title and how many orders wait in that list.
 */
public class OrderCountItem {
    public final String title;
    public final int count;

    public OrderCountItem(String title, int count) {
        this.title = title;
        this.count = count;
    }
}
