/*
 * Fetches the trader list for a role and currency and turns the response into display models.
 * execute serializes an ExchangeTraderListRequestDao to JSON and sends it through PrivirexClient.
 * Its converter hands the ExchangeTraderListDao to ExchangeTraderList, which pairs each config
 * trader with the volatile entry at the same index to build an ExchangeTrader. The static sConfig
 * holds the last config received: its hash goes out with each request, and a response without a
 * config is filled from the config whose hash was sent.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.UpDown;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ExchangeTraderListTask {

    /**
     * Holds the parsed response and the list of models built from it; after construction the DAO
     * is read only for referenceDesc.
     */
    public static class ExchangeTraderList {
        final ExchangeTraderListDao mDao;
        List<ExchangeTrader> mTraderList;

        /**
         * Builds the whole list once, here; if config or config.traders is null, the list stays
         * empty.
         */
        public ExchangeTraderList(ExchangeTraderListDao dao) {
            mTraderList = new ArrayList<>();
            mDao = dao;

            if (mDao.config != null && mDao.config.traders != null) {
                // The loop bound comes from volatileList while traders is read with the same
                // index, so entry i of both lists describes one trader.
                final int size = mDao.volatileList.size();
                for (int i = 0; i < size; i++) {
                    ExchangeTraderListDao.ConfigDao.TradersDao trader = mDao.config.traders.get(i);
                    // skip null entries in the trader list
                    if (trader != null) {
                        // Read only for a non-null trader, so the volatile entry paired with a
                        // null trader is dropped with it.
                        ExchangeTraderListDao.VolatileDao vol = mDao.volatileList.get(i);
                        // Maps the short volatile names onto the model in constructor order: p to
                        // price, r to rate, oa to orderAmount, oawm to orderAmountWithMe, then
                        // c.a.mt to minLimit and c.a.lt to maxLimit.
                        ExchangeTrader traderModel =
                                new ExchangeTrader(trader.user.id,
                                        trader.user.name,
                                        trader.type,
                                        trader.currencyCode,
                                        trader.role,
                                        // vol
                                        vol.p,
                                        vol.r,
                                        vol.oa,
                                        vol.oawm,
                                        vol.c.a.mt,
                                        vol.c.a.lt,
                                        trader.paymentMethods,
                                        trader.ad,
                                        trader.strategyId);
                        mTraderList.add(traderModel);
                    }
                }
            }
        }

        /**
         * Returns the field itself rather than a copy, so a caller that changes the list changes
         * this object.
         */
        public final List<ExchangeTrader> getTraderList() {
            return mTraderList;
        }

        public String getReferenceDesc() {
            return AppUtils.nullToEmpty(mDao.referenceDesc);
        }
    }

    /**
     * Display model of one trader whose fields are set only in the constructor; the getters format
     * price, rate and limits from the raw strings on each call.
     */
    public static class ExchangeTrader {
        private String userId;
        private String userName; // real name
        private int type;
        private String currencyCode;
        private int role;
        private String price;
        private String rate;
        private String orderAmount;
        private String orderAmountWithMe;
        private String minLimit;
        private String maxLimit;
        private List<String> paymentMethods;
        private String ad; // advertisement
        private String strategyId;

        public ExchangeTrader(String userId, String userName, int type, String currencyCode,
                              int role, String price, String rate, String orderAmount,
                              String orderAmountWithMe, String minLimit, String maxLimit,
                              List<String> paymentMethods, String ad, String strategyId) {
            this.userId = userId;
            this.userName = userName;
            this.type = type;
            this.currencyCode = currencyCode;
            this.role = role;
            this.price = price;
            this.rate = rate;
            this.orderAmount = orderAmount;
            this.orderAmountWithMe = orderAmountWithMe;
            this.minLimit = minLimit;
            this.maxLimit = maxLimit;
            this.paymentMethods = paymentMethods;
            this.ad = ad;
            this.strategyId = strategyId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getType() {
            return type;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public int getRole() {
            return role;
        }

        public String getPrice() {
            return FormatHelper.normalizeNumber(price, "");
        }

        /**
         * The value "-1" is shown as "--" instead of being passed to normalizeNumber.
         */
        public String getRate() {
            if (rate.equals("-1")) {
                return "--";
            }
            return FormatHelper.normalizeNumber(rate, "");
        }

        /**
         * Numeric rate for calculations: "-1" maps to 0, and 0.0 is the default passed to
         * parseUsDouble.
         */
        public float getRateFloat() {
            if (rate.equals("-1")) {
                return 0;
            }
            return FormatHelper.parseUsDouble(rate, 0.0).floatValue();
        }

        public String getOrderAmount() {
            return orderAmount;
        }

        /**
         * orderAmountWithMe must hold a decimal integer string; Integer.parseInt throws
         * NumberFormatException otherwise, for example on "1.5".
         */
        public int getOrderAmountWithMe() {
            return Integer.parseInt(orderAmountWithMe);
        }

        public String getMinLimit() {
            return FormatHelper.normalizeNumber(minLimit, "");
        }

        public String getMaxLimit() {
            return FormatHelper.normalizeNumber(maxLimit, "");
        }

        /**
         * Joins the methods with "/", so ["A", "B", "C"] gives "A/B/C" and a single entry is
         * returned alone; null or empty gives "".
         */
        public String getPaymentMethods() {
            if (paymentMethods == null || paymentMethods.size() <= 0) return "";
            String s = paymentMethods.get(0);
            for (int i = 1, size = paymentMethods.size(); i < size; i++) {
                s += "/" + paymentMethods.get(i);
            }
            return s;
        }

        /**
         * Compares this trader's normalized price with referPrice. A blank reference, or either
         * side equal to Double.MAX_VALUE (the default passed to the parser), yields NORMAL.
         */
        public UpDown getPriceUpDown(String referPrice) {
            if (AppUtils.isBlank(referPrice)) return UpDown.NORMAL;
            double referPriceNum = FormatHelper.parseDoubleOrDefault(referPrice, Double.MAX_VALUE);
            if (referPriceNum == Double.MAX_VALUE) return UpDown.NORMAL;
            double selfPriceNum = FormatHelper.parseDoubleOrDefault(getPrice(), Double.MAX_VALUE);
            if (selfPriceNum == Double.MAX_VALUE) return UpDown.NORMAL;
            // The 1e-15 margin keeps equal prices NORMAL; for example, price "10.5" against
            // reference "10" differs by 0.5 and gives UP, and "9" against "10" gives DOWN.
            return (selfPriceNum - referPriceNum > 1e-15) ? UpDown.UP : (referPriceNum - selfPriceNum > 1e-15) ? UpDown.DOWN : UpDown.NORMAL;
        }

        /**
         * Compares the normalized price, not the raw field, with "-1".
         */
        public boolean getIsReferencePriceValid() {
            return !getPrice().equals("-1");
        }

        public String getAd() {
            // A non-blank ad is prefixed with the R.string.ad label and a colon, as in
            // "label:text"; a blank ad gives "".
            return AppUtils.isBlank(ad) ? "" : AppUtils.getAppString(R.string.ad) + ":" + AppUtils.nullToEmpty(ad);
        }

        public String getStrategyId() {
            return strategyId;
        }

    }

    /**
     * Response body as Gson fills it: config carries the per-trader fields, and volatileList
     * carries per-trader numbers in the same order as config.traders.
     */
    public static class ExchangeTraderListDao extends ResultDao {

        public ConfigDao config;

        public static class ConfigDao {
            public static class TradersDao {
                public static class UserDao {
                    public String id;
                    public String name;
                }

                public UserDao user;
                public int type;
                public String currencyCode;
                public int role;

                public List<String> paymentMethods;
                public String ad;
                public String strategyId;
            }

            public List<TradersDao> traders;
            /**
             * Sent back as tradersHash in later requests through sConfig.
             */
            public String hash;
        }

        public String referenceDesc;

        public static class VolatileDao {
            public static class CDao {
                public static class ADao {
                    public String lt;
                    public String mt;
                }

                public ADao a;
            }

            public String p;
            public String r;
            public String oa;
            public String oawm;
            public CDao c;
        }

        /**
         * "volatile" is a Java keyword, so the field has another name and SerializedName maps the
         * JSON key onto it.
         */
        @SerializedName("volatile")
        public List<VolatileDao> volatileList;
    }

    /**
     * Gson writes these field names as the JSON keys of the request body.
     */
    public static class ExchangeTraderListRequestDao {
        public static class FilterDao {
            /**
             * The filter JSON uses the keys t and v, for example {"t":1,"v":"100"}.
             */
            public int t;
            public String v;

            public FilterDao(int type, String value) {
                this.t = type;
                this.v = value;
            }
        }

        public int traderRole;
        public String currencyCode;
        public String tradersHash;
        public int sort;
        // filter by a specific value, 1:amount, 2:total
        public ArrayList<FilterDao> filter;
    }

    /**
     * Shared by every call: read when a request is built and replaced in the converter whenever a
     * response carries a config.
     */
    private static ExchangeTraderListDao.ConfigDao sConfig;

    /**
     * Not final; FILTER_NONE is checked only by executeWithFilter, where it means no filter list
     * is sent.
     */
    public static int FILTER_NONE = -1;
    public static int FILTER_AMOUNT = 1;
    public static int FILTER_TOTAL = 2;

    /**
     * Sends one request and returns the Retrofit call, which the caller can cancel; the result
     * reaches the listener through PrivirexClient.enqueue.
     */
    public static Call<ExchangeTraderListDao> execute(int traderRole, String currencyCode, int sort, ArrayList<ExchangeTraderListRequestDao.FilterDao> filter, OnTaskFinishedListener<ExchangeTraderList> listener, Context context) {
        ExchangeTraderListRequestDao dao = new ExchangeTraderListRequestDao();
        dao.traderRole = traderRole;
        dao.currencyCode = currencyCode;
        // "0" is sent until a config has been cached, which covers the first request. The config
        // whose hash is sent is the one an answer without a config confirms.
        final ExchangeTraderListDao.ConfigDao sentConfig = sConfig;
        dao.tradersHash = sentConfig != null && sentConfig.hash != null ? sentConfig.hash : "0";
        dao.sort = sort;
        dao.filter = filter;
        // Gson leaves null fields out by default, so a null filter omits the "filter" key
        // entirely.
        String req = new Gson().toJson(dao);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), req);
        Call<ExchangeTraderListDao> call = PrivirexClient.getInstance().getApi().exchangeTraderList(body);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<ExchangeTraderListDao, ExchangeTraderList>() {
            @Override
            public ExchangeTraderList convert(ExchangeTraderListDao src) throws Exception {
                // A response that carries a config replaces the cache. A response without one gets
                // the config whose hash the request sent, which may still be null.
                if (src.config != null) {
                    sConfig = src.config;
                } else {
                    src.config = sentConfig;
                }
                return new ExchangeTraderList(src);
            }
        });

        return call;
    }

    /**
     * Same request with no filter; the call is not returned, so it cannot be cancelled from here.
     */
    public static void execute(int traderRole, String currencyCode, int sort, OnTaskFinishedListener<ExchangeTraderList> listener, Context context) {
        execute(traderRole, currencyCode, sort, null, listener, context);
    }

    /**
     * Wraps a single filter in a list; for example, FILTER_AMOUNT with "100" sends
     * [{"t":1,"v":"100"}], while FILTER_NONE sends none and ignores filterValue.
     */
    public static Call<ExchangeTraderListDao> executeWithFilter(int traderRole, String currencyCode, int sort, int filterType, String filterValue, OnTaskFinishedListener<ExchangeTraderList> listener, Context context) {
        Call<ExchangeTraderListDao> call;
        if (filterType == FILTER_NONE) {
            call = execute(traderRole, currencyCode, sort, null, listener, context);
        } else {
            ArrayList<ExchangeTraderListRequestDao.FilterDao> filter = new ArrayList<>();
            filter.add(new ExchangeTraderListRequestDao.FilterDao(filterType, filterValue));
            call = execute(traderRole, currencyCode, sort, filter, listener, context);
        }

        return call;
    }
}
