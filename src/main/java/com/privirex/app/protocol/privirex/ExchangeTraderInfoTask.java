/*
 * Loads a user's trader profile, which arrives as signed data. The converter verifies the
 * signature, parses the inner signedData JSON string with Gson into ExchangeTraderInfoDao, and
 * wraps the result in ExchangeTraderInfo. The wrapper builds one ExchangeTraderCurrencyStrategy
 * per currency entry at construction, and its other getters read the DAO fields on each call.
 * isTrader is the check to make before using the traderInfo-based getters.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.CurrencyConfigDao;
import com.privirex.app.protocol.privirex.common.dao.ExchangeTraderCurrencyStrategyDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeTraderCurrencyStrategy;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExchangeTraderInfoTask {

    public static void execute(int userId, OnTaskFinishedListener<ExchangeTraderInfo> l) {

        // No Context is passed; null goes in its place.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeTraderInfo(userId), l, null,
                new DaoConverter<SignedDataDao, ExchangeTraderInfoTask.ExchangeTraderInfo>() {

            @Override
            public ExchangeTraderInfoTask.ExchangeTraderInfo convert(SignedDataDao signedDataDao) throws Exception {
                // Verification comes before parsing, and an exception thrown here ends convert
                // before Gson reads the payload.
                SignUtil.verifySignedData(signedDataDao);
                // The payload is a JSON string nested inside the outer response, so it needs its
                // own Gson pass into the inner DAO.
                ExchangeTraderInfoDao exchangeTraderInfoDao = new Gson().fromJson(signedDataDao.signedData, ExchangeTraderInfoDao.class);
                return new ExchangeTraderInfoTask.ExchangeTraderInfo(exchangeTraderInfoDao);
            }
        });
    }

    public static class ExchangeTraderInfoDao {
        public static class TipDao {

            public String text;
            public String url;
        }

        public static class TraderInfoDao {

            public static class CurrenciesDao {

                public CurrencyConfigDao config;
                public ExchangeTraderCurrencyStrategyDao currencyStrategy;
                public String currencyCode;
                public TradeStatDao stat;
            }

            public static class TradeStatDao {

                public String orderAmount;
                public String btcAmount;
            }

            public List<CurrenciesDao> currencies;
            public TradeStatDao tradeStat;
            public String rate;
            public String feeRatio;
        }

        public long tonce;
        public TipDao tip;
        public TraderInfoDao traderInfo;
    }

    public static class ExchangeTraderInfo {

        private ExchangeTraderInfoDao mDao;
        private List<ExchangeTraderCurrencyStrategy> mCurrencies = new ArrayList<>();

        public ExchangeTraderInfo(ExchangeTraderInfoDao dao) {
            mDao = dao;
            // A missing traderInfo or an empty currency list leaves mCurrencies empty rather than
            // null.
            if (mDao.traderInfo != null && mDao.traderInfo.currencies != null && mDao.traderInfo.currencies.size() > 0) {
                for (int i = 0; i < mDao.traderInfo.currencies.size(); i++) {
                    mCurrencies.add(new ExchangeTraderCurrencyStrategy(mDao.traderInfo.currencies.get(i)));
                }
            }
        }

        public String getRatingString() {
            return AmountFormatter.formatOneDecimal(getRating());
        }

        public boolean isRatingAvailable() {
            // Only the exact string "-1" counts as no rating, and a null rate throws here.
            return !mDao.traderInfo.rate.equals("-1");
        }

        public float getRating() {
            // The rate is parsed with 0.0 as the default and narrowed to float; for example, "4.5"
            // gives 4.5f.
            return FormatHelper.parseUsDouble(mDao.traderInfo.rate, 0.0).floatValue();
        }

        public String getOrderAmount() {
            // These getters dereference traderInfo and tradeStat with no checks, so call them only
            // when isTrader returns true.
            return mDao.traderInfo.tradeStat.orderAmount;
        }

        public String getBtcAmount() {
            // Unlike the raw orderAmount, btcAmount is normalized, with "" as the default
            // argument.
            return FormatHelper.normalizeNumber(mDao.traderInfo.tradeStat.btcAmount, "");
        }

        public String getFee() {
            return mDao.traderInfo.feeRatio;
        }

        public String getTipText() {
            // tip is read without a check, so a response lacking it throws here and in getTipLink.
            return mDao.tip.text;
        }

        public String getTipLink() {
            return mDao.tip.url;
        }

        public List<ExchangeTraderCurrencyStrategy> getCurrencies() {
            return mCurrencies;
        }

        public boolean isTrader() {
            // Whether traderInfo is present is the only signal that this user is a trader.
            return mDao.traderInfo != null;
        }

    }

}
