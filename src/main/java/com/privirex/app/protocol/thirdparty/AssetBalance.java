package com.privirex.app.protocol.thirdparty;

public class AssetBalance {
    private Currency2 currency;
    private double frozen;
    private double available;
    private double total;
    private String label;

    public Currency2 getCurrency() {
        return currency;
    }

    public double getFrozen() {
        return frozen;
    }

    public double getAvailable() {
        return available;
    }

    public double getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Available is derived, never passed in. For example, total 5.0 and frozen 1.5 give available
     * 3.5. A negative result is not caught.
     */
    public AssetBalance(Currency2 currency, double frozen, double total, String label) {
        this.currency = currency;
        this.frozen = frozen;
        this.total = total;
        this.available = total - frozen;
        this.label = label;
    }
}
