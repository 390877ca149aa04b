/*
 * Fetches reference market prices for one currency code and turns the response into a list of
 * display entries. execute enqueues the API call through PrivirexClient with a converter that
 * wraps the parsed ExchangePriceReferencesDao in ExchangePriceReferences. That constructor copies
 * each MarketDao into an ExchangePriceReferenceMarket, normalizing the price along the way. The
 * listener receives the converted ExchangePriceReferences.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.List;

public class ExchangePriceReferenceTask {

    public static void execute(String currencyCode, OnTaskFinishedListener<ExchangePriceReferences> listener, Context context) {

        // PrivirexClient.enqueue applies the converter to the parsed response, and the listener
        // receives what convert returns.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangePriceReference(currencyCode), listener, context,
                new DaoConverter<ExchangePriceReferencesDao, ExchangePriceReferences>() {
            @Override
            public ExchangePriceReferences convert(ExchangePriceReferencesDao exchangePriceReferencesDao) throws Exception {
                return new ExchangePriceReferences(exchangePriceReferencesDao);
            }
        });
    }

    public static class ExchangePriceReferences {

        private final ExchangePriceReferencesDao mDao;
        private final List<ExchangePriceReferenceMarket> mMarkets;

        public ExchangePriceReferences(ExchangePriceReferencesDao dao) {
            // The list is created before the null check, so getReferenceMarkets returns an empty
            // list rather than null when markets is missing or empty.
            mMarkets = new ArrayList<>();
            mDao = dao;
            if (mDao.markets != null && mDao.markets.size() > 0) {
                for (int i = 0; i < mDao.markets.size(); i++) {
                    ExchangePriceReferencesDao.MarketDao marketDao = mDao.markets.get(i);
                    // Entries keep the server's order. id and name are copied unchanged, and only
                    // the price passes through FormatHelper.normalizeNumber with "" as its default
                    // argument.
                    mMarkets.add(new ExchangePriceReferenceMarket(marketDao.id, marketDao.name,
                            FormatHelper.normalizeNumber(marketDao.price, "")));
                }
            }
        }

        /**
         * Returns the internal list itself, so a caller that modifies it changes this object's
         * contents.
         */
        public List<ExchangePriceReferenceMarket> getReferenceMarkets() {
            return mMarkets;
        }

    }

    public static class ExchangePriceReferencesDao extends ResultDao {
        public BkOtcPriceDao bkOtcPrice;
        /**
         * May be absent from the response; the ExchangePriceReferences constructor treats null and
         * empty the same way.
         */
        public List<MarketDao> markets;

        public static class BkOtcPriceDao {
            public String buy;
            public String sell;
        }

        public static class MarketDao {
            public String id;
            public String name;
            public String price;
        }
    }

    public static class ExchangePriceReferenceMarket {

        private String mId;
        private String mName;
        private String mPrice;

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getPrice() {
            return mPrice;
        }

        public ExchangePriceReferenceMarket(String id, String name, String price) {
            mId = id;
            mName = name;
            mPrice = price;
        }

        @Override
        public String toString() {
            // Yields name followed by the price in parentheses, with a space between them; a
            // market "alpha" priced "10.5" gives "alpha (10.5)".
            return getName() + " (" + getPrice() + ")";
        }
    }

}
