/*
 * Payment method entry for display, holding an id, title, description and remark plus an optional
 * open link with its own title and address. toString gives the title.
 */
package com.privirex.app.protocol.privirex.common.model;

public class PaymentMethod {
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mRemark;
    private String mOpenLinkTitle;
    private String mOpenLinkLink;

    /**
     * The link title parameter comes before the link address, even though the body assigns them in
     * the other order.
     */
    public PaymentMethod(String aId, String aTitle, String aDescription, String aRemark, String aOpenLinkTitle, String aOpenLinkLink) {
        mId = aId;
        mTitle = aTitle;
        mDescription = aDescription;
        mRemark = aRemark;
        mOpenLinkLink = aOpenLinkLink;
        mOpenLinkTitle = aOpenLinkTitle;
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

    public String getRemark() {
        return mRemark;
    }

    public String getOpenLinkTitle() {
        return mOpenLinkTitle;
    }

    public String getOpenLinkLink() {
        return mOpenLinkLink;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
