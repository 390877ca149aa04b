/*
 * Payment method record with an id, a display info block, a reason and an int status. The info
 * block can carry an optional raw link made of an int id and a parameter string.
 */
package com.privirex.app.protocol.privirex.common.dao;

import com.privirex.app.util.AppUtils;

public class ExchangePaymentMethodDao {

    public static class InfoDao {
        public String title;
        public String desc;
        public ExtraDao extra;

        public InfoDao(String title, String desc, int id, String para) {
            this.title = title;
            this.desc = desc;
            // The extra block is built only for a non-negative id with a non-blank parameter, so
            // id -1 or a blank parameter leaves extra null. The constructor never fills openLink.
            if (id >= 0 && !AppUtils.isBlank(para)) {
                extra = new ExtraDao();
                extra.rawOpenLink = new ExtraDao.RawOpenLinkDao();
                extra.rawOpenLink.id = id;
                extra.rawOpenLink.para = para;
            }
        }

        public static class ExtraDao {
            public OpenLinkDao openLink;
            public RawOpenLinkDao rawOpenLink;

            public static class OpenLinkDao {
                public String title;
                public String link;
            }
            public static class RawOpenLinkDao {
                public int id;
                public String para;
            }
        }
    }

    public String id;
    public InfoDao info;
    public String reason;
    public int status;
}
