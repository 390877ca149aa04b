/*
 * Requests the signed-in user's avatar in one of the size strings below, using the user id from
 * UserManager, and passes the parsed Avatar to the listener.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DirectDaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import retrofit2.Call;

public class GetAvatarTask {

    public static final String SIZE_LARGE  = "large";
    public static final String SIZE_MEDIUM = "medium";
    public static final String SIZE_SMALL  = "small";

    public static class Avatar extends ResultDao {
        /**
         * Filled by Gson through reflection even though it is private and has no setter.
         */
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }

    public static void execute(String size, OnTaskFinishedListener<Avatar> listener) {
        Call<Avatar> call = PrivirexClient.getInstance().getApi().getAvatar(UserManager.getInstance().getUserId(), size);
        PrivirexClient.enqueue(call, listener, null, new DirectDaoConverter<Avatar>());
    }
}
