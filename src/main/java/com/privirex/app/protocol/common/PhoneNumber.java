/*
 * Immutable holder of a country string and a number string, both kept as given.
 */
package com.privirex.app.protocol.common;

public class PhoneNumber {
    public final String country;
    public final String number;

    public PhoneNumber(String country, String number) {
        this.country = country;
        this.number = number;
    }
}
