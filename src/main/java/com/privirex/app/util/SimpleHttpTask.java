/*
 * Runs one HTTP request in the task's background step and turns the reply into a typed result.
 * doInBackground checks the network, asks the subclass for a request, adds language, version and
 * edition headers, and signs POST bodies. It then executes through the shared HttpManager client
 * and passes the UTF-8 body through three hooks in order: onPreParseResponse may rewrite it,
 * onParseResponse builds the result, and onPostParseResponse runs only if parsing did not throw.
 * Any exception ends the run with a null result.
 */
package com.privirex.app.util;

import android.util.Log;
import android.widget.Toast;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SimpleHttpTask<Params, Progress, Result> extends SimpleAsyncTask<Params, Progress, Result>
{
    static final String TAG = "http";
    /**
     * Volatile, so a change made by setShowToast on another thread is seen by the thread that runs
     * doInBackground.
     */
    private volatile boolean mShowToast = true;

    public void setShowToast(boolean b)
    {
        mShowToast = b;
    }

    @Override
    protected Result doInBackground(Params... params)
    {
        Result resultDate = null;
        try
        {
            // With no network, a disconnect toast is shown and null is returned before
            // onMakeRequest is even called.
            if (!HttpManager.isNetworkAvailable(PrivirexApplication.getAppContext()))
            {
                UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_network_disconnect, 2000);
            }
            else
            {
                HttpUriRequest request = onMakeRequest(params);
                // A subclass can return null to skip the request; then no toast appears and the
                // result is null.
                if (request == null)
                {
                    return null;
                }

                // Language.
                String httpAcceptLanguage = Language.toHttpAcceptLanguage(Config.getInstance().getLanguage());
                request.setHeader("Accept-Language", httpAcceptLanguage);

                // Version code.
                String versionCode = Misc.getAppVersionCode(PrivirexApplication.getAppContext());
                request.setHeader("BK-CLIENT-VER", versionCode);

                // Client edition name.
                String clientEdition = "Android";
                request.setHeader("BK-CLIENT-EDITION", clientEdition);

                // Sign.
                if (request instanceof HttpPost)
                {
                    HttpPost postRequest = (HttpPost) request;
                    HttpEntity entity = postRequest.getEntity();
                    String entityString = "";
                    if (entity != null)
                    {
                        entityString = EntityUtils.toString(entity);
                    }

                    long timestamp = System.currentTimeMillis();
                    // The signature comes from Misc.getSignature with the algorithm name, the
                    // body-plus-timestamp text and Config.APP_ID. The same timestamp is sent in
                    // BK-TIMESTAMP, so both headers describe one moment.
                    String sign = Misc.getSignature("HmacSHA256", entityString + String.valueOf(timestamp), Config.APP_ID);

                    request.setHeader("BK-TIMESTAMP", String.valueOf(timestamp));
                    request.setHeader("BK-SIGN", sign);
                }

                DefaultHttpClient client = HttpManager.getInstance().getHttpClient();

                HttpResponse response = client.execute(request);
                String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                // The text returned by onPreParseResponse, not the raw body, is what
                // onParseResponse and onPostParseResponse receive.
                content = onPreParseResponse(content, request);
                resultDate = onParseResponse(content, request);
                onPostParseResponse(content, request);
            }
        }
        catch (Exception e)
        {
            // Every failure lands here: the network, the hooks or parsing. The stack trace is
            // printed only in debug builds.
            if (PrivirexApplication.isDebug())
            {
                e.printStackTrace();
            }
            // The timeout toast appears only when showToast is on and the app is in the
            // foreground. The result stays null either way.
            if (mShowToast && !PrivirexApplication.isInBackground())
            {
                UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_network_timeout, Toast.LENGTH_SHORT);
            }
        }

        return resultDate;
    }

    protected abstract HttpUriRequest onMakeRequest(Params... params) throws Exception;

    /**
     * Returns the content unchanged. In debug builds it first logs the URL, the request entity and
     * the body.
     */
    protected String onPreParseResponse(String content, HttpUriRequest request) throws Exception
    {
        if (PrivirexApplication.isDebug())
        {
            StringBuilder text = new StringBuilder(
                "============================================================\r\n");
            text.append(request.getURI().toString()).append("\r\n");
            text.append(Misc.getHttpEntityString(request)).append("\r\n");
            text.append(content);
            Log.d(TAG, text.toString());

            if (!Misc.isEmptyOrNull(content))
            {
                String prettyJsonString;
                // Anything that is not a JSON object is parsed as a JSON array. A body that is
                // neither throws here, which ends the request through the catch in doInBackground.
                if (Misc.isJsonObject(content))
                {
                    JSONObject json = new JSONObject(content);
                    // Indented by two spaces, with each space turned into a dot so the nesting
                    // stays visible in the log.
                    prettyJsonString = json.toString(2).replace(' ', '.');
                }
                else
                {
                    JSONArray json = new JSONArray(content);
                    prettyJsonString = json.toString(2).replace(' ', '.');
                }
                Log.d(TAG, "-\r\n" + prettyJsonString);
            }
        }
        return content;
    }

    protected abstract Result onParseResponse(String content, HttpUriRequest request) throws Exception;

    protected void onPostParseResponse(String content, HttpUriRequest request) throws Exception
    {
    }
}
