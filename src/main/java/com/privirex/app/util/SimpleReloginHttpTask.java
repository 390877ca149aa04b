/*
 * Extends SimpleHttpTask with an automatic login retry. When a response reports a failed session
 * and the task holds credentials, it logs in again on the shared HTTP client and runs the original
 * request once more. The retried body then replaces the first one before onParseResponse sees it.
 * If the login fails, an exception stops the pipeline, so doInBackground returns null.
 */
package com.privirex.app.util;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.protocol.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleReloginHttpTask<Params, Progress, Result> extends
    SimpleHttpTask<Params, Progress, Result>
{

    /**
     * If either credential is null or empty, no retry is attempted and session failures pass
     * through to the parser.
     */
    private String mUserName;
    private String mPassword;

    public SimpleReloginHttpTask(String userName, String password)
    {
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected String onPreParseResponse(String content, HttpUriRequest request) throws Exception
    {
        // Logs the first response, as in the base class. A body from a retry is not logged.
        super.onPreParseResponse(content, request);

        // If response is session fail, then relogin and retry http request.
        if (!Misc.isEmptyOrNull(mUserName) && !Misc.isEmptyOrNull(mPassword)
            && isSessionFail(content))
        {
            // The same shared client does both the login and the retry of the unchanged request
            // object.
            HttpClient http = HttpManager.getInstance().getHttpClient();
            if (reLogin(http))
            {
                // Try again.
                HttpResponse retryResponse = http.execute(request);
                // This read uses EntityUtils' default charset, not the UTF-8 that doInBackground
                // uses.
                content = EntityUtils.toString(retryResponse.getEntity());
            }
            else
            {
                // Give up and throw an exception, this will make sure onParseResponse() will not be
                // execute.
                throw new Exception("relogin fail");
            }
        }

        return content;
    }

    /**
     * True when the "session" field, trimmed, equals "fail" in any case, or is exactly "1". Empty
     * content gives false; content that is not a JSON object throws JSONException.
     */
    private boolean isSessionFail(String content) throws JSONException
    {
        if (!Misc.isEmptyOrNull(content))
        {
            JSONObject json = new JSONObject(content);
            String sessionResult = json.optString("session", "");
            if (sessionResult.trim().equalsIgnoreCase("fail") || sessionResult.equals("1"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the stored credentials as form fields "email" and "password", UTF-8 encoded, to the
     * host's account/m_login, then reads success from AccountInfo.
     */
    protected boolean reLogin(HttpClient httpClient)
    {
        boolean reloginResult = false;
        try
        {
            HttpPost httpPost = new HttpPost(Config.getInstance().getHost() + "account/m_login");
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("email", mUserName));
            postParams.add(new BasicNameValuePair("password", mPassword));
            httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));

            HttpResponse loginResponse = httpClient.execute(httpPost);
            String loginContent = EntityUtils.toString(loginResponse.getEntity());
            AccountInfo accountInfo = new AccountInfo(loginContent);
            // 如果重登入失败，则清除登陆者信息
            if (!accountInfo.isSuccess())
            {
                UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_relogin_fail, 5000);
                Config.getInstance().clearUserLogin();
            }
            reloginResult = accountInfo.isSuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return reloginResult;
    }
}
