/*
 * Loads payment-method metadata backed by a local cache. The request carries the version stored by
 * UserManager, and a successful response is saved back to UserManager and wrapped in
 * PaymentMethodMeta. On failure or null data, the wrapping listener substitutes the cached copy.
 * PaymentMethodMeta then matches free text against each entry's keywords and builds links from
 * each entry's linkFormatter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;

import java.util.List;

public class ExchangePaymentMethodMetaTask {
    public static void execute(final OnTaskFinishedListener<PaymentMethodMeta> listener, Context context) {
        final String clientVersion = UserManager.getInstance().getPaymentMethodMetaVersion();

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangePaymentMethodMeta(clientVersion),
                new OnTaskFinishedListener<PaymentMethodMeta>() {
                    @Override
                    public void onTaskFinished(int errorCode, String errorMsg, PaymentMethodMeta data) {
                        // On a failure code or null data, the cached metadata is delivered with
                        // the original errorCode and errorMsg. Callers can therefore tell a
                        // fallback apart from fresh data.
                        if (!Result.isFail(errorCode) && data != null) {
                            listener.onTaskFinished(errorCode, errorMsg, data);
                        } else {
                            PaymentMethodMetaDao dao = UserManager.getInstance().getPaymentMethodMeta();
                            if (dao != null) {
                                listener.onTaskFinished(errorCode, errorMsg, new PaymentMethodMeta(dao));
                            } else {
                                // The result is null only when the call did not succeed and
                                // nothing has been cached yet.
                                listener.onTaskFinished(errorCode, errorMsg, null);
                            }
                        }
                    }
                }, context,
                new DaoConverter<PaymentMethodMetaDao, PaymentMethodMeta>() {
                    @Override
                    public PaymentMethodMeta convert(PaymentMethodMetaDao result) throws Exception {
                        // Saving inside the converter refreshes the cached copy that the fallback
                        // branch reads from UserManager.
                        UserManager.getInstance().savePaymentMethodMeta(result);
                        return new PaymentMethodMeta(result);
                    }
                });
    }

    public static class PaymentMethodMetaDao extends ResultDao {
        public String ver;
        public List<MetaDao> meta;

        public static class MetaDao {
            public int id;
            public String linkFormatter;
            public List<String> keywords;
        }
    }

    public static class PaymentMethodMeta {
        PaymentMethodMetaDao mDao;

        public PaymentMethodMeta(PaymentMethodMetaDao dao) {
            mDao = dao;
        }

        /**
         * Returns the id of the first entry that has a keyword contained in the text, comparing
         * both in lowercase. Blank text, missing metadata or no match give -1. For example, the
         * text "Paid by Bank Transfer" matches the keyword "transfer" and returns that entry's id.
         */
        public int matchKeywords(String text) {
            if (AppUtils.isBlank(text) || mDao == null || mDao.meta == null)
                return -1;

            if (mDao.meta.size() <= 0)
                return -1;

            String lowerText = text.toLowerCase();

            for (PaymentMethodMetaDao.MetaDao meta : mDao.meta) {
                // Entries are checked in list order, so when keywords from two entries both match,
                // the earlier entry wins.
                for (String keyword : meta.keywords) {
                    if (lowerText.contains(keyword.toLowerCase()))
                        return meta.id;
                }
            }

            return -1;
        }

        /**
         * URL-encodes value with AppUtils.urlEncode and passes it to String.format with the
         * linkFormatter of the entry whose id matches. Missing metadata, a negative id, an unknown
         * id or a blank formatter give an empty string.
         */
        public String formatLink(int id, String value) {
            if (mDao == null || mDao.meta == null || mDao.meta.size() <= 0)
                return "";

            if (id < 0)
                return "";

            String format = null;
            // The first entry with a matching id is used; any later entries with the same id are
            // ignored.
            for (PaymentMethodMetaDao.MetaDao meta : mDao.meta) {
                if (meta.id == id) {
                    format = meta.linkFormatter;
                    break;
                }
            }

            if (AppUtils.isBlank(format))
                return "";
            else
                return String.format(format, AppUtils.urlEncode(value));
        }
    }
}
