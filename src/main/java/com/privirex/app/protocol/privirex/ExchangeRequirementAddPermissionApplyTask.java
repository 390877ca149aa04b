/*
 * Asks the server for the customers tied to a requirement id. The enqueued call's converter wraps
 * the parsed RequirementAddPermissionApplyResultDao in RequirementAddPermissionResultList. That
 * wrapper exposes the DAO's potentialCustomers list directly, and each entry carries an id, a name
 * and an avatar.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.io.Serializable;
import java.util.ArrayList;

public class ExchangeRequirementAddPermissionApplyTask {

    public static void execute(int requirementId, OnTaskFinishedListener<RequirementAddPermissionResultList> listener, Context context) {

        // The requirement id goes straight into the API call; no request body or signing is built
        // here.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRequirementAddPermissionApply(requirementId),
                listener, context,
                new DaoConverter<RequirementAddPermissionApplyResultDao, RequirementAddPermissionResultList>() {
                    @Override
                    public RequirementAddPermissionResultList convert(RequirementAddPermissionApplyResultDao requirementAddPermissionApplyResultDao) throws Exception {
                        return new RequirementAddPermissionResultList(requirementAddPermissionApplyResultDao);
                    }
                });
    }


    public static class RequirementAddPermissionResultList {

        /**
         * Package-private and assigned only in the constructor; it holds the whole parsed
         * response.
         */
        RequirementAddPermissionApplyResultDao mPotentialCustomersDao;

        public RequirementAddPermissionResultList(RequirementAddPermissionApplyResultDao potentialCustomersDao) {
            mPotentialCustomersDao = potentialCustomersDao;
        }

        /**
         * Returns the DAO's own list with no copy and no empty-list substitution, so the result is
         * null if the response omitted potentialCustomers.
         */
        public ArrayList<RequirementAddPermissionApplyResultDao.PotentialCustomers> getPotentialCustomers() {
            return mPotentialCustomersDao.potentialCustomers;
        }
    }


    public static class RequirementAddPermissionApplyResultDao extends ResultDao {
        public ArrayList<PotentialCustomers> potentialCustomers;

        /**
         * Implements Serializable, so single entries can be passed wherever Java serialization is
         * required.
         */
        public static class PotentialCustomers implements Serializable {
            public int id;
            public String name;
            public String avatar;
        }
    }
}
