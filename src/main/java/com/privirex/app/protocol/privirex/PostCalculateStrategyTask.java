/*
 * Asks the server to price an exchange strategy for one trader and currency. execute wraps the
 * trader id, currency id and strategy in an ExchangeTraderCurrencyStrategyDao and nests it under
 * PostDao. It then posts it as JSON with the access token through PrivirexClient. The response is
 * parsed into a CalculatedDao holding a position, a tip and three price strings, and is handed to
 * the listener unchanged.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeStrategyDao;
import com.privirex.app.protocol.privirex.common.dao.ExchangeTraderCurrencyStrategyDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostCalculateStrategyTask {

    public static class CalculatedDao extends ResultDao {

        public static class PriceDao {

            public String calculated;
            public String reference;
            public String best;

        }

        /**
         * position is a primitive, so it reads 0 when the response omits it; the price getters
         * require price to be present.
         */
        public int position;
        public String tip;
        public PriceDao price;

        public int getCalculatedPosition() {
            return this.position;
        }

        public String getCalculatedTip() {
            return this.tip;
        }

        public String getCalculated() {
            return this.price.calculated;
        }

        public String getCalculatedReference() {
            return this.price.reference;
        }

        public String getCalculatedBest() {
            return this.price.best;
        }
    }

    /**
     * Exists only to give the JSON its wrapping key, so the body is {"currencyStrategy":{...}}
     * rather than the bare strategy object.
     */
    public static class PostDao {

        public ExchangeTraderCurrencyStrategyDao currencyStrategy;

        public PostDao(ExchangeTraderCurrencyStrategyDao currencyStrategy) {
            this.currencyStrategy = currencyStrategy;
        }

    }

    public static void execute(
        final int exchangeTraderId,
        final String currencyID,
        final ExchangeStrategyDao exchangeStrategy,
        final Context context,
        final String accessToken,
        final OnTaskFinishedListener<CalculatedDao> listener
    ) {
        ExchangeTraderCurrencyStrategyDao currencyStrategy = new ExchangeTraderCurrencyStrategyDao(exchangeTraderId, currencyID, exchangeStrategy);
        PostDao postDao = new PostDao(currencyStrategy);
        Gson gson = new Gson();
        String strData = gson.toJson(postDao);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), strData);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().postCalculateStrategy(accessToken, body), listener, context, new DaoConverter<CalculatedDao, CalculatedDao>() {
            @Override
            public CalculatedDao convert(CalculatedDao d) throws Exception {
                return d;
            }
        });
    }
}
