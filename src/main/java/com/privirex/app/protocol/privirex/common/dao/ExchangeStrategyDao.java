/*
 * Trading strategy tree with two parts: a price part that points at a reference and has a float
 * ratio, and conditions that bound the amount. The constructor builds the whole tree in one call.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ExchangeStrategyDao {
    public static class AmountDao {
        public String moreThan;
        public String lessThan;
    }

    public static class ReferenceDao {
        public String id;
        public String name;
    }

    public static class ConditionsDao {
        public AmountDao amount;
    }

    public static class PriceDao {
        public ReferenceDao reference;
        public String floatRatio;
    }

    public PriceDao price;
    public ConditionsDao conditions;

    /**
     * All values stay strings. Only the reference id is set and its name is left null. amountMin
     * becomes moreThan and amountMax becomes lessThan.
     */
    public ExchangeStrategyDao(String priceReferenceId, String floatRatio, String amountMin, String amountMax) {
        price = new PriceDao();
        price.reference = new ReferenceDao();
        price.reference.id = priceReferenceId;
        price.floatRatio = floatRatio;

        conditions = new ConditionsDao();
        conditions.amount = new AmountDao();
        conditions.amount.moreThan = amountMin;
        conditions.amount.lessThan = amountMax;
    }
}
