/*
 * Places a buy or a sell against an existing requirement. execute formats the amount, wraps it
 * with its type in AmountDao under "amount" beside "requestId", and sends a plain request body.
 * BUY uses command 3440 and the buy endpoint, and SELL uses command 3441 and the sell endpoint.
 * Each branch has its own converter and response DAO, both feeding
 * ExchangeRequirementBuySellResult. The buy response carries the seller's details and the sell
 * response the buyer's, so the result always describes the counterparty.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.dao.ExchangeOrderBasicDao;
import com.privirex.app.protocol.privirex.common.dao.ExchangeTraderDetailDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderBasic;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import java.util.Currency;

import okhttp3.RequestBody;

public class ExchangeRequirementBuySellTask {

    public static void execute(TradeType tradeType, int amountType, String amount, String requirementId, OnTaskFinishedListener<ExchangeRequirementBuySellResult> listener, Context context) {

        // The amount is normalized once, before either branch, so AmountDao.value holds the
        // formatted string.
        amount = FormatHelper.formatNumberOrDefault(amount, "");

        // amountType is forwarded unchanged as AmountDao.type.
        RequestParams params = new RequestParams().addParam("amount", new AmountDao(amountType, amount))
                .addParam("requestId", requirementId);

        // tradeType must be non-null. A value other than BUY or SELL matches neither branch, so
        // nothing is sent and the listener is never called.
        if (tradeType.equals(TradeType.BUY)) {
            RequestBody requestBody = SignUtil.buildPlainRequestBody(3440 /* Exchange Requirement Buy */, params);

            PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRequirementBuy(requestBody), listener, context,
                    new DaoConverter<ExchangeRequirementBuyResultDao, ExchangeRequirementBuySellResult>() {
                        @Override
                        public ExchangeRequirementBuySellResult convert(ExchangeRequirementBuyResultDao exchangeRequirementBuyOrderResultDao) throws Exception {
                            return new ExchangeRequirementBuySellResult(exchangeRequirementBuyOrderResultDao);
                        }
                    });

        } else if (tradeType.equals(TradeType.SELL)) {

            RequestBody requestBody = SignUtil.buildPlainRequestBody(3441 /* Exchange Requirement Sell */, params);

            PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRequirementSell(requestBody), listener, context,
                    new DaoConverter<ExchangeRequirementSellResultDao, ExchangeRequirementBuySellResult>() {
                        @Override
                        public ExchangeRequirementBuySellResult convert(ExchangeRequirementSellResultDao exchangeRequirementSellOrderResultDao) throws Exception {
                            return new ExchangeRequirementBuySellResult(exchangeRequirementSellOrderResultDao);
                        }
                    });
        }
    }

    public static class ExchangeRequirementBuySellResult {

        private final ExchangeOrderBasic mOrder;
        /**
         * Holds the counterparty's trader details: the seller for a buy and the buyer for a sell.
         */
        private final ExchangeTraderDetailDao mTraderDao;
        private final TradeType mTradeType;

        /**
         * For a buy, the counterparty is the seller, so sellerDetail is kept and the type is fixed
         * to BUY.
         */
        public ExchangeRequirementBuySellResult(ExchangeRequirementBuyResultDao exchangeRequirementBuyOrderResultDao) {
            mOrder = new ExchangeOrderBasic(exchangeRequirementBuyOrderResultDao.basic);
            mTraderDao = exchangeRequirementBuyOrderResultDao.sellerDetail;
            mTradeType = TradeType.BUY;
        }

        /**
         * For a sell, the counterparty is the buyer, so buyerDetail is kept and the type is fixed
         * to SELL.
         */
        public ExchangeRequirementBuySellResult(ExchangeRequirementSellResultDao exchangeRequirementSellOrderResultDao) {
            mOrder = new ExchangeOrderBasic(exchangeRequirementSellOrderResultDao.basic);
            mTraderDao = exchangeRequirementSellOrderResultDao.buyerDetail;
            mTradeType = TradeType.SELL;
        }

        public String getOrderId() {
            return mOrder.getId();
        }

        public String getPrice() {
            return mOrder.getUnitPrice();
        }

        public String getAmount() {
            return mOrder.getAmount();
        }

        public String getTotal() {
            return mOrder.getTotal();
        }

        public Currency getCurrency() {
            return mOrder.getCurrency();
        }

        /**
         * Joins the peer name and id with no space, so name "alpha" and id "42" give "alpha(42)".
         */
        public String getPeer() {
            return mOrder.getPeerName() + "(" + mOrder.getPeerId() + ")";
        }

        public String getPeerRating() {
            // The rate string is parsed with 0.0 as the default, narrowed to float, and formatted
            // to one decimal place.
            return AmountFormatter.formatOneDecimal(FormatHelper.parseUsDouble(mTraderDao.rate, 0.0).floatValue());
        }

        public String getPeerOrderAmount() {
            // orderAmount is inserted into the localized exchange_seller_order_count format, and
            // the same string serves both buy and sell peers.
            return String.format(AppUtils.getAppString(R.string.exchange_seller_order_count), mTraderDao.orderAmount);
        }

        public TradeType getTradeType() {
            return mTradeType;
        }
    }

    public static class ExchangeRequirementSellResultDao extends ResultDao {
        public ExchangeOrderBasicDao basic;
        public ExchangeTraderDetailDao buyerDetail;
    }

    public static class ExchangeRequirementBuyResultDao extends ResultDao {
        public ExchangeOrderBasicDao basic;
        public ExchangeTraderDetailDao sellerDetail;
    }

    /**
     * Sent as the value of the "amount" parameter, so the server receives the type and value
     * together as one object.
     */
    public static class AmountDao {
        public int type;
        public String value;

        public AmountDao(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
