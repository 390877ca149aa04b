package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.TodoStatDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeTodoCategory;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExchangeMainTask {
    /**
     * Value holder for one closed trade; its fields are set only by the constructor.
     */
    public static class ExchangeTransaction implements Serializable {
        private Date mDate;
        private String mPrice;
        private String mAmount;

        public ExchangeTransaction(Date date, String price, String amount) {
            mDate = date;
            mPrice = price;
            mAmount = amount;
        }

        public Date getDate() {
            return mDate;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getAmount() {
            return mAmount;
        }
    }

    public static class ExchangeMain {
        private final ExchangeMainDao mDao;
        private List<ExchangeTransaction> mLastTransactions = new ArrayList<>();

        public ExchangeMain(ExchangeMainDao dao) {
            // transactions and transactions.latest are dereferenced unguarded, so a response
            // missing either makes the converter throw. Each closeTime is read as Unix seconds and
            // turned into a Date; price and amount are normalized, with "" as the fallback.
            mDao = dao;
            for (int i = 0; i < mDao.transactions.latest.size(); i++) {
                ExchangeMainDao.TransactionsDao.LatestDao latest = mDao.transactions.latest.get(i);

                ExchangeTransaction transaction = new ExchangeTransaction(
                        FormatHelper.fromUnixSeconds(latest.closeTime),
                        FormatHelper.normalizeNumber(latest.unitPrice, ""),
                        FormatHelper.normalizeNumber(latest.amount, "")
                );
                mLastTransactions.add(transaction);
            }
        }

        public List<ExchangeTransaction> getLastTransactions() {
            return mLastTransactions;
        }

        public String getTransactionSummary() {
            // transactions is non-null here, because the constructor already dereferenced it.
            return mDao.transactions.summary;
        }

        public String getBalance() {
            // Returns "" when the response had no balance section.
            return mDao.balance != null ? FormatHelper.normalizeNumber(mDao.balance.available, "") : "";
        }

        /**
         * A side value of "-1" maps to 0, the same as a missing amountLimit. Any other value is
         * parsed with 0 as its default, so buy "250.5" gives 250.5. Any tradeType other than BUY
         * reads the sell side, and that side's string must be non-null for equals to be called on
         * it.
         */
        public double getAmountLimit(TradeType tradeType) {
            double value = 0;
            if (mDao.amountLimit != null) {
                if (tradeType.equals(TradeType.BUY)) {
                    if(mDao.amountLimit.buy.equals("-1")){
                        value = 0;
                    }else {
                        value = FormatHelper.parseDoubleOrDefault(mDao.amountLimit.buy, 0);
                    }
                }
                else{
                    if(mDao.amountLimit.sell.equals("-1")){
                        value = 0;
                    }else {
                        value = FormatHelper.parseDoubleOrDefault(mDao.amountLimit.sell, 0);
                    }
                }
            }
            return value;
        }

        public int getTodoOrderCount(ExchangeTodoCategory tab) {
            int value = 0;

            if (mDao.todoStatSummary != null) {
                if (tab.equals(ExchangeTodoCategory.BUY)) {
                    value = mDao.todoStatSummary.buy.order;
                }
                else if (tab.equals(ExchangeTodoCategory.SELL)) {
                    value = mDao.todoStatSummary.sell.order;
                }
            }

            return value;
        }

        public int getTodoMessageCount(ExchangeTodoCategory tab) {
            int value = 0;

            if (mDao.todoStatSummary != null) {
                if (tab.equals(ExchangeTodoCategory.BUY)) {
                    value = mDao.todoStatSummary.buy.message;
                }
                else if (tab.equals(ExchangeTodoCategory.SELL)) {
                    value = mDao.todoStatSummary.sell.message;
                }
            }

            return value;
        }

        public int getUnreadMessageCount() {
            return mDao.todoStatSummary == null ? 0 : mDao.todoStatSummary.urmc;
        }
    }

    public static class ExchangeMainDao extends ResultDao {
        public AdDao ad;
        public BalanceDao balance;
        public TransactionsDao transactions;
        public AmountLimitDao amountLimit;
        public TodoStatSummary todoStatSummary;

        public static class TransactionsDao {
            public List<LatestDao> latest;
            public String summary;

            public static class LatestDao {
                /**
                 * Seconds since the Unix epoch, as converted by FormatHelper.fromUnixSeconds.
                 */
                public int closeTime;
                public String amount;
                public String unitPrice;
                public String id;
            }
        }

        public static class BalanceDao {
            public String total;
            public String available;
            public String frozen;
        }

        public static class AdDao {
            public String text;
            public String link;
        }

        public static class AmountLimitDao {
            public String buy;
            public String sell;
        }
        public static class TodoStatSummary {
            // unread message count
            public int urmc;
            public TodoStatDao buy;
            public TodoStatDao sell;
        }

    }

    /**
     * null is passed as the Context to enqueue.
     */
    public static void execute(double traderBuyAmount, double traderSellAmount, String currencyCode, String bankCode, String accountType, final OnTaskFinishedListener<ExchangeMain> listener) {
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeMain(traderBuyAmount,traderSellAmount,currencyCode,bankCode,accountType),
                listener,
                null,
                new DaoConverter<ExchangeMainDao, ExchangeMain>() {
                    @Override
                    public ExchangeMain convert(ExchangeMainDao result) throws Exception {
                        return new ExchangeMain(result);
                    }
                }
        );
    }
}
