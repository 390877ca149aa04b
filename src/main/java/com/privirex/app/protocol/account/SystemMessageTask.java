/*
 * Posts a JSON description of the device and app, plus the last seen notice ids from Config, to
 * account/m_system_message and parses the reply into SystemMessage. getPostContent builds the body
 * before the request is made; if building it fails, the task produces no request at all.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.util.Language;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageTask extends SimpleHttpTask<Void, Void, SystemMessage> {

    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        String requestUrl = Config.getInstance().getHost() + "account/m_system_message";

        StringEntity para = null;

        String postContent = getPostContent();
        // A null body only arises when getPostContent swallowed a JSONException; returning null
        // here hands SimpleHttpTask no request.
        if (Misc.isEmptyOrNull(postContent)) {
            return null;
        } else {
            // Built from a string alone, the StringEntity uses HttpClient's default plain-text
            // content type and charset, not a JSON type or UTF-8.
            para = new StringEntity(postContent);
        }

        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.setEntity(para);

        return httpPost;
    }

    @Override
    protected SystemMessage onParseResponse(String response, HttpUriRequest request) throws Exception {
        return new SystemMessage(response);
    }

    private String getPostContent() {
        String result = null;
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "Android");
            json.put("edition", "standard");
            json.put("version", Misc.getAppVersionName(PrivirexApplication.getAppContext()));
            json.put("uuid", Misc.getCordovaDeviceUuid());
            json.put("model", Misc.getDeviceModel());
            json.put("os_version", Misc.getAndroidVersion());
            json.put("lang", Language.toLanguageCode(Config.getInstance().getLanguage()));

            JSONObject notices = new JSONObject();

            // Each level is sent with its stored last_id, producing for example
            // {"important":{"last_id":5},"info":{"last_id":12}}.
            final int impLastId = Config.getInstance().getImportantSystemMessageLastId();
            // Double-brace initialization creates an anonymous JSONObject subclass whose
            // initializer puts last_id; the local is final so the initializer can capture it.
            JSONObject j = new JSONObject() {{ put("last_id", impLastId); }};
            notices.put("important", j);

            final int infoLastId = Config.getInstance().getInfoSystemMessageLastId();
            j = new JSONObject() {{ put("last_id", infoLastId); }};
            notices.put("info", j);

            json.put("notices", notices);

            result = json.toString();
        }
        catch (JSONException ignored) {
        }

        return result;
    }
}
