package com.privirex.app.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Country names and telephone area codes by ISO 3166 region code ("CN", "US", ...), taken from
 * the phone number library and the system locale data.
 */
public class CountryCodes {

    /**
     * The country's name in the device language, e.g. "United States" for "US". Case is ignored.
     */
    public static String getCountryName(String regionCode) {
        return new Locale("", regionCode.trim().toUpperCase(Locale.US)).getDisplayCountry();
    }

    /**
     * The area code without "+", e.g. "86" for "CN". An unknown or blank region gives "".
     */
    public static String getAreaCode(String regionCode) {
        if (regionCode == null) {
            return "";
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode.trim().toUpperCase(Locale.US));
        return code == 0 ? "" : String.valueOf(code);
    }
}
