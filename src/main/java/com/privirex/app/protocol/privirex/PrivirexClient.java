/*
 * Holds one lazily built Retrofit binding of PrivirexApi and runs each call asynchronously through
 * enqueue. enqueue turns the outcome of a completed or failed call into one listener callback with
 * a code, a message and an optional model, and a canceled call produces no callback. Gson parsing
 * goes through ResultTypeAdapterFactory, and the base URL and HTTP client are read only when the
 * singleton is first created. The static sIsRunning flag is shared by all calls: enqueue sets it
 * and each finished call clears it, so with overlapping calls it turns false when the first one
 * ends.
 */
package com.privirex.app.protocol.privirex;

import android.app.Dialog;
import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.privirex.utils.ResultTypeAdapterFactory;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.HttpManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PrivirexClient {
    private PrivirexApi mApi;
    private static PrivirexClient sInstance = null;
    private static boolean sIsRunning = false;
    private PrivirexClient() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ResultTypeAdapterFactory())
                .create();
        // Because sInstance is cached, a later change to the main host preference does not reach
        // this Retrofit instance.
        mApi = new Retrofit.Builder().baseUrl(AppPreferences.getInstance().getMainHost())
                .client(HttpManager.getInstance().getClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PrivirexApi.class);
    }

    public static boolean isRunning() {
        return sIsRunning;
    }

    /**
     * Synchronized so that two threads reaching first use together cannot build two instances.
     */
    public static synchronized PrivirexClient getInstance() {
        if (sInstance == null) {
            sInstance = new PrivirexClient();
        }
        return sInstance;
    }

    public final PrivirexApi getApi() {
        return mApi;
    }

    public static <Dao extends ResultDao, Model> void enqueue(Call<Dao> call, final OnTaskFinishedListener<Model> listener, final Context context, final DaoConverter<Dao, Model> converter) {
        sIsRunning = true;
        // A null context skips the progress dialog, and both callbacks then pass the null dialog
        // to dismissDialog.
        final Dialog progress = context == null ? null : AppUtils.showProgressDialog(context, false);
        call.enqueue(new Callback<Dao>() {
            @Override
            public void onResponse(Call<Dao> call, Response<Dao> response) {
                AppUtils.dismissDialog(progress);
                // isSuccess holds for 2xx status codes. Any other status becomes
                // BK_ERROR_CODE_NET_FAIL with the status appended, so a 500 yields the
                // server-error string followed by ".500".
                if (response.isSuccess()) {
                    Dao dao = response.body();
                    // The converter runs only when the result reports data and a converter was
                    // supplied. Otherwise the listener gets the server code and message with a
                    // null model.
                    if (dao.hasData() && converter != null) {
                        Model model = null;
                        try {
                            model = converter.convert(dao);
                        } catch (Exception e) {
                            // A throwing converter is reported with the convert-error string, a
                            // ".", and the exception message. The early return skips the normal
                            // callback and the final flag reset, so the flag is cleared here
                            // instead.
                            listener.onTaskFinished(Result.BK_ERROR_CODE_CONVERT_FAIL, AppUtils.getAppString(R.string.msg_convert_error) + "." + e.getMessage(), null);
                            sIsRunning = false;
                            return;
                        }
                        listener.onTaskFinished(dao.getCode(), dao.getMessage(), model);
                    } else {
                        listener.onTaskFinished(dao.getCode(), dao.getMessage(), null);
                    }
                } else {
                    listener.onTaskFinished(Result.BK_ERROR_CODE_NET_FAIL, AppUtils.getAppString(R.string.msg_server_error) + "." + String.valueOf(response.code()), null);
                }
                sIsRunning = false;
            }

            @Override
            public void onFailure(Call<Dao> call, Throwable t) {
                AppUtils.dismissDialog(progress);
                // A canceled call dismisses the dialog and clears the flag but never calls the
                // listener.
                if (!call.isCanceled()) {
                    // HttpManager.ApiException maps to the relogin failure code. Every other
                    // throwable is reported as a network timeout, whatever its actual cause.
                    if (t instanceof HttpManager.ApiException) {
                        listener.onTaskFinished(Result.BK_ERROR_CODE_RELOGIN_FAIL, AppUtils.getAppString(R.string.msg_relogin_fail), null);
                    } else {
                        listener.onTaskFinished(Result.BK_ERROR_CODE_NET_FAIL, AppUtils.getAppString(R.string.msg_network_timeout), null);
                    }
                }
                sIsRunning = false;
            }
        });
    }
}
