/*
 * Parses upgrade information from the "upgrade" object of a JSON response into descriptions, a
 * version and a URL. Whether a usable upgrade was found is reported by isValid.
 */
package com.privirex.app.protocol.upgrade;

import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {
    public List<UpgradeDescription> descriptions = new ArrayList<UpgradeDescription>();
    public String version;
    public String url;
    private boolean valid = false;

    public UpgradeInfo(String jsonString) throws JSONException {
        // A blank response leaves the object invalid, with no descriptions and null version and
        // url.
        if (!AppUtils.isBlank(jsonString)) {
            JSONObject object = new JSONObject(jsonString);
            JSONObject upgradeJson = object.getJSONObject("upgrade");

            JSONArray descriptionsJson = upgradeJson.optJSONArray("desc");
            // Without a desc array the object stays invalid, and ver and url are never read.
            if (descriptionsJson == null) {
                valid = false;
            } else {
                for (int i = 0; i < descriptionsJson.length(); i++) {
                    UpgradeDescription description = new UpgradeDescription(descriptionsJson.getString(i));
                    descriptions.add(description);
                }
                // ver and url are required once desc exists; a missing one throws, and valid stays
                // false.
                this.version = upgradeJson.getString("ver");
                this.url = upgradeJson.getString("url");
                valid = true;
            }
        }
    }

    public String getDescription() {
        String ret = "";
        for (UpgradeDescription des : descriptions) {
            // Each description adds its title and its content, each ending in "\r\n", so two
            // descriptions give four lines; an empty list gives "".
            ret += des.title + "\r\n";
            ret += des.content + "\r\n";
        }
        return ret;
    }

    public boolean isValid() {
        return valid;
    }
}
