/*
 * Fetches one trading strategy by id. DirectDaoConverter hands the parsed StrategyDetail, which is
 * itself the response DAO, to the listener. Its getters derive display values from the nested
 * strategy fields: normalized price and amount bounds, a joined payment-method list, and the
 * trader's trade type.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DirectDaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.util.List;

public class ExchangeStrategyDetailTask {

    public static void execute(String strategyId, OnTaskFinishedListener<StrategyDetail> l) {
        // No Context is passed; null goes in its place.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeStrategyDetail(strategyId), l, null,
                new DirectDaoConverter<StrategyDetail>());
    }

    public static class StrategyDetail extends ResultDao {
        private StrategyDao strategy;
        private UserDao user;

        public String getPrice() {
            // "0" is the default argument, here and for both amount bounds.
            return FormatHelper.normalizeNumber(strategy.price, "0");
        }

        public String getTraderLimitMin() {
            // The chain has no null checks, so a response lacking strategy, conditions or amount
            // throws a NullPointerException here and in getTraderLimitMax.
            return FormatHelper.normalizeNumber(strategy.conditions.amount.moreThan, "0");
        }

        public String getTraderLimitMax() {
            return FormatHelper.normalizeNumber(strategy.conditions.amount.lessThan, "0");
        }

        /**
         * Joins the methods in order with the delimiter; ["A","B","C"] with ", " gives "A, B, C".
         * Starting the loop at index 1 avoids a leading delimiter, and a null or empty list gives
         * "".
         */
        public String getPaymentMethods(String delimeter) {
            String result = "";
            if (strategy.paymentMethods != null && strategy.paymentMethods.size() > 0) {
                result = strategy.paymentMethods.get(0);
                for (int i = 1, size = strategy.paymentMethods.size(); i < size; i++) {
                    result = result + delimeter + strategy.paymentMethods.get(i);
                }
            }
            return result;
        }

        /**
         * role holds the wire value that TradeType.fromIndex maps to a trade type.
         */
        public TradeType getTraderTradeType() {
            return TradeType.fromIndex(strategy.role);
        }

        static class StrategyDao {

            int role;
            ConditionsDao conditions;
            String price;
            List<String> paymentMethods;

            static class ConditionsDao {
                AmountDao amount;

                static class AmountDao {
                    String moreThan;
                    String lessThan;
                }
            }
        }

        private static class UserDao {
            String amountLimit;
        }
    }

}
