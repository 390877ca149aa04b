/*
 * Holds one price alert, as parsed by NotificationList and posted by SaveNotificationTask, and
 * renders it as a sentence in the app's language. An alert either watches one market's price
 * against an amount or compares two markets' prices. The market2 value -1 selects the one-market
 * form, both in getMode and in describe. clone and copy make a shallow copy, so the Date and other
 * referenced objects stay shared with the original.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.LocaleUtils;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable, Cloneable {
    public String id;							    // 提醒id
    public String tag;								// 全局信号

    public String market1;						    // 市场标识1
    public String market1Name;					    // 市场名称1
    public PriceType market1Attribute;				// 属性1
    public Direction sign;							// 表示高于或低于

    public Double difference;				        // 正负差价变化
    public Currency2 differenceType;			        // 差价类别（百分比或人民币或美元）

    private MarketMode mode;

    // "-1" in one market mode
    public String market2;							// 市场标识2
    public String market2Name;					    // 市场名称2
    public PriceType market2Attribute;				// 属性2

    public CoinType coin;							// 币种
    public boolean open;							// 是否启用该通知
    public boolean isWarning;						// 是否提醒过
    public Date lastNotifyTime;				        // 最后提醒时间

    public String email;							// 通知邮箱
    public boolean emailNotify;						// 是否邮箱通知

    public String userId;							// 用户ID
    public boolean useApp;							// 是否使用APP通知

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Builds the sentence from resource strings. The amount is formatted with formatCoinLongAmount
     * for the coin passed in, not for the coin field.
     */
    public String describe(CoinType coin) {
        // market2 must be non-null here and in getMode, since it is trimmed before the comparison.
        if (market2.trim().equals("-1")) {
            // The language code picks the word order. zh joins the resource strings with no
            // spaces, while ru and the default English path insert spaces. The English path also
            // appends er to the direction label, so a label such as high reads higher.
            if (LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp()).equals("zh")) {
                // zh
                return AppUtils.getAppString(R.string.when) + market1Name + AppUtils.getAppString(R.string.s) + PriceType.getLabel(market1Attribute) + Direction
                        .getLabel(sign) + AppUtils.getAppString(R.string.at) + AmountFormatter.formatCoinLongAmount(coin, difference) + "(" + Currency2.getSymbol(
                        differenceType) + ")" + AppUtils.getAppString(R.string.shi);
            } else if (LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp()).equals("ru")) {
                // ru
                return AppUtils.getAppString(R.string.when) + " " + market1Name + "'s " + PriceType.getLabel(market1Attribute) + " " + Direction.getLabel(
                        sign) + " " + AppUtils.getAppString(R.string.at) + " " + AmountFormatter.formatCoinLongAmount(coin,
                        difference) + " (" + Currency2.getSymbol(differenceType) + ")" + AppUtils.getAppString(R.string.shi);
            } else {
                // default en
                return AppUtils.getAppString(R.string.when) + " " + market1Name + "'s " + PriceType.getLabel(market1Attribute) + " " + Direction.getLabel(
                        sign) + "er " + AppUtils.getAppString(R.string.at) + " " + AmountFormatter.formatCoinLongAmount(coin, difference)
                        + " (" + Currency2.getSymbol(differenceType) + ")" + AppUtils.getAppString(R.string.shi);
            }
        } else {
            // In two-market form, zh and ja share one order: first market, than, second market,
            // then direction and amount. ru and English put the amount before the direction and
            // the second market.
            if (LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp()).equals("zh") || LocaleUtils.toLanguageCode(
                    AppPreferences.getInstance().getLanguageOfApp()).equals("ja")) {
                // zh, ja
                return AppUtils.getAppString(R.string.when) + market1Name + AppUtils.getAppString(R.string.s) + PriceType.getLabel(market1Attribute) + AppUtils
                        .getAppString(R.string.than) + market2Name + AppUtils.getAppString(
                        R.string.s) + PriceType.getLabel(market2Attribute) + Direction.getLabel(sign) + AmountFormatter.formatCoinLongAmount(coin,
                        difference) + "(" + Currency2.getSymbol(differenceType) + ")" + AppUtils.getAppString(R.string.shi);
            } else if (LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp()).equals("ru")) {
                // ru
                return AppUtils.getAppString(R.string.when) + " " + market1Name + " " + PriceType.getLabel(market1Attribute) + " " + AmountFormatter.formatCoinLongAmount(
                        coin, difference) + " (" + Currency2.getSymbol(differenceType) + ") " + Direction.getLabel(sign) + " " + AppUtils.getAppString(R.string.at)
                        + " " + market2Name + " " + PriceType.getLabel(market2Attribute) + " " + AppUtils.getAppString(R.string.shi);
            } else {
                // default en
                return AppUtils.getAppString(R.string.when) + " " + market1Name + "'s " + PriceType.getLabel(market1Attribute) + " is " + AmountFormatter
                        .formatCoinLongAmount(coin, difference) + " (" + Currency2.getSymbol(differenceType) + ") " + Direction.getLabel(
                        sign) + "er than " + market2Name + "'s " + PriceType.getLabel(market2Attribute) + " " + AppUtils.getAppString(R.string.shi);
            }
        }
    }

    public MarketMode getMode() {
        // The value is trimmed first, so " -1 " still counts as one market.
        return market2.trim().equals("-1") ? MarketMode.ONE_MARKET : MarketMode.TWO_MARKETS;
    }

    /**
     * Because the class implements Cloneable, super.clone does not throw here. If it ever did,
     * copy would return null.
     */
    public Notification copy() {
        Notification notification = null;
        try {
            notification = (Notification) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return notification;
    }
}
