/*
 * Payment method entry holding an id, title, description, reason, an int state and raw link
 * values. The state is shown as text looked up in the wordbook, and toString gives only the title.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.wordbook.Wordbook;

public class ExchangeCurrencyPaymentMethod {
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mReason;
    private int mState;
    private int mOpenLinkId;
    private String mOpenLinkPara;

    /**
     * Note the parameter order: state comes before reason.
     */
    public ExchangeCurrencyPaymentMethod(String aId, String aTitle, String aDescription,
                                         int aState, String aReason, int aOpenLinkId, String aOpenLinkPara) {
        mId = aId;
        mTitle = aTitle;
        mDescription = aDescription;
        mState = aState;
        mReason = aReason;
        mOpenLinkId = aOpenLinkId;
        mOpenLinkPara = aOpenLinkPara;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getReason() {
        return mReason;
    }

    /**
     * Passes the state in decimal both as the lookup key and as the last argument. For example,
     * state 2 is looked up as "2".
     */
    public String getState() {
        return AppPreferences.getInstance().getWord(Wordbook.CATEGORY_PAYMENT_METHOD, Wordbook.ITEM_PAYMENT_METHOD_STATE,
                String.valueOf(mState), String.valueOf(mState));
    }

    public int getOpenLinkId() {
        return mOpenLinkId;
    }

    public String getOpenLinkPara() {
        return mOpenLinkPara;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
