/*
 * Lists the kinds of ledger entries reported by exchanges and turns them into localized labels.
 * Parsing needs an exact constant name after trimming and uppercasing. getLabel folds the generic
 * sides and their exchange synonyms into the shared trade labels.
 */
package com.privirex.app.protocol.thirdparty;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;

public enum TransactionType {
    FUNDBTC,
    WITHDRAWBTC,
    FUNDMONEY,
    WITHDRAWMONEY,
    REFUNDMONEY,
    BUYBTC,
    SELLBTC,
    REFUNDBTC,
    TRADEFEE,
    REBATE,
    FUNDLTC,
    REFUNDLTC,
    WITHDRAWLTC,
    BUYLTC,
    SELLLTC,
    /**
     * Generic sides; ASK and BID are exchange words for SELL and BUY.
     */
    BUY,
    SELL,
    ASK,
    BID;

    /**
     * Unlike Currency2.fromString, there is no fallback: " buybtc " gives BUYBTC, but unmatched
     * text throws IllegalArgumentException and null throws NullPointerException.
     */
    public static TransactionType fromString(String currencyString) {
        return TransactionType.valueOf(currencyString.trim().toUpperCase());
    }

    /**
     * Every current constant has a case, so the trailing empty string is returned only for a
     * constant without a case; a null type throws at the switch.
     */
    public static String getLabel(TransactionType type) {
        switch (type) {
            case FUNDBTC:
                return PrivirexApplication.getResourceString(R.string.transaction_fund_btc);
            case WITHDRAWBTC:
                return PrivirexApplication.getResourceString(R.string.transaction_withdraw_btc);
            case FUNDMONEY:
                return PrivirexApplication.getResourceString(R.string.transaction_fund_money);
            case WITHDRAWMONEY:
                return PrivirexApplication.getResourceString(R.string.transaction_withdraw_money);
            case REFUNDMONEY:
                return PrivirexApplication.getResourceString(R.string.transaction_refund_money);
            case BUYBTC:
                return PrivirexApplication.getResourceString(R.string.transaction_buy_btc);
            case SELLBTC:
                return PrivirexApplication.getResourceString(R.string.transaction_sell_btc);
            case REFUNDBTC:
                return PrivirexApplication.getResourceString(R.string.transaction_refund_btc);
            case TRADEFEE:
                return PrivirexApplication.getResourceString(R.string.transaction_trade_fee);
            case REBATE:
                return PrivirexApplication.getResourceString(R.string.transaction_rebate);
            case FUNDLTC:
                return PrivirexApplication.getResourceString(R.string.transaction_fund_ltc);
            case REFUNDLTC:
                return PrivirexApplication.getResourceString(R.string.transaction_refund_ltc);
            case WITHDRAWLTC:
                return PrivirexApplication.getResourceString(R.string.transaction_withdraw_ltc);
            case BUYLTC:
                return PrivirexApplication.getResourceString(R.string.transaction_buy_ltc);
            case SELLLTC:
                return PrivirexApplication.getResourceString(R.string.transaction_sell_ltc);
            // BUY and BID share the trade_buy string, just as SELL and ASK share trade_sell, which
            // are the same resources TradeType.getActionLabel returns.
            case BUY:
            case BID:
                return PrivirexApplication.getResourceString(R.string.trade_buy);
            case SELL:
            case ASK:
                return PrivirexApplication.getResourceString(R.string.trade_sell);
        }
        return "";
    }
}
