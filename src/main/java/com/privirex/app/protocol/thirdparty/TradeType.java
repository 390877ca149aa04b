/*
 * Represents the side of a trade with numeric codes. It parses exchange wording and converts a
 * side into localized labels, a two-item list index or the opposite side.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;

public enum TradeType {
    UNKNOWN(0),
    BUY(1),
    SELL(2);
    private int code;

    TradeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TradeType fromCode(int code) {
        for (TradeType tradeType : TradeType.values()) {
            if (tradeType.getCode() == code) {
                return tradeType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Trims and uppercases first, so " bid " gives BUY and "ask" gives SELL; unmatched text
     * returns null, not UNKNOWN, and a null argument throws.
     */
    public static TradeType parse(String typeString) {
        typeString = typeString.trim().toUpperCase();
        if (typeString.equals("ASK") || typeString.equals("SELL")) {
            return SELL;
        } else if (typeString.equals("BID") || typeString.equals("BUY")){
            return BUY;
        }
        return null;
    }

    /**
     * UNKNOWN falls through to an empty string, and a null argument throws at the switch;
     * getActionLabel below behaves the same way.
     */
    public static String getLabel(TradeType tradeType) {
        switch (tradeType) {
            case BUY:
                return PrivirexApplication.getResourceString(R.string.trade_type_label_buy);
            case SELL:
                return PrivirexApplication.getResourceString(R.string.trade_type_label_sell);
        }
        return "";
    }

    public static String getActionLabel(TradeType tradeType) {
        switch (tradeType) {
            case BUY:
                return PrivirexApplication.getResourceString(R.string.trade_buy);
            case SELL:
                return PrivirexApplication.getResourceString(R.string.trade_sell);
        }
        return "";
    }

    /**
     * Any side other than BUY, including UNKNOWN, maps to 1, so fromIndex(toIndex(UNKNOWN)) is
     * SELL.
     */
    public static int toIndex(TradeType tradeType) {
        return tradeType.equals(BUY) ? 0 : 1;
    }

    public static TradeType fromIndex(int index) {
        // Indexes other than 0 and 1, such as 2 or -1, give UNKNOWN.
        return index == 0 ? BUY : index == 1 ? SELL : UNKNOWN;
    }

    /**
     * UNKNOWN maps to itself.
     */
    public static TradeType opposite(TradeType tradeType){
        return tradeType.equals(BUY) ? SELL : tradeType.equals(SELL) ? BUY : UNKNOWN;
    }
}
