/*
 * Requests the requirement list for one currency, sort order and buy/sell side by serializing
 * those three values with Gson into a JSON body. The response decodes into RequirementListDao,
 * which carries abbreviated wire fields in two lists: open requests and the caller's invalid
 * entries. The converter builds a RequirementsList, which flattens both lists into RequirementItem
 * rows tagged with a status and merges them, invalid entries first. Callers read the merged rows
 * through getmRequirements.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ExchangeGetRequirementsTask {

    public static void execute(String currencyCode, int sort, int requestBuySell, final OnTaskFinishedListener<ExchangeGetRequirementsTask.RequirementsList> onTaskFinishedListener, Context context) {
        ExchangeGetRequirementsTask.RequirementDao requirementDao = new ExchangeGetRequirementsTask.RequirementDao();
        requirementDao.currencyCode = currencyCode;
        requirementDao.sort = sort;
        requirementDao.requestBuySell = requestBuySell;
        // Gson writes the public fields under their own names, so the JSON keys are currencyCode,
        // sort and requestBuySell.
        String jsonString = new Gson().toJson(requirementDao);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeRequirementList(body),
                onTaskFinishedListener,
                context,
                new DaoConverter<ExchangeGetRequirementsTask.RequirementListDao, ExchangeGetRequirementsTask.RequirementsList>() {
                    @Override
                    public ExchangeGetRequirementsTask.RequirementsList convert(ExchangeGetRequirementsTask.RequirementListDao result) throws Exception {
                        return new ExchangeGetRequirementsTask.RequirementsList(result);
                    }
                }
        );
    }

    /**
     * Request payload only; it is serialized once and never read back.
     */
    public static class RequirementDao {
        public String currencyCode;
        public int sort;
        public int requestBuySell;
    }

    /**
     * The short wire names are copied into RequirementItem as they stand: a holds min and avl, p
     * holds t and v, and rt and bs go straight across.
     */
    public static class RequirementListDao extends ResultDao {
        public static class ADao {
            public String min;
            public String avl;
        }

        public static class UserDao {
            public int id;
            public String name;
        }

        public static class CreatorDao {
            public int oa;
            public String rate;
            public UserDao user;
        }

        public static class PDao {
            public int t;
            public String v;
        }

        public static class RequestsDao {
            public String id;
            public int bs;
            public ADao a;
            public CreatorDao creator;
            public PDao p;
            public long rt;
            /**
             * Only entries in requests carry te; MyInvalidDao has no such field.
             */
            public int te;
        }

        public static class MyInvalidDao {
            public String id;
            public int bs;
            public CreatorDao creator;
            public long rt;
            public ADao a;
            public PDao p;
        }

        public List<RequestsDao> requests;
        public List<ExchangeGetRequirementsTask.RequirementListDao.MyInvalidDao> myInvalid;
    }

    /**
     * One flattened row. RequirementsList sets status to 1 for entries from requests and 2 for
     * entries from myInvalid.
     */
    public static class RequirementItem {
        public int status;
        public int bs;
        public String id;
        public String avl;
        public String min;
        public int oa;
        public String rate;
        public String name;
        public long rt;
        public int t;
        public String v;
        public int userId;
        public int te;

        /**
         * Parameter names differ from the fields they fill: buySell goes to bs, orderAmount to oa,
         * priceType to t, priceValue to v, amountAvailable to avl, remainingTime to rt and
         * traderEnable to te.
         */
        public RequirementItem(String id, int status, int buySell, int userId, String name, String rate, int orderAmount, int priceType, String priceValue, String min,  String amountAvailable, long remainingTime, int traderEnable) {
            this.id = id;
            this.status = status;
            this.bs = buySell;
            this.userId = userId;
            this.name = name;
            this.rate = rate;
            this.oa = orderAmount;
            this.t = priceType;
            this.v = priceValue;
            this.min = min;
            this.avl = amountAvailable;
            this.rt = remainingTime;
            this.te = traderEnable;
        }

        public int getStatus() { return status; }
        public String getRequirementId() {return id;}
        public String getAmountAvl() { return avl; }
        public int getTraderTypeBs() { return bs; }
        public String getAmountMin() { return min; }
        public String getUsername() { return name; }
        public int getCreatorOa() { return oa; }
        /**
         * The string rate is parsed on each call, not cached.
         */
        public float getCreatorRate() {
            return FormatHelper.parseFloatOrZero(rate);
        }
        public long getRequirementRemainingTime() { return rt; }
        public int getPriceType() { return t; }
        public int getUserId() { return userId; }
        public String getPriceValue() { return v; }
        public int getTrageEnable() {return te;}
    }


    public static class RequirementsList {

        /**
         * requests and myInvalids are intermediate lists built in the constructor; mRequirements
         * is the merged result handed out.
         */
        List<RequirementItem> requests = new ArrayList<>();
        List<RequirementItem> myInvalids = new ArrayList<>();
        List<RequirementItem> mRequirements = new ArrayList<>();
        private final RequirementListDao mRequirementListDao;

        public RequirementsList(RequirementListDao requirementListDao) {
            mRequirementListDao = requirementListDao;

            // A null list or a null element is skipped. Inside an element, creator, creator.user,
            // p and a are dereferenced unchecked, so a missing one throws NullPointerException
            // from inside the converter.
            if (mRequirementListDao.requests != null) {
                for (int i = 0; i < mRequirementListDao.requests.size(); i++) {
                    RequirementListDao.RequestsDao requestsDao = mRequirementListDao.requests.get(i);
                    if (requestsDao != null) {
                        RequirementItem requirementItem = new RequirementItem(requestsDao.id,1,requestsDao.bs,requestsDao.creator.user.id,requestsDao.creator.user.name,requestsDao.creator.rate,requestsDao.creator.oa,requestsDao.p.t,requestsDao.p.v,requestsDao.a.min,requestsDao.a.avl,requestsDao.rt,requestsDao.te);
                        requests.add(requirementItem);
                    }
                }
            }

            if (mRequirementListDao.myInvalid != null) {
                for (int i = 0; i < mRequirementListDao.myInvalid.size(); i++) {
                    RequirementListDao.MyInvalidDao myInvalidDao = mRequirementListDao.myInvalid.get(i);
                    if (myInvalidDao != null) {
                        // Invalid entries get status 2 and te fixed at 0, since they carry no te
                        // value.
                        RequirementItem requirementItem = new RequirementItem(myInvalidDao.id,2,myInvalidDao.bs,myInvalidDao.creator.user.id,myInvalidDao.creator.user.name,myInvalidDao.creator.rate,myInvalidDao.creator.oa,myInvalidDao.p.t,myInvalidDao.p.v,myInvalidDao.a.min,myInvalidDao.a.avl,myInvalidDao.rt,0);
                        myInvalids.add(requirementItem);
                    }
                }
            }
            // The three branches together append myInvalids and then requests; when both are
            // empty, nothing is added. For example, 2 invalid entries and 3 requests give 5 rows,
            // with the invalid ones at index 0 and 1.
            if(myInvalids.size() != 0 && requests.size() != 0){
                for(int i=0;i<myInvalids.size();i++){
                    mRequirements.add(myInvalids.get(i));
                }
                for(int i=0;i<requests.size();i++){
                    mRequirements.add(requests.get(i));
                }
            }else if(myInvalids.size() == 0 && requests.size() != 0){
                for(int i=0; i<requests.size(); i++){
                    mRequirements.add(requests.get(i));
                }
            }else if(myInvalids.size() != 0 && requests.size() == 0){
                for(int i=0; i < myInvalids.size(); i++){
                    mRequirements.add(myInvalids.get(i));
                }
            }
        }

        /**
         * Returns the internal list itself, so a caller's changes alter this object's contents.
         */
        public List<RequirementItem> getmRequirements() {return mRequirements;}
    }

}
