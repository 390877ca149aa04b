/*
 * Queries the best trader for a fiat currency, amount, type and payment method, and returns the
 * Call so the caller can keep or cancel it. The converter wraps the response in
 * ExchangeBestTrader, whose getters read the nested trader fields on demand and format numbers
 * through FormatHelper. The string "-1" marks a missing rate or price. getPriceUpDown compares a
 * previous price kept by the caller with the current formatted price.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.UserDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.UpDown;

import retrofit2.Call;

public class ExchangeBestTraderTask {

    public static Call<ExchangeBestTraderDao> execute(String fiatCurrencyCode, String amount, int type, String paymentMethodId, OnTaskFinishedListener<ExchangeBestTrader> listener) {
        // A null amount is replaced through nullToEmpty before it is used as a query value.
        String nonNullAmount = AppUtils.nullToEmpty(amount);
        Call<ExchangeBestTraderDao> call = PrivirexClient.getInstance().getApi().exchangeBestTrader(fiatCurrencyCode, nonNullAmount, type, paymentMethodId);
        PrivirexClient.enqueue(call, listener, null, new DaoConverter<ExchangeBestTraderDao, ExchangeBestTrader>() {

            @Override
            public ExchangeBestTrader convert(ExchangeBestTraderDao dao) throws Exception {
                return new ExchangeBestTrader(dao);
            }
        });
        return call;
    }

    public static class ExchangeBestTrader {
        private final ExchangeBestTraderDao mDao;

        public ExchangeBestTrader(ExchangeBestTraderDao mDao) {
            this.mDao = mDao;
        }

        public String getUserId() {
            return mDao.trader.user.id;
        }

        public String getUserName() {
            return mDao.trader.user.name;
        }

        public String getReferenceDesc() {
            return mDao.referenceDesc;
        }

        public String getRate() {
            // A rate of "-1" is shown as "--". Any other value is formatted, with "" as the
            // default.
            return mDao.trader.rate.equals("-1") ? "--" : FormatHelper.formatNumberOrDefault(mDao.trader.rate, "");
        }

        public String getOrderAmount() {
            return mDao.trader.orderAmount;
        }

        public String getMinLimit() {
            return FormatHelper.formatNumberOrDefault(mDao.trader.conditions.amount.moreThan, "");
        }

        public String getMaxLimit() {
            return FormatHelper.formatNumberOrDefault(mDao.trader.conditions.amount.lessThan, "");
        }

        public String getPrice() {
            // A price of "-1" gives "---". Otherwise the price is formatted, with "0" as the
            // default.
            return !getIsReferencePriceValid() ? "---" : FormatHelper.formatNumberOrDefault(mDao.trader.price, "0");
        }

        /**
         * Returns NORMAL when previousPrice is blank, when either price cannot be parsed, or when
         * the two differ by no more than 1e-15. For example, previous "10.5" and current "10.7"
         * give UP, and the reverse gives DOWN.
         */
        public UpDown getPriceUpDown(String previousPrice) {
            UpDown priceUpDown = UpDown.NORMAL;
            if (AppUtils.isBlank(previousPrice)) {
                return priceUpDown;
            }
            // This holds the previous price. Double.MAX_VALUE serves as the parse-failure marker,
            // so a real value equal to it is treated as unparsable.
            double currentValue = FormatHelper.parseDoubleOrDefault(previousPrice, Double.MAX_VALUE);
            if (currentValue == Double.MAX_VALUE) {
                return priceUpDown;
            }

            double newValue = FormatHelper.parseDoubleOrDefault(getPrice(), Double.MAX_VALUE);
            if (newValue == Double.MAX_VALUE) {
                return priceUpDown;
            } else if (newValue - currentValue > 0.000000000000001) {
                priceUpDown = UpDown.UP;
            } else if (currentValue - newValue > 0.000000000000001) {
                priceUpDown = UpDown.DOWN;
            }

            return priceUpDown;
        }

        public boolean getIsReferencePriceValid() {
            // Throws NullPointerException if trader or its price is missing from the response.
            return !mDao.trader.price.equals("-1");
        }

        public boolean isProfessionalTrader() {
            return mDao.trader.type == 1;
        }
    }

    public static class ExchangeBestTraderDao extends ResultDao {
        public String referenceDesc;
        public TraderDao trader;

        public static class TraderDao {
            public UserDao user;
            public String rate;
            public String orderAmount;
            public String balance;
            public int type;
            public ConditionsDao conditions;
            public String price;

            public static class ConditionsDao {
                public AmountDao amount;

                public static class AmountDao {
                    public String lessThan;
                    public String moreThan;
                }
            }
        }
    }
}
