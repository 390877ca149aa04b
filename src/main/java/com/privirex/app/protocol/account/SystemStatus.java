/*
 * Parses the system-message reply into public fields. These cover the result word, critical,
 * important and info notices, upgrade data, the main domain, a wordbook update flag, the OTC
 * currency list and the disabled push platforms. Only the top-level "result" key is required. Each
 * section under "data" is optional and leaves its default when absent, but once a notice group is
 * present its last_id and every notice field become mandatory. isSuccess and isWordbookUpdated
 * only read the parsed fields.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.protocol.upgrade.UpgradeInfo;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatus implements Serializable {

	public String result;

	public int wordbookUpdate;

	/**
	 * These stay 0 when "data" or "notices" is missing, but become -1 when "notices" exists
	 * without the matching group.
	 */
	public int importantLastId;
	public int infoLastId;

	public String domain;

	/**
	 * Boxed Boolean starting at false, set to true only when a "critical" object is present.
	 */
	public Boolean hasCritical = false;
	public String criticalDesc;
	public List<Notice> importantNotices = new ArrayList<SystemStatus.Notice>();
	public List<Notice> infoNotices = new ArrayList<SystemStatus.Notice>();
	public List<Integer> disabledPlatforms = new ArrayList<Integer>();

	public UpgradeInfo upgrade;

	// 目前支持的otc法币列表
	public String otcCurrencies;

	/**
	 * Throws JSONException when the text is not a JSON object or has no "result" string.
	 */
	public SystemStatus(String response) throws JSONException {
		JSONObject root = new JSONObject(response);
		result = root.getString("result");
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			JSONObject notices = data.optJSONObject("notices");
			if (notices != null) {
				JSONObject critical = notices.optJSONObject("critical");
				if (critical != null) {
					criticalDesc = critical.getString("desc");
					hasCritical = true;
				}
				importantLastId = parseNotices(notices.optJSONObject("important"), importantNotices);
				infoLastId = parseNotices(notices.optJSONObject("info"), infoNotices);
			}

			// optString yields "" for a missing key, so UpgradeInfo is built only when "upgrade"
			// has content, and it receives the whole "data" text rather than just that entry.
			if(!AppUtils.isBlank(data.optString("upgrade"))) {
				upgrade = new UpgradeInfo(root.getString("data"));
			}

			JSONObject domainJson = data.optJSONObject("domain");
			if (domainJson != null) {
				domain = domainJson.optString("main", null);
			}

			// Reset to 0 so isWordbookUpdated stays false unless the server sends update = 1.
			wordbookUpdate = 0;
			JSONObject wordbook = data.optJSONObject("wordbook");
			if (wordbook != null) {
				wordbookUpdate = wordbook.optInt("update", 0);
			}

			otcCurrencies = data.optString("otcCurrencies");

			JSONObject push = data.optJSONObject("push");
			JSONObject platform = push != null ? push.optJSONObject("platform") : null;
			JSONArray disabled = platform != null ? platform.optJSONArray("disabled") : null;
			// Substituting an empty array lets the loop below run zero times when any level of
			// push.platform.disabled is absent.
			if (disabled == null) {
				disabled = new JSONArray();
			}
			for (int i = 0; i < disabled.length(); i++) {
				// Each entry must come back from get() as an Integer; any other JSON type throws
				// ClassCastException and aborts the whole constructor.
				Integer disabledPlatformId = (Integer)disabled.get(i);
				disabledPlatforms.add(disabledPlatformId);
			}
		}
	}

	/**
	 * Appends the group's notices to the given list and returns its last_id, or -1 when the group
	 * is null; a notice without desc, param.type or param.id throws.
	 */
	private int parseNotices(JSONObject jsonData, List<Notice> data) throws JSONException{
		int id = -1;
		if (jsonData != null) {
			id = jsonData.getInt("last_id");
			JSONArray notices = jsonData.getJSONArray("notices");
			int len = notices.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = notices.getJSONObject(i);
				JSONObject param = obj.getJSONObject("param");
				Notice notice = new Notice(obj.getString("desc"),
						param.getString("type"), param.getString("id"));
				data.add(notice);
			}
		}
		return id;
	}

	public boolean isSuccess() {
		// The comparison ignores case and surrounding whitespace, so " SUCCESS " counts as
		// success, while null or blank does not.
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("success");
	}

	public boolean isWordbookUpdated() {
		return this.wordbookUpdate == 1;
	}

	/**
	 * A non-static inner class, so each Notice keeps a reference to its SystemStatus, and
	 * serializing a Notice also serializes that outer object.
	 */
	public class Notice implements Serializable{
		public String description;
		public String type;
		public String id;
		public Notice(String desc, String type,  String id) {
			this.description = desc;
			this.type = type;
			this.id = id;
		}
	}
}
