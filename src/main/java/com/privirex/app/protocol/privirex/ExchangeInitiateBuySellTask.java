/*
 * Starts a buy or sell order against a chosen trader. execute collects the amount, currency, the
 * header id under "var" and the trader with a force flag into one parameter set. It then picks the
 * endpoint and message code from the trade type: BUY uses code 3000, SELL uses 3003. The two
 * response DAOs differ only in whether the counterpart arrives as sellerDetail or buyerDetail.
 * Either one is converted into ExchangeInitiateBuySellResult, which records the side and exposes
 * order and counterpart values ready for display.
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

public class ExchangeInitiateBuySellTask {
    public static class ExchangeInitiateBuySellResult {
        private final ExchangeOrderBasic mOrder;
        private final ExchangeTraderDetailDao mTraderDao;
        private final TradeType mTradeType;
        public LicenseDao mLicense;

        /**
         * In a buy, the counterpart is the seller, so sellerDetail supplies the trader data.
         */
        public ExchangeInitiateBuySellResult(ExchangeInitiateBuyResultDao dao) {
            mOrder = new ExchangeOrderBasic(dao.basic);
            mTraderDao = dao.sellerDetail;
            mTradeType = TradeType.BUY;
            mLicense = dao.license;
        }

        /**
         * In a sell, the counterpart is the buyer, so buyerDetail supplies the trader data.
         */
        public ExchangeInitiateBuySellResult(ExchangeInitiateSellResultDao dao) {
            mOrder = new ExchangeOrderBasic(dao.basic);
            mTraderDao = dao.buyerDetail;
            mTradeType = TradeType.SELL;
            mLicense = dao.license;
        }

        public String getOrderId() {
            return mOrder.getId();
        }
        public String getPrice() {return mOrder.getUnitPrice();}
        public String getAmount() { return  mOrder.getAmount();}
        public String getTotal() { return mOrder.getTotal();}
        public Currency getCurrency() { return mOrder.getCurrency(); }
        /**
         * Joins the peer name and id, so name "trader" with id "7" yields "trader(7)".
         */
        public String getPeer() { return mOrder.getPeerName() + "(" + mOrder.getPeerId() +")"; }

        public String getPeerRating () {
            // The rate string is parsed as a US-format double with 0.0 as the given default,
            // narrowed to float, then formatted to one decimal place.
            return AmountFormatter.formatOneDecimal(FormatHelper.parseUsDouble(mTraderDao.rate, 0.0).floatValue());
        }

        public String getPeerOrderAmount () {
            // The localized resource string serves as the format pattern, with orderAmount as its
            // only argument.
            String value = String.format(AppUtils.getAppString(R.string.exchange_seller_order_count), mTraderDao.orderAmount);
            return value;
        }

        public TradeType getTradeType() {
            return mTradeType;
        }

        /**
         * Both license getters dereference mLicense directly, so they need the response to have
         * included a license section.
         */
        public String getLicenseDaoContent() {return mLicense.content;}
        public int getLicenseDaoId() {return  mLicense.id;}
    }

    public static class ExchangeInitiateBuyResultDao extends ResultDao {
        public ExchangeOrderBasicDao basic;
        public ExchangeTraderDetailDao sellerDetail;
        public LicenseDao license;
    }


    public static class ExchangeInitiateSellResultDao extends ResultDao {
        public ExchangeOrderBasicDao basic;
        public ExchangeTraderDetailDao buyerDetail;
        public LicenseDao license;
    }

    public static class LicenseDao {
        public String content;
        public int id;
    }

    /**
     * Convenience overload that always sends force 0.
     */
    public static void execute(int msgHeaderId, TradeType tradeType, int amountType, String amountValue, String currencyCode, String userId, final OnTaskFinishedListener<ExchangeInitiateBuySellResult> onTaskFinishedListener, Context context){
        ExchangeInitiateBuySellTask.execute(msgHeaderId,tradeType,amountType,amountValue,currencyCode,userId,false,onTaskFinishedListener,context);
    }
    public static void execute(int msgHeaderId, TradeType tradeType, int amountType, String amountValue, String currencyCode, String userId, boolean isForced, final OnTaskFinishedListener<ExchangeInitiateBuySellResult> onTaskFinishedListener, Context context) {
        RequestParams params = new RequestParams()
                .addParam("amount", new ExchangeInitiateBuySellTask.AmountDao(amountType, FormatHelper.formatNumberOrDefault(amountValue, "")))
                .addParam("currencyCode", currencyCode)
                .addParam("var",msgHeaderId);
        // The force flag becomes 1 when isForced is true and 0 otherwise.
        if (isForced) {
            params.addParam("traderUser", new ExchangeTraderUserDao(userId, 1));
        } else {
            params.addParam("traderUser", new ExchangeTraderUserDao(userId, 0));
        }

        // When tradeType is neither BUY nor SELL, no request is enqueued and the listener is never
        // called.
        if (tradeType.equals(TradeType.BUY)) {
            RequestBody body = SignUtil.buildPlainRequestBody(3000, params);
            PrivirexClient.enqueue(
                    PrivirexClient.getInstance().getApi().exchangeInitiateBuy(body),
                    onTaskFinishedListener,
                    context,
                    new DaoConverter<ExchangeInitiateBuyResultDao, ExchangeInitiateBuySellResult>() {
                        @Override
                        public ExchangeInitiateBuySellResult convert(ExchangeInitiateBuyResultDao result) throws Exception {
                            return new ExchangeInitiateBuySellResult(result);
                        }
                    }
            );
        }
        else if (tradeType.equals(TradeType.SELL)) {
            RequestBody body = SignUtil.buildPlainRequestBody(3003, params);
            PrivirexClient.enqueue(
                    PrivirexClient.getInstance().getApi().exchangeInitiateSell(body),
                    onTaskFinishedListener,
                    context,
                    new DaoConverter<ExchangeInitiateSellResultDao, ExchangeInitiateBuySellResult>() {
                        @Override
                        public ExchangeInitiateBuySellResult convert(ExchangeInitiateSellResultDao result) throws Exception {
                            return new ExchangeInitiateBuySellResult(result);
                        }
                    }
            );
        }
    }

    /**
     * Sent under the "amount" key as a type/value pair.
     */
    public static class AmountDao {
        public int type;
        public String value;

        public AmountDao(int type, String value) {
            this.type = type;
            this.value = value;
        }

    }

    /**
     * Sent under "traderUser": the trader id plus the 0/1 force flag.
     */
    public static class ExchangeTraderUserDao{
        public ExchangeTraderUserDao(String id,int force){
            this.id = id;
            this.force = force;
        }

        public String id;
        public int force;
    }

}
