/*
 * Lists the payment methods available for a direction. The signed response is verified and parsed
 * into ExchangePaymentMethodsResult. Each ExchangePaymentMethodDao is flattened into an
 * ExchangeCurrencyPaymentMethod carrying id, title, description, status, reason and an optional
 * raw open-link id and parameter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangePaymentMethodDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExchangePaymentMethodsTask {
    public static void execute(String direction, OnTaskFinishedListener<List<ExchangeCurrencyPaymentMethod>> listener,
                               Context context) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangePaymentMethods(direction), listener,
                context,
                new DaoConverter<SignedDataDao, List<ExchangeCurrencyPaymentMethod>>() {
                    @Override
                    public List<ExchangeCurrencyPaymentMethod> convert(SignedDataDao dao) throws Exception {
                        // Verification runs first; if it throws, nothing is parsed and no list is
                        // returned.
                        SignUtil.verifySignedData(dao);
                        ExchangePaymentMethodsResult result = new Gson().fromJson(dao.signedData,
                                ExchangePaymentMethodsResult.class);
                        List<ExchangeCurrencyPaymentMethod> list = new ArrayList<>();

                        // A missing methods array yields an empty list rather than null.
                        if (result.methods != null) {
                            for (int i = 0; i < result.methods.size(); ++i) {
                                ExchangePaymentMethodDao method = result.methods.get(i);
                                // The defaults of -1 and an empty parameter mean no raw open link.
                                // They are replaced only when both info.extra and
                                // extra.rawOpenLink are present.
                                int rawOpenLink = -1;
                                String rawOpenLinkPara = "";
                                if (method.info.extra != null && method.info.extra.rawOpenLink != null) {
                                    rawOpenLink = method.info.extra.rawOpenLink.id;
                                    rawOpenLinkPara = method.info.extra.rawOpenLink.para;
                                }
                                // Each method's info block is dereferenced unconditionally, so
                                // every method in the response needs one.
                                list.add(new ExchangeCurrencyPaymentMethod(method.id, method.info.title, method.info.desc,
                                        method.status,
                                        method.reason, rawOpenLink, rawOpenLinkPara));
                            }
                        }
                        return list;
                    }
                });
    }

    public static class ExchangePaymentMethodsResult {
        /**
         * Parsed from the signed JSON but never read by this task.
         */
        public long tonce;
        public List<ExchangePaymentMethodDao> methods;
    }
}
