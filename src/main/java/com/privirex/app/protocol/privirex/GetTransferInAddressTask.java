/*
 * Requests the user's deposit address with a signed text request and hands only the address string
 * to the listener. The converter verifies the signed response before parsing signedData into
 * TransferInAddressResultDao.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GetTransferInAddressTask {

    /**
     * Shape of the JSON inside signedData; only address is returned and tonce is not read.
     */
    public static class TransferInAddressResultDao {
        public long tonce;
        public String address;
    }

    public static void execute(OnTaskFinishedListener<String> listener, Context context) {
        String userId = UserManager.getInstance().getUserId();
        String password = UserManager.getInstance().getUserPassword();

        // Uses setReadAccess and message id 1004, and sets no nonce, unlike the security-question
        // requests.
        String reqStr = new RequestBuilder()
                .setReadAccess(userId)
                .setMsgId(1004)
                .esignData(password);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), reqStr);

        Call<SignedDataDao> call = PrivirexClient.getInstance().getApi().getTransferInAddress(body);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<SignedDataDao, String>() {
            @Override
            public String convert(SignedDataDao src) throws Exception {
                // Parsing starts only after verifySignedData returns, so an unverified payload
                // never reaches the listener.
                SignUtil.verifySignedData(src);
                TransferInAddressResultDao resultDao = new Gson().fromJson(src.signedData, TransferInAddressResultDao.class);
                return resultDao.address;
            }
        });
    }
}
