/*
 * Fetches a trader's details for one currency by trader id. DirectDaoConverter passes the parsed
 * ExchangeTraderCurrency response straight to the listener. The getters read the nested user and
 * ad objects and convert the raw count, rate and currency code into display types.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.AdDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.UserDao;
import com.privirex.app.protocol.privirex.utils.DirectDaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;

import java.util.Currency;

public class ExchangeTraderCurrencyTask {

    public static void execute(String traderId, OnTaskFinishedListener<ExchangeTraderCurrency> l, Context context) {

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeTraderCurrency(traderId), l, context,
                new DirectDaoConverter<ExchangeTraderCurrency>());
    }

    public static class ExchangeTraderCurrency extends ResultDao {
        private String currencyCode;
        private AdDao ad;
        private UserDao user;
        private int orderAmount;
        private int orderAmountWithMe;
        private String rate;
        private int type;

        public String getTraderOrderAmount() {
            // Turns the integer count into decimal text, e.g. 12 becomes "12".
            return String.valueOf(orderAmount);
        }

        public float getTraderRate() {
            // Parses the rate string, with 0 as the result when it cannot be parsed, per the
            // helper's name.
            return FormatHelper.parseFloatOrZero(rate);
        }

        public Currency getCurrency() {

            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 code and NullPointerException for null.
            return Currency.getInstance(currencyCode);
        }

        public String getTraderName() {
            // user and ad are read without checks, so these getters need both to be present in the
            // response.
            return user.name;
        }

        public String getTraderId() {
            return user.id;
        }

        public String getTraderAdTitle() {
            return ad.title;
        }

        public String getTraderAdDesc() {
            return ad.desc;
        }

        public ExchangeTraderCurrency(String currencyCode, AdDao ad, UserDao user, int orderAmount,
                                      int orderAmountWithMe, String rate, int type) {
            this.currencyCode = currencyCode;
            this.ad = ad;
            this.user = user;
            this.orderAmount = orderAmount;
            this.orderAmountWithMe = orderAmountWithMe;
            this.rate = rate;
            this.type = type;
        }
    }
}
