/*
 * Posts this device's identifier, OS version, model and app version to the server's account
 * endpoint, and wraps the raw reply in a Result. The base task calls onMakeRequest to build a
 * form-encoded POST from the first Context argument, then hands the response body to
 * onParseResponse.
 */
package com.privirex.app.protocol.device;

import android.content.Context;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SetDeviceInfoTask extends SimpleHttpTask<Context, Void, Result> {
    @Override
    protected HttpUriRequest onMakeRequest(Context... contexts) throws Exception{
        String requestUrl = Config.getInstance().getHost() + "account/m_set_device_info";

        HttpPost httpPost = new HttpPost(requestUrl);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Keys use bracketed names such as device[uuid], which form-encode as grouped parameters.
        // The values come from Misc helpers.
        postParams.add(new BasicNameValuePair("device[uuid]", Misc.getCordovaDeviceUuid()));
        postParams.add(new BasicNameValuePair("device[platform]", "Android"));
        postParams.add(new BasicNameValuePair("device[ver]", Misc.getAndroidVersion()));
        postParams.add(new BasicNameValuePair("device[model]", Misc.getDeviceModel()));
        // contexts[0] is required: running the task with no Context throws
        // ArrayIndexOutOfBoundsException while the request is being built.
        postParams.add(new BasicNameValuePair("app[ver]", Misc.getAppVersionName(contexts[0])));

        // UTF-8 is given explicitly so that non-ASCII model or version strings encode the same way
        // on every device.
        httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        return httpPost;
    }

    @Override
    protected Result onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Result(content);
    }
}
