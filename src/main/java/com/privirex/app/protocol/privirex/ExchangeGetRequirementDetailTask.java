/*
 * Fetches the detail of one exchange requirement by its numeric id and hands the decoded response
 * to the listener unchanged. RequirementDetailResultDao mirrors the response's detail, customer
 * and owner sections. Its getters flatten nested fields such as creator, user, price and amount
 * into single values. RequirementTransmitDao is a separate serializable bundle of price, amount,
 * timing and remark values, filled only through its constructor.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.List;

public class ExchangeGetRequirementDetailTask {
    public static void execute(int id, final OnTaskFinishedListener<ExchangeGetRequirementDetailTask.RequirementDetailResultDao> onTaskFinishedListener, Context context) {
        // The converter is an identity mapping, so the listener receives exactly the DAO the
        // client decoded, with no extra validation.
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeGetRequirementDetail(id),
                onTaskFinishedListener,
                context,
                new DaoConverter<ExchangeGetRequirementDetailTask.RequirementDetailResultDao, ExchangeGetRequirementDetailTask.RequirementDetailResultDao>() {
                    @Override
                    public ExchangeGetRequirementDetailTask.RequirementDetailResultDao convert(ExchangeGetRequirementDetailTask.RequirementDetailResultDao result) throws Exception {
                        return result;
                    }
                }
        );
    }

    /**
     * Only customer and owner are null-checked. Every getter that reads detail, or its nested
     * creator, user, price or amount, dereferences them directly. Those sections must be present
     * or the getter throws NullPointerException.
     */
    public static class RequirementDetailResultDao extends ResultDao implements Serializable {
        public DetailDao detail;
        public CustomerDao customer;
        public OwnerDao owner;

        public String getRemarks() {return detail.remarks;}
        public String getWarning() {return detail.warning;}
        public int getStatus() { return detail.status; }
        public long getRemainingTime() { return detail.remainingTime; }
        public String getRequirementId() {return detail.id;}
        public String getCurrency() { return  detail.currencyCode; }
        public long getCreatetime() { return  detail.createTime; }
        public int getBuySell() { return  detail.buysell; }

        public int getCreatorOa() {return detail.creator.oa;}
        public float getCreatorRate() {
            // The creator rate travels as a string and is parsed to a float on every call through
            // FormatHelper.parseFloatOrZero.
            return FormatHelper.parseFloatOrZero(detail.creator.rate);
        }
        public int getCreatorOawm() {return detail.creator.oawm;}

        //User
        public String getUserAvatar() {return detail.creator.user.avatar;}
        /**
         * The user id is an int on the wire and is turned into its decimal text here, so 42
         * becomes "42".
         */
        public String getUserId() {return String.valueOf(detail.creator.user.id);}
        public String getUserName() {return detail.creator.user.name;}
        public int getUserVerified() {return detail.creator.user.verified;}

        //Price
        public int getPriceType() { return  detail.price.type; }
        public String getPriceValue() {return detail.price.value;}

        /**
         * Returns null when the response had no customer section, rather than throwing.
         */
        public String getCustomerPrice() {return customer == null ?null : customer.price;}

        public String getAmountAvailable() {return detail.amount.available;}
        public String geAmountMin() {return detail.amount.min;}

        /**
         * Returns null when the owner section is absent. OwnerDao.customers is private, yet it is
         * readable here because Java lets nested classes of one top-level class reach each other's
         * private members.
         */
        public List<CustomersDao> getCustomers() {return owner == null? null : owner.customers;}


        public static class DetailDao implements Serializable {
            public String id;
            public String currencyCode;

            public int buysell;
            public PriceDao price;
            public AmountDao amount;
            public int status;
            public long remainingTime;

            public CreatorDao creator;
            public long createTime;

            public String warning;
            public String remarks;
        }

        public static class CreatorDao implements Serializable {
            public UserDao user;
            public int oa;
            public int oawm;
            public String rate;
        }

        public static class CustomerDao implements Serializable {
            public String price;
        }

        public static class OwnerDao implements Serializable {
            private List<CustomersDao> customers;
        }

        public static class CustomersDao implements Serializable {
            public UserDao user;
            public String price;
            public String id;

            public String getCustomersId() { return id;}
            public String getCustomersPrice() {return price;}
        }

        public static class UserDao implements Serializable {
            public int id;
            public String name;
            public String avatar;
            public int verified;
        }

        public static class PriceDao implements Serializable {
            public int type;
            public String value;
        }


        public static class AmountDao implements Serializable {
            public String min;
            public String available;
        }
    }

    /**
     * Holds copies of six requirement values without any nesting, so readers do not need the full
     * response DAO.
     */
    public static class RequirementTransmitDao implements Serializable {
        public String value;
        public int type;
        public String min;
        public String available;
        public long remainingTime;
        public String remarks;

        /**
         * Each argument is stored as given, with no parsing or null checks.
         */
        public RequirementTransmitDao(String _value, int _type, String _min, String _available, long _remainingTime, String _remarks) {
            value = _value;
            type = _type;
            min = _min;
            available = _available;
            remainingTime = _remainingTime;
            remarks = _remarks;
        }

        public String getAvailable() { return available; }
        public String getMin() { return min; }
        public int getType() { return type; }
        public String getValue() { return value; }
        public long getRemainingTime() {return remainingTime;}
        public String getRemarks() {return remarks;}
    }
}
