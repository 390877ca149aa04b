/*
 * Holds one price alert as exchanged with the server: one or two markets, the price figure watched
 * on each, a direction, a threshold and its unit, plus status flags. Whether the alert involves
 * one market or two is not stored; it is derived from market_2 holding "-1". getDescription
 * composes a localized sentence from the enum labels, choosing the word order by whether the
 * configured language code is zh. clone gives a shallow copy that editing screens can change
 * without touching the original.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.Language;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable, Cloneable {

    private NotificationType type;

    /**
     * An empty or null id means the alert has not been saved yet, which EditNotificationTask
     * relies on to choose add over modify.
     */
    public String id;
    public String tag;
    public String market_1;
    public String market_1_name;
    /**
     * The value "-1", after trimming, marks a one-market alert; it must be non-null for getType
     * and getDescription.
     */
    public String market_2;
    public String market_2_name;

    public MarketAttr market_1_attribute;
    public Sign sign;
    public MarketAttr market_2_attribute;
    public Double difference;
    public DifferenceType difference_type;
    public boolean open;
    public boolean is_warning;
    public boolean email_notify;
    public boolean use_app;
    public Date last_notify_time;
    public CoinType coin;
    public String user_id;
    public String email;

    /**
     * The currency argument, not this.coin, decides how the difference is formatted. The English
     * one-market text appends the suffix er to the sign label, and the two-market text puts the
     * amount before the direction, so resource strings must suit these joins.
     */
    public String getDescription(CoinType currency) {
        if (market_2.trim().equals("-1")) {
            // Only the language code zh gets the compact Chinese order with no spaces; every other
            // language falls through to the English template.
            if (Language.toLanguageCode(Config.getInstance().getLanguage()).equals("zh")) {
                return Misc.getStringAnyWhere(R.string.when)
                        + this.market_1_name + Misc.getStringAnyWhere(R.string.s) + MarketAttr.toString(this.market_1_attribute)
                        + Sign.toString(this.sign) + Misc.getStringAnyWhere(R.string.at)
                        + Misc.formatNotificationDifference(currency, this.difference) + '('
                        + DifferenceType.toString(this.difference_type) + ')'
                        + Misc.getStringAnyWhere(R.string.shi)

                        ;
            } else {
                return Misc.getStringAnyWhere(R.string.when) + ' '
                        + this.market_1_name + "'s " + MarketAttr.toString(this.market_1_attribute) + ' '
                        + Sign.toString(this.sign) + "er " + Misc.getStringAnyWhere(R.string.at) + ' '
                        + Misc.formatNotificationDifference(currency, this.difference) + " ("
                        + DifferenceType.toString(this.difference_type) + ')'
                        + Misc.getStringAnyWhere(R.string.shi)

                        ;
            }
        } else {
            if (Language.toLanguageCode(Config.getInstance().getLanguage()).equals("zh")) {
                return Misc.getStringAnyWhere(R.string.when)
                        + this.market_1_name + Misc.getStringAnyWhere(R.string.s) + MarketAttr.toString(this.market_1_attribute)
                        + Misc.getStringAnyWhere(R.string.than) + this.market_2_name + Misc.getStringAnyWhere(R.string.s)
                        + MarketAttr.toString(this.market_2_attribute) + Sign.toString(this.sign)
                        + Misc.formatNotificationDifference(currency, this.difference) + '('
                        + DifferenceType.toString(this.difference_type) + ')'
                        + Misc.getStringAnyWhere(R.string.shi)
                        ;
            } else {
                return Misc.getStringAnyWhere(R.string.when) + ' '
                        + this.market_1_name + "'s " + MarketAttr.toString(this.market_1_attribute) + " is "
                        + Misc.formatNotificationDifference(currency, this.difference) + " ("
                        + DifferenceType.toString(this.difference_type) + ") " + Sign.toString(this.sign) + "er than "
                        + this.market_2_name + "'s " + MarketAttr.toString(this.market_2_attribute)
                        + ' ' + Misc.getStringAnyWhere(R.string.shi)
                        ;
            }
        }
    }

    /**
     * A plain trimmed string check, so " -1 " also counts as ONE_MARKET, and any other value,
     * including an empty string, counts as TWO_MARKETS.
     */
    public NotificationType getType() {
        if (this.market_2.trim().equals("-1")) {
            return NotificationType.ONE_MARKET;
        } else {
            return NotificationType.TWO_MARKETS;
        }
    }

    /**
     * Object.clone copies field by field, so last_notify_time is the same Date instance in both
     * objects.
     */
    @Override
    public Notification clone() {
        Notification notification = null;

        try {
            // Cannot throw here because the class implements Cloneable, so null is returned only
            // in theory.
            notification = (Notification)super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return notification;
    }
}
