/*
 * Wraps a raw order summary and answers questions relative to the signed-in user: which side they
 * are on, who the peer is, and whether the order waits on them. The user id is read from
 * AppPreferences once, when the wrapper is built, so later changes to the stored id do not affect
 * it. Amounts come back normalized, the start time as time-ago text, and the status as wordbook
 * text.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.privirex.common.dao.ExchangeOrderBasicDao;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.Currency;

public class ExchangeOrderBasic implements Serializable {
    private final ExchangeOrderBasicDao mDao;
    private final String mUserId;

    public ExchangeOrderBasic(ExchangeOrderBasicDao dao) {
        mDao = dao;
        mUserId = AppPreferences.getInstance().getUserId();
    }

    /**
     * Currency.getInstance throws for a null code or one that is not a known ISO 4217 code.
     */
    public Currency getCurrency() {
        return Currency.getInstance(mDao.currencyCode);
    }

    public String getId() {
        return mDao.id;
    }

    /**
     * The buyer and its id must be non-null, or this throws; userIsSeller has the same rule for
     * the seller.
     */
    public boolean userIsBuyer() {
        return mDao.buyer.id.equals(mUserId);
    }

    public boolean userIsSeller() {
        return mDao.seller.id.equals(mUserId);
    }

    /**
     * A buyer sees the seller's name and a seller sees the buyer's. A user on neither side gets an
     * empty string.
     */
    public String getPeerName() {
        return userIsBuyer() ? mDao.seller.name : (userIsSeller() ? mDao.buyer.name : "");
    }

    public String getPeerId() {
        return userIsBuyer() ? mDao.seller.id : (userIsSeller() ? mDao.buyer.id : "");
    }

    public ExchangeOrderPhase getPhase() {
        return ExchangeOrderPhase.fromId(mDao.phase);
    }

    public String getUnitPrice() {
        return FormatHelper.normalizeNumber(mDao.unitPrice, "");
    }

    public String getAmount() {
        return FormatHelper.normalizeNumber(mDao.amount, "");
    }

    public String getTotal() {
        return FormatHelper.normalizeNumber(mDao.totalPrice, "");
    }

    public String getTime() {
        return AppUtils.formatTimeAgo(FormatHelper.fromUnixSeconds(mDao.initTime));
    }

    /**
     * Status text comes from the exchange-order state wordbook, keyed by the status number in
     * decimal, which is also passed as the last argument.
     */
    public String getStatus() {
        String status = String.valueOf(mDao.status);
        return AppPreferences.getInstance().getWord(Wordbook.CATEGORY_EXCHANGE_ORDER,
                Wordbook.ITEM_EXCHANGE_ORDER_STATE, status, status);
    }

    /**
     * The buyer acts in UNPAID or FINISHED, the seller in UNRELEASED or FINISHED, and any user in
     * ARBITRATING. For example, phase 2 gives true for the seller and false for the buyer.
     */
    public boolean getNeedProcessByMe() {

        return  (userIsBuyer() && (mDao.phase == ExchangeOrderPhase.UNPAID.getId() ||
                mDao.phase == ExchangeOrderPhase.FINISHED.getId())) ||
                (mDao.phase == ExchangeOrderPhase.ARBITRATING.getId()) ||
                (userIsSeller() && (mDao.phase == ExchangeOrderPhase.UNRELEASED.getId() ||
                        mDao.phase == ExchangeOrderPhase.FINISHED.getId())) ||
                (mDao.phase == ExchangeOrderPhase.ARBITRATING.getId());
    }


}
