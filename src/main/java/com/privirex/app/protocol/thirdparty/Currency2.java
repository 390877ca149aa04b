/*
 * Enumerates the supported currencies, each with a numeric code, name and unit string resources
 * and an optional icon. Lookups by code or by name fall back to UNKNOWN instead of failing, and
 * toString gives the localized full name rather than the constant name.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;

public enum Currency2 {
    /**
     * UNKNOWN is the fallback of both lookups; it and four other constants carry a null icon, so
     * callers of getIcon must handle null.
     */
    UNKNOWN(0, R.string.unknown, R.string.unit_null, null),
    CNY(1, R.string.cny_full_name, R.string.unit_yuan, PrivirexIcon.bk_cny),
    USD(2, R.string.usd_full_name, R.string.unit_dollar, PrivirexIcon.bk_usd),
    BTC(3, R.string.btc_full_name, R.string.unit_null, PrivirexIcon.bk_bitcoin),
    LTC(4, R.string.ltc_full_name, R.string.unit_null, null),
    DOG(5, R.string.dog_full_name, R.string.unit_null, null),
    BTS(6, R.string.bts_full_name, R.string.unit_null, null),
    YUN(7, R.string.yun_full_name, R.string.unit_null, null);

    private int code;
    private int nameResId;
    private int unitResId;
    private PrivirexIcon icon;

    Currency2(int code, int nameResId, int unitResId, PrivirexIcon icon) {
        this.code = code;
        this.nameResId = nameResId;
        this.unitResId = unitResId;
        this.icon = icon;
    }

    public int getCode() {
        return code;
    }

    public int getNameResId() {
        return nameResId;
    }

    @Override
    public String toString() {
        // Returns display text, so use name() wherever the constant's identifier is needed, as
        // fromString expects.
        return AppUtils.getAppString(getNameResId());
    }

    public int getUnitResId() {
        return unitResId;
    }

    public PrivirexIcon getIcon() {
        return icon;
    }

    /**
     * Scans all values in turn; an unmatched code such as 9 yields UNKNOWN.
     */
    public static Currency2 fromCode(int code) {
        for (Currency2 currency : Currency2.values()) {
            if (currency.getCode() == code) {
                return currency;
            }
        }
        return UNKNOWN;
    }


    public static Currency2 fromString(String currencyString) {
        // Case-insensitive: "btc" gives BTC, while "xyz" gives UNKNOWN, as does "unknown" itself
        // by name.
        return isValid(currencyString) ? Currency2.valueOf(currencyString.toUpperCase()) : UNKNOWN;
    }

    public static boolean isValid(String currencyString) {
        boolean isValid = false;
        try {
            // Any exception counts as invalid, including the NullPointerException thrown for a
            // null argument, so null is reported invalid instead of propagating.
            Currency2.valueOf(currencyString.toUpperCase());
            isValid = true;
        } catch (Exception ignored) {
        }
        return isValid;
    }
}
