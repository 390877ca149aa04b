/*
 * Trader detail record holding the trader type, an order count, a rate, payment methods, a phone
 * number and a pre-auth transfer id. No type here has a constructor, so every field keeps its
 * default until it is filled.
 */
package com.privirex.app.protocol.privirex.common.dao;

import java.util.List;

public class ExchangeTraderDetailDao {
    /**
     * Unlike ExchangePaymentMethodDao, this info block only carries an openLink extra with a title
     * and a link, and the method adds a remark field.
     */
    public static class PaymentMethodsDao {
        public static class InfoDao {
            public static class ExtraDao {
                public static class OpenLinkDao {
                    public String title;
                    public String link;
                }

                public OpenLinkDao openLink;
            }

            public String title;
            public String desc;
            public ExtraDao extra;
        }

        public String id;
        public InfoDao info;
        public String remark;
    }

    public static class TraderDao {
        public int type;
    }

    public TraderDao trader;
    public int orderAmount;
    public String rate;
    public List<PaymentMethodsDao> paymentMethods;
    public String phoneNumber;
    public String preAuthTransferId;
}
