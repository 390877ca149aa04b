/*
 * Parses the JSON returned by the system-message endpoint into public fields: the result flag, an
 * optional critical notice, two lists of notices with their last ids, an optional UpgradeInfo and
 * an optional main domain. Only "result" is mandatory at the top level, and every block under
 * "data" is optional. Once a block is present, though, its inner keys are required, and a missing
 * one raises JSONException. fillNotices is shared by the important and info levels.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.protocol.upgrade.UpgradeInfo;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage implements Serializable {
    public String result;
    public Boolean hasCritical = false;
    public String critical_desc;

    public List<NoticeItem> important_notices = new ArrayList<NoticeItem>();
    public List<NoticeItem> info_notices = new ArrayList<NoticeItem>();

    /**
     * Stays 0 when the response has no data or notices object, and becomes -1 when notices exists
     * but has no important level.
     */
    public int important_last_id;

    public int info_last_id;

    public UpgradeInfo upgrade;

    public String domain_main;

    /**
     * A non-static inner class, so each item holds a reference to its enclosing SystemMessage, and
     * serializing an item also serializes that outer object.
     */
    public class NoticeItem implements Serializable {
        public String desc;
        public String type;
        public String id;

        public NoticeItem(String aDesc, String aType, String aId) {
            desc = aDesc;
            type = aType;
            id = aId;
        }
    }

    public SystemMessage(String message) throws JSONException {
        JSONObject obj = new JSONObject(message);

        result = obj.getString("result");
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            JSONObject notices = data.optJSONObject("notices");
            if (notices != null) {
                JSONObject critical = notices.optJSONObject("critical");
                if (critical != null) {
                    critical_desc = critical.getString("desc");
                    hasCritical = true;
                }

                JSONObject important = notices.optJSONObject("important");
                important_last_id = fillNotices(important, important_notices);

                JSONObject info = notices.optJSONObject("info");
                info_last_id = fillNotices(info, info_notices);
            }

            // Presence is tested on the "upgrade" key, but UpgradeInfo is given the whole "data"
            // object as a string, not just that value.
            String upgradeStr = data.optString("upgrade");
            if (!Misc.isEmptyOrNull(upgradeStr)) {
                upgrade = new UpgradeInfo(obj.getString("data"));
            }

            JSONObject domain = data.optJSONObject("domain");
            if (domain != null) {
                domain_main = domain.optString("main", null);
            }
        }
    }

    /**
     * Appends each notice's desc, param.type and param.id to the list and returns the level's
     * last_id. A null level leaves the list untouched and returns -1.
     */
    private int fillNotices(JSONObject levelNotices, List<NoticeItem> list) throws JSONException {
        int last_id = -1;

        if (levelNotices != null) {
            last_id = levelNotices.getInt("last_id");
            JSONArray objNotices = levelNotices.getJSONArray("notices");
            for (int i = 0, l = objNotices.length(); i < l; i++) {
                JSONObject objNotice = objNotices.getJSONObject(i);

                JSONObject param = objNotice.getJSONObject("param");
                NoticeItem item = new NoticeItem(objNotice.getString("desc"),
                                                 param.getString("type"),
                                                 param.getString("id"));

                list.add(item);
            }
        }

        return last_id;
    }

    /**
     * The match is trimmed and case-insensitive, so " SUCCESS " counts, while a null or empty
     * result does not.
     */
    public boolean isSuccess() {
      return !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("success");
    }
}
