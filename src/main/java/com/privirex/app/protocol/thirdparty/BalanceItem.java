/*
 * Holds one currency's balance: the frozen and total amounts given to the constructor, the
 * available amount worked out from them, and a unit label.
 */
package com.privirex.app.protocol.thirdparty;

public class BalanceItem {
    private CurrencyType mCurrencyType;
    private double mFrozen;
    private double mTotal;
    private double mAvailable;
    private String mUnitText;

    public CurrencyType getCurrencyType() {
        return mCurrencyType;
    }

    public double getAvailable() {
        return mAvailable;
    }

    public double getFrozen() {
        return mFrozen;
    }

    public double getTotal() {
        return mTotal;
    }

    public String getUnitText() {
        return mUnitText;
    }

    public BalanceItem(CurrencyType currencyType, double frozen, double total, String unitText) {
        mCurrencyType = currencyType;
        mFrozen = frozen;
        mTotal = total;
        // Available is total minus frozen, so a total of 10 with 2.5 frozen gives 7.5.
        mAvailable = total - frozen;
        mUnitText = unitText;
    }
}
