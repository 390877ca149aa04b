/*
 * Fetches invite content for a request URL and gives the listener an InviteContent wrapper.
 * execute reads the current theme from AppPreferences and sends its name with the URL through the
 * operationGetInviteContent API call. The anonymous DaoConverter then wraps the parsed
 * InviteContentDao in an InviteContent.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AppTheme;

public class OperationGetInviteContentTask {

    /**
     * Holds the fields parsed from the server reply, which InviteContent reads directly.
     */
    public static class InviteContentDao extends ResultDao {
        public String content;
        public String title;
        public String introduction;
        public String url;
        public String history_link;
    }

    /**
     * Read-only view over one InviteContentDao. It keeps a reference to the dao instead of copying
     * its fields, so later changes to that dao show through the getters.
     */
    public static class InviteContent {
        private final InviteContentDao mDao;

        public InviteContent(InviteContentDao mDao) {
            this.mDao = mDao;
        }

        public String getUrl() {
            return mDao.url;
        }

        public String getContent() {
            return mDao.content;
        }

        /**
         * Introduction, title and history link pass through AppUtils.nullToEmpty. getUrl and
         * getContent return the dao values as they are, so their callers must handle null
         * themselves.
         */
        public String getIntroduction() {
            return AppUtils.nullToEmpty(mDao.introduction);
        }

        public String getTitle() {
            return AppUtils.nullToEmpty(mDao.title);
        }

        public String getHistoryLink() {
            return AppUtils.nullToEmpty(mDao.history_link);
        }
    }

    /**
     * The theme is read from preferences on every call and sent along with the URL.
     */
    public static void execute(String requesUrl, final OnTaskFinishedListener<InviteContent> listener, final Context context) {
        AppTheme tokenObj = AppPreferences.getInstance().getTheme();
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().operationGetInviteContent(requesUrl, tokenObj.getThemeName()), listener, context, new DaoConverter<InviteContentDao, InviteContent>() {
            @Override
            public InviteContent convert(InviteContentDao dao) throws Exception {
                return new InviteContent(dao);
            }
        });
    }

}
