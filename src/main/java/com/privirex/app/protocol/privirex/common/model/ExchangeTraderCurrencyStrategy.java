/*
 * Read-only view of one currency's trader settings. It walks a nested record from
 * ExchangeTraderInfoTask for the currency, enabled flag, trade limits, price reference, float
 * ratio, stats and ad text. Amounts are normalized strings and the float ratio is parsed to a
 * double. Each getter dereferences its chain when called, so a missing link throws only in the
 * getters that use it.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.protocol.privirex.ExchangeTraderInfoTask;
import com.privirex.app.util.FormatHelper;

import java.util.Currency;

public class ExchangeTraderCurrencyStrategy {
    private final ExchangeTraderInfoTask.ExchangeTraderInfoDao.TraderInfoDao.CurrenciesDao mDao;

    public ExchangeTraderCurrencyStrategy(ExchangeTraderInfoTask.ExchangeTraderInfoDao.TraderInfoDao.CurrenciesDao dao) {
        mDao = dao;
    }

    public Currency getCurrency() {
        // Currency.getInstance throws for a null code or one that is not a known ISO 4217 code.
        return Currency.getInstance(mDao.currencyStrategy.currencyCode);
    }

    public boolean isEnabled() {
        // Enabled only when the flag is exactly 1.
        return mDao.currencyStrategy.enable == 1;
    }

    /**
     * Returned as received, without the normalization the other amounts get.
     */
    public String getOrderAmount() {
        return mDao.stat.orderAmount;
    }

    public String getBtcAmount() {
        return FormatHelper.normalizeNumber(mDao.stat.btcAmount, "");
    }

    /**
     * The minimum comes from moreThan, and getMaxTradeAmount reads lessThan.
     */
    public String getMinTradeAmount() {
        return FormatHelper.normalizeNumber(mDao.currencyStrategy.strategy.conditions.amount.moreThan, "");
    }

    public String getMaxTradeAmount() {
        return FormatHelper.normalizeNumber(mDao.currencyStrategy.strategy.conditions.amount.lessThan, "");
    }

    public double getFloatRatio() {
        // Passes 0.0 as the fallback argument to FormatHelper.parseUsDouble.
        return FormatHelper.parseUsDouble(mDao.currencyStrategy.strategy.price.floatRatio, 0.0);
    }

    public String getWarning() {
        return mDao.currencyStrategy.warning;
    }

    public String getPriceReferenceName() {
        return mDao.currencyStrategy.strategy.price.reference.name;
    }

    public String getPriceReferenceId() {
        return mDao.currencyStrategy.strategy.price.reference.id;
    }

    public String getId() {
        return mDao.currencyStrategy.id;
    }

    public String getAdTitle() {
        return mDao.config.ad.title;
    }

    public String getAdDesc() {
        return mDao.config.ad.desc;
    }
}
