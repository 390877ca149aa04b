/*
 * Fetches the detail of one payment item by id and passes the parsed GetPaymentItemDao to the
 * listener unchanged through PrivirexClient. Its paymentForm has the same shape as the entries
 * returned by GetPaymentFormatConfigTask.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.io.Serializable;

public class GetPaymentItemTask {

    /**
     * Serializable together with the Serializable PaymentFormDao, so the whole result can be
     * passed between components.
     */
    public static class GetPaymentItemDao extends ResultDao implements Serializable {

        public GetPaymentFormatConfigTask.PaymentFormDao paymentForm;
    }

    public static void execute(
        final String itemId,
        final OnTaskFinishedListener<GetPaymentItemDao> listener,
        final Context context
    ) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getPaymentItemDetail(itemId), listener, context, new DaoConverter<GetPaymentItemDao, GetPaymentItemDao>() {
            @Override
            public GetPaymentItemDao convert(GetPaymentItemDao d) throws Exception {
                return d;
            }
        });
    }
}
