/*
 * Wraps either a java.util.Currency or a bare code string, picks one of them once at construction,
 * and forwards each accessor to whichever is set, so callers can handle the "BCC" code like any
 * JDK currency.
 */
package com.privirex.app.util;

import java.io.Serializable;
import java.util.Locale;

public class Currency implements Serializable {

    public String code;
    public java.util.Currency currency;
    /**
     * True means only code was set and currency is left null; every getter checks this flag before
     * dereferencing currency.
     */
    private boolean usesCode;

    Currency(java.util.Currency currency) {
        this.currency = currency;
        usesCode = false;
    }

    Currency(String code) {
        this.code = code;
        usesCode = true;
    }

    public static Currency fromCode(String code) {
        // "BCC" is kept as a raw code instead of being looked up as a java.util.Currency
        if (AppUtils.isEmpty(code) || !code.equals("BCC")) {
            // Any code other than "BCC", including an empty one, goes to the JDK lookup.
            return new Currency(java.util.Currency.getInstance(code));
        } else {
            return new Currency(code);
        }
    }

    public static Currency fromLocale(Locale locale) {
        return new Currency(java.util.Currency.getInstance(locale));
    }

    public String getCurrencyCode() {
        return usesCode ? code : currency.getCurrencyCode();
    }

    public String getSymbol() {
        // A raw code has no separate symbol, so the code itself is returned.
        return usesCode ? code : currency.getSymbol();
    }

    public String getSymbol(Locale locale) {
        return usesCode ? code : currency.getSymbol(locale);
    }

    public int getDefaultFractionDigits() {
        // A raw code has no defined default, reported as -1 like java.util.Currency pseudo-currencies.
        return usesCode ? -1 : currency.getDefaultFractionDigits();
    }

    @Override
    public String toString() {
        return usesCode ? code : currency.toString();
    }
}
