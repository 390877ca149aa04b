/*
 * Sends a new display name as JSON and reports only the outcome to the listener.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ModifyNameTask {
    static class RequestDao {
        public String name;

        public RequestDao(String name) {
            this.name = name;
        }
    }

    /**
     * The call is typed ResultDao while the listener takes Result; no converter is passed, so
     * PrivirexClient alone decides what reaches the listener.
     */
    public static void execute(String name, OnTaskFinishedListener<Result> listener) {
        RequestDao dao = new RequestDao(name);
        // Produces {"name": ...} from RequestDao's single field.
        String reqString = new Gson().toJson(dao);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqString);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().modifyName(body);
        PrivirexClient.enqueue(call, listener, null, null);
    }
}
