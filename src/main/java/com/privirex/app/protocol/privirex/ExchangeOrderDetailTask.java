/*
 * Fetches the details of one exchange order. PrivirexClient returns a SignedDataDao; its signature
 * is checked by SignUtil.verifySignedData, then its signedData JSON is parsed with Gson into
 * ExchangeOrderDetailDao and wrapped in ExchangeOrderDetail. The wrapper keeps the raw Orders
 * record and an ExchangeOrderBasic built from its basic block. Role-dependent getters ask
 * ExchangeOrderBasic whether the user is the buyer or the seller, then read the other party's
 * ExchangeTraderDetailDao.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeOrderBasicDao;
import com.privirex.app.protocol.privirex.common.dao.ExchangeTraderDetailDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderBasic;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderPhase;
import com.privirex.app.protocol.privirex.common.model.PaymentMethod;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class ExchangeOrderDetailTask {
    public static void execute(String orderId, OnTaskFinishedListener<ExchangeOrderDetail> listener, Context context) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeOrderDetail(orderId), listener, context,
                new DaoConverter<SignedDataDao, ExchangeOrderDetail>() {
                    @Override
                    public ExchangeOrderDetail convert(SignedDataDao dao) throws Exception {
                        // If verification throws, the exception leaves convert before Gson runs,
                        // so no ExchangeOrderDetail is built from that payload.
                        SignUtil.verifySignedData(dao);
                        ExchangeOrderDetailDao obj = new Gson().fromJson(dao.signedData, ExchangeOrderDetailDao.class);
                        return new ExchangeOrderDetail(obj);
                    }
                });
    }

    /**
     * Mirrors the JSON inside signedData. Gson fills the public fields by name, and keys that are
     * absent leave their fields null or zero.
     */
    public static class ExchangeOrderDetailDao {
        public Orders order;

        public static class Orders {
            public ExchangeOrderBasicDao basic;
            public PriceReferenceDao priceReference;
            public PaymentDao payment;
            public List<HistoryDao> history;
            public UnreadMessageCount unreadMessageCount;
            public ReleaseDao release;
            public ExchangeTraderDetailDao sellerDetail;
            public ExchangeTraderDetailDao buyerDetail;
            public String fee;
        }

        public static class UnreadMessageCount {
            public int order;
            public int arbitration;
        }

        public static class HistoryDao {
            public String desc;
            /**
             * Holds Unix seconds as an int. History widens it to long, and
             * FormatHelper.fromUnixSeconds turns it into a Date.
             */
            public int time;
        }

        public static class PriceReferenceDao {
            public String price;
            public String marketName;
        }

        public static class PaymentDao {
            public int deadline;
            public String methodId;
        }

        public static class ReleaseDao {
            public int deadline;
        }

    }

    /**
     * Getters read from the stored Orders record on every call. Only the history list is built
     * once, in the constructor.
     */
    public static class ExchangeOrderDetail {
        private final List<History> mHistory = new ArrayList<>();
        private final ExchangeOrderDetailDao.Orders mDao;
        private final ExchangeOrderBasic mBasic;

        public ExchangeOrderDetail(ExchangeOrderDetailDao dao) {
            mDao = dao.order;
            // dao.order is dereferenced at once and must be non-null. Every role check then goes
            // through this single ExchangeOrderBasic.
            mBasic = new ExchangeOrderBasic(dao.order.basic);

            // A missing history array leaves mHistory empty rather than null, so getHistory never
            // returns null.
            if (mDao.history != null) {
                for (ExchangeOrderDetailDao.HistoryDao daoItem : mDao.history) {
                    mHistory.add(new History(daoItem.desc, daoItem.time));
                }
            }
        }

        public Currency getCurrency() {
            return mBasic.getCurrency();
        }

        public String getId() {
            return mBasic.getId();
        }

        public boolean userIsBuyer() {
            return mBasic.userIsBuyer();
        }

        public boolean userIsSeller() {
            return mBasic.userIsSeller();
        }

        public String getPeerName() {
            return mBasic.getPeerName();
        }

        public String getPeerId() {
            return mBasic.getPeerId();
        }

        public String getPeerTelephone() {
            // A buyer sees the seller's phone number and a seller sees the buyer's. If the user is
            // neither, an empty string is returned and neither detail record is touched.
            return userIsBuyer() ? mDao.sellerDetail.phoneNumber : userIsSeller() ? mDao.buyerDetail.phoneNumber : "";
        }

        public boolean isPeerTrader() {
            // Uses the same role switch as getPeerTelephone. A non-null trader block on the other
            // party's detail marks them as a trader; if the user has neither role, the result is
            // false.
            return userIsBuyer() ? mDao.sellerDetail.trader != null : userIsSeller() && mDao.buyerDetail.trader != null;
        }

        public boolean isImTrader() {
            // Mirrors isPeerTrader but checks the user's own detail record instead of the peer's.
            return userIsBuyer() ? mDao.buyerDetail.trader != null : userIsSeller() && mDao.sellerDetail.trader != null;
        }

        public boolean isPeerVipTrader() {
            // The peer counts as VIP only when its trader block exists and its type equals 1.
            return userIsBuyer() ? mDao.sellerDetail.trader != null && mDao.sellerDetail.trader.type == 1 :
                    userIsSeller() && mDao.buyerDetail.trader != null && mDao.buyerDetail.trader.type == 1;
        }

        public boolean isPeerRatingAvailable() {
            // A rate string of "-1" marks the peer as unrated. Any other string counts as
            // available, because only equality with "-1" is tested.
            return userIsBuyer() ? !mDao.sellerDetail.rate.equals("-1") : userIsSeller() && !mDao.buyerDetail.rate.equals("-1");
        }

        public float getPeerRate() {
            // The peer's rate is parsed by FormatHelper.parseUsDouble with a 0.0 default and
            // narrowed to float. If the user has neither role, the result is 0f.
            return userIsBuyer() ? FormatHelper.parseUsDouble(mDao.sellerDetail.rate, 0.0).floatValue() :
                    userIsSeller() ? FormatHelper.parseUsDouble(mDao.buyerDetail.rate, 0.0).floatValue() : 0f;
        }

        public int getPeerOrderCount() {
            return userIsBuyer() ? mDao.sellerDetail.orderAmount :
                    userIsSeller() ? mDao.buyerDetail.orderAmount : 0;
        }

        public ExchangeOrderPhase getPhase() {
            // The phase is read from the raw basic block and mapped through
            // ExchangeOrderPhase.fromId. getStatus instead delegates to ExchangeOrderBasic.
            return ExchangeOrderPhase.fromId(mDao.basic.phase);
        }

        public String getStatus() {
            return mBasic.getStatus();
        }

        public String getUnitPrice() {
            // The unit price, amount and total getters each pass the raw string through
            // FormatHelper.normalizeNumber, with an empty-string fallback.
            return FormatHelper.normalizeNumber(mDao.basic.unitPrice, "");
        }

        public String getAmount() {
            return FormatHelper.normalizeNumber(mDao.basic.amount, "");
        }

        public String getTotal() {
            return FormatHelper.normalizeNumber(mDao.basic.totalPrice, "");
        }

        public Date getPayExpiredDate() {
            // Requires a payment block in the response; its deadline is in Unix seconds.
            return FormatHelper.fromUnixSeconds(mDao.payment.deadline);
        }

        public Date getReleaseExpiredDate() {
            // Without a release block, the deadline is reported as the current millis minus 60 *
            // 1000. That is one minute before now, so it already lies in the past.
            return mDao.release == null ? new Date(System.currentTimeMillis() - 60 * 1000) :
                    FormatHelper.fromUnixSeconds(mDao.release.deadline);
        }

        public String getSelectedPaymentId() {
            return mDao.payment.methodId;
        }

        public String getAdText() {
            // Always returns an empty string; no response field feeds it.
            return "";
        }

        public List<PaymentMethod> getPaymentMethods() {
            List<PaymentMethod> methods = new ArrayList<>();

            // Payment methods always come from the seller's detail, whichever side the user is on.
            List<ExchangeTraderDetailDao.PaymentMethodsDao> daos = mDao.sellerDetail.paymentMethods;

            if (daos != null) {
                for (ExchangeTraderDetailDao.PaymentMethodsDao dao : daos) {
                    String buttonTitle = "";
                    String jumpUrl = "";
                    // A method without extra.openLink gets an empty button title and an empty link
                    // instead of nulls.
                    if (dao.info.extra != null && dao.info.extra.openLink != null) {
                        buttonTitle = dao.info.extra.openLink.title;
                        jumpUrl = dao.info.extra.openLink.link;
                    }
                    methods.add(new PaymentMethod(dao.id, dao.info.title, dao.info.desc, dao.remark, buttonTitle, jumpUrl));
                }
            }

            return methods;
        }

        public String getPreAuthId() {
            // Read from the seller's detail. ExchangePaidOrderTask accepts a pre-auth transfer id
            // when it marks an order paid.
            return mDao.sellerDetail.preAuthTransferId;
        }

        public String getFee() {
            return FormatHelper.normalizeNumber(mDao.fee, "");
        }

        public int getOrderMessageCount() {
            // Both unread counters need the unreadMessageCount block to be present in the
            // response.
            return mDao.unreadMessageCount.order;
        }

        public int getArbitrationMessageCount() {
            return mDao.unreadMessageCount.arbitration;
        }

        public final List<History> getHistory() {
            // Returns the internal list itself, so any change a caller makes is seen by later
            // callers on this instance.
            return mHistory;
        }

        public static class History {
            private final String mDesc;
            private final long mTime;

            public String getDesc() {
                return mDesc;
            }

            public String getTime() {
                // Formatted on every call from the stored seconds.
                return FormatHelper.formatDateTime(FormatHelper.fromUnixSeconds(mTime));
            }

            public History(String desc, long time) {
                mDesc = desc;
                mTime = time;
            }
        }
    }
}
