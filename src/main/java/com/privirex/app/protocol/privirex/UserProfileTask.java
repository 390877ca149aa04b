/*
 * Fetches the current user's profile and gives the listener a ProfileModel. The one-argument
 * execute forwards with a null context. The converter wraps the parsed ProfileDao, and
 * ProfileModel exposes its fields, turning int flags into booleans by comparing them with 1.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

public class UserProfileTask {

    public static void execute(final OnTaskFinishedListener<ProfileModel> listener) {
        execute(listener, null);
    }

    public static void execute(final OnTaskFinishedListener<ProfileModel> listener, final Context context) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getProfile(), listener, context, new DaoConverter<ProfileDao, ProfileModel>() {
            @Override
            public ProfileModel convert(ProfileDao dao) throws Exception {
                return new ProfileModel(dao);
            }
        });
    }

    /**
     * active and SPEnabled are ints that ProfileModel reads as true only when they equal 1.
     * emailExist, emailVerified and phoneVerified have no getter in ProfileModel.
     */
    public static class ProfileDao extends ResultDao {
        public static class SecurityConfigDao {
            public int SPEnabled;
            public int emailExist;
            public int emailVerified;
            public int phoneVerified;
        }

        public static class KycDao {
            public int level;
        }

        public int active;
        public String avatar;
        public String email;
        public String id;
        public KycDao kyc;
        public String name;
        public String phone_num;
        public SecurityConfigDao securityConfig;
    }

    public static class ProfileModel {

        private ProfileDao mDao;

        public ProfileModel(ProfileDao dao) {
            mDao = dao;
        }

        public String getId() {
            return mDao.id;
        }

        public String getName() {
            return mDao.name;
        }

        public String getPhone_num() {
            return mDao.phone_num;
        }

        public String getEmail() {
            return mDao.email;
        }

        /**
         * Any value other than 1, such as 0 or an int left at its default, reads as false.
         */
        public boolean isActive() {
            return mDao.active == 1;
        }

        /**
         * This getter and getKycLevel go through nested objects, so they throw
         * NullPointerException when the reply lacks securityConfig or kyc.
         */
        public boolean isSecurityPasswordEnabled() {
            return mDao.securityConfig.SPEnabled == 1;
        }

        public String getAvatar() {
            return mDao.avatar;
        }

        public int getKycLevel() {
            return mDao.kyc.level;
        }
    }

}
