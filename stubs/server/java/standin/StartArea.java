// Stands in for the app's own API server (the real one cannot be had): the paths the app calls when
// it starts and the state behind them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server notices, the wordbook, the OTC currency list, disabled push platforms, crash reports,
 * share-pay notifications and the uploaded top markets. The seed gives the starting notices,
 * wordbook, currencies, push platforms and share-pay notifications.
 */
final class StartArea {
    static final String CRITICAL = "critical";
    static final String IMPORTANT = "important";
    static final String INFO = "info";

    private static final class Notice {
        final int id;
        final String level;
        final String desc;
        final String linkType;
        final String linkId;

        Notice(int id, String level, String desc, String linkType, String linkId) {
            this.id = id;
            this.level = level;
            this.desc = desc;
            this.linkType = linkType;
            this.linkId = linkId;
        }
    }

    private final ApiServer server;
    private final List<Notice> notices = new ArrayList<Notice>();
    private int lastNoticeId = 0;
    private String criticalDesc;
    private String mainDomain;
    private String wordbookVer;
    private JsonObject wordbook;
    private JsonObject otcCurrencies;
    private final List<Integer> disabledPushPlatforms = new ArrayList<Integer>();
    private final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
    private final List<JsonObject> sharePayPending = new ArrayList<JsonObject>();
    private final Map<String, String> topMarkets = new LinkedHashMap<String, String>();
    private final Map<String, JsonObject> pushDevices = new LinkedHashMap<String, JsonObject>();

    StartArea(ApiServer server, JsonObject seed) {
        this.server = server;

        JsonObject seedNotices = seed.getAsJsonObject("notices");
        if (seedNotices != null) {
            for (String level : new String[]{CRITICAL, IMPORTANT, INFO}) {
                JsonArray list = seedNotices.getAsJsonArray(level);
                if (list == null) {
                    continue;
                }
                for (JsonElement e : list) {
                    JsonObject n = e.getAsJsonObject();
                    addNotice(level, n.get("desc").getAsString(), optString(n, "type"), optString(n, "id"));
                }
            }
        }

        JsonObject seedWordbook = seed.getAsJsonObject("wordbook");
        wordbookVer = seedWordbook == null ? "0" : seedWordbook.get("globalVer").getAsString();
        wordbook = seedWordbook == null || seedWordbook.getAsJsonObject("wordbook") == null
                ? new JsonObject() : seedWordbook.getAsJsonObject("wordbook");

        otcCurrencies = seed.getAsJsonObject("otcCurrencies");

        JsonArray disabled = seed.getAsJsonArray("disabledPushPlatforms");
        if (disabled != null) {
            for (JsonElement e : disabled) {
                disabledPushPlatforms.add(e.getAsInt());
            }
        }

        JsonArray sharePays = seed.getAsJsonArray("sharePayNotifications");
        if (sharePays != null) {
            for (JsonElement e : sharePays) {
                JsonObject n = e.getAsJsonObject();
                addSharePayNotification(n.get("share_pay_id").getAsString(), n.get("title").getAsString(),
                        n.get("volume").getAsDouble());
            }
        }
    }

    void register() {
        // protocol/account/SystemStatusRequest, from MainActivity.fetchServerNotices.
        server.routeSigned("POST", "account/m_system_message", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return systemMessage(request.json());
            }
        });
        // protocol/wordbook/WordbookUpdateTask, when the system message says the wordbook changed.
        server.routeSigned("POST", "v1/wordbook/m_update", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return wordbookUpdate(request.json());
            }
        });
        // protocol/account/CrashReportRequest, once per stored crash.
        server.routeSigned("POST", "account/m_crash_report", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                synchronized (StartArea.this) {
                    crashReports.add(request.form());
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/share/SharePayNotificationTask, from MainActivity.fetchShareRankings.
        server.route("GET", "news/m_share_pay_notification", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return sharePayNotifications();
            }
        });
        // protocol/privirex/RegisterPushDeviceTask (Retrofit), from PushManager2 once the push
        // platform has a token: the signed envelope's data names the device.
        server.route("POST", "account/m_register_push_device", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject data = AccountArea.signedData(request).getAsJsonObject("data");
                // A signed-in device names its user, and the envelope must be signed with that
                // account's key.
                if (data.has("userId") && server.accounts.signer(request) == null) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "The signature does not match the account");
                }
                synchronized (StartArea.this) {
                    pushDevices.put(data.get("pushDeviceId").getAsString(), data);
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/UnregisterPushDeviceTask (Retrofit), from UserPanelActivity's logout:
        // an unsigned {"data":{"msgId":2003,"uuid"}}; the devices registered from that
        // installation are dropped.
        server.route("POST", "account/m_unregister_push_device", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                String uuid = optString(optObject(request.json(), "data"), "uuid");
                if (uuid.isEmpty()) {
                    throw new Received.BadRequest("no uuid");
                }
                synchronized (StartArea.this) {
                    for (Iterator<JsonObject> it = pushDevices.values().iterator(); it.hasNext(); ) {
                        if (uuid.equals(optString(it.next(), "uuid"))) {
                            it.remove();
                        }
                    }
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/ticker/SetTopTask, once after login (MainActivity) and on "set top"
        // (TickerListFragment): a form field per coin group (btc, ltc, altcoin) with its top market.
        server.routeSigned("POST", "price/m_set_top", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                synchronized (StartArea.this) {
                    topMarkets.putAll(request.form());
                }
                return Reply.ok(new JsonObject());
            }
        });
    }

    /**
     * Answers the app's status: the critical notice if any, the important and info notices newer
     * than the last ids it sends, the main host, whether its wordbook is older than the server's,
     * the OTC currencies when their version differs, and the disabled push platforms.
     */
    private synchronized Reply systemMessage(JsonObject status) {
        JsonObject sentNotices = optObject(status, "notices");
        int importantLastId = optInt(optObject(sentNotices, IMPORTANT), "last_id");
        int infoLastId = optInt(optObject(sentNotices, INFO), "last_id");

        JsonObject notices = new JsonObject();
        if (criticalDesc != null) {
            JsonObject critical = new JsonObject();
            critical.addProperty("desc", criticalDesc);
            notices.add(CRITICAL, critical);
        }
        notices.add(IMPORTANT, noticesAfter(IMPORTANT, importantLastId));
        notices.add(INFO, noticesAfter(INFO, infoLastId));

        JsonObject data = new JsonObject();
        data.add("notices", notices);

        JsonObject domain = new JsonObject();
        domain.addProperty("main", mainDomain != null ? mainDomain : server.getBaseUrl());
        data.add("domain", domain);

        JsonObject sentWordbook = optObject(status, "wordbook");
        String appWordbookVer = sentWordbook == null ? "" : optString(sentWordbook, "globalVer");
        JsonObject wordbookFlag = new JsonObject();
        wordbookFlag.addProperty("update", isNewer(wordbookVer, appWordbookVer) ? 1 : 0);
        data.add("wordbook", wordbookFlag);

        if (otcCurrencies != null
                && !optString(otcCurrencies, "ver").equals(optString(status, "otcCurrenciesVer"))) {
            data.add("otcCurrencies", otcCurrencies);
        }

        JsonArray disabled = new JsonArray();
        for (Integer id : disabledPushPlatforms) {
            disabled.add(new JsonPrimitive(id));
        }
        JsonObject platform = new JsonObject();
        platform.add("disabled", disabled);
        JsonObject push = new JsonObject();
        push.add("platform", platform);
        data.add("push", push);

        return Reply.ok(data);
    }

    /**
     * {"last_id":n,"notices":[{"id","desc","param":{"type","id"}}]} with the notices of the level
     * newer than lastId; last_id is the newest id the app has then seen.
     */
    private JsonObject noticesAfter(String level, int lastId) {
        JsonArray list = new JsonArray();
        int newest = lastId;
        for (Notice notice : notices) {
            if (notice.level.equals(level) && notice.id > lastId) {
                JsonObject param = new JsonObject();
                param.addProperty("type", notice.linkType);
                param.addProperty("id", notice.linkId);
                JsonObject n = new JsonObject();
                n.addProperty("id", notice.id);
                n.addProperty("desc", notice.desc);
                n.add("param", param);
                list.add(n);
                newest = Math.max(newest, notice.id);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("last_id", newest);
        result.add("notices", list);
        return result;
    }

    /**
     * The app sends {"ver":{category: version}} (or {} when it holds no wordbook); the answer holds
     * the global version and the categories it lacks or holds in an older version.
     */
    private synchronized Reply wordbookUpdate(JsonObject request) {
        JsonObject sent = optObject(request, "ver");
        JsonObject changed = new JsonObject();
        for (Map.Entry<String, JsonElement> category : wordbook.entrySet()) {
            String serverVer = optString(category.getValue().getAsJsonObject(), "ver");
            String appVer = sent == null ? "" : optString(sent, category.getKey());
            if (isNewer(serverVer, appVer)) {
                // A copy, as the reply is written after this lock is released.
                changed.add(category.getKey(), new JsonParser().parse(category.getValue().toString()));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("globalVer", wordbookVer);
        data.add("wordbook", changed);
        return Reply.ok(data);
    }

    private synchronized Reply sharePayNotifications() {
        JsonArray list = new JsonArray();
        for (JsonObject item : sharePayPending) {
            list.add(item);
        }
        sharePayPending.clear();
        JsonObject data = new JsonObject();
        data.add("notifications", list);
        return Reply.ok(data);
    }

    // ---- state, for ApiServer's test methods

    synchronized int addNotice(String level, String text, String linkType, String linkId) {
        if (!CRITICAL.equals(level) && !IMPORTANT.equals(level) && !INFO.equals(level)) {
            throw new IllegalArgumentException("notice level must be critical, important or info: " + level);
        }
        lastNoticeId++;
        if (CRITICAL.equals(level)) {
            criticalDesc = text;
        } else {
            notices.add(new Notice(lastNoticeId, level, text, linkType, linkId));
        }
        return lastNoticeId;
    }

    synchronized Map<String, JsonObject> pushDevices() {
        return new LinkedHashMap<String, JsonObject>(pushDevices);
    }

    synchronized void clearCritical() {
        criticalDesc = null;
    }

    synchronized void setMainDomain(String url) {
        mainDomain = url;
    }

    synchronized void putWord(String category, String item, String attribute, String text) {
        JsonObject cat = wordbook.getAsJsonObject(category);
        if (cat == null) {
            cat = new JsonObject();
            cat.addProperty("ver", "0");
            cat.add("items", new JsonObject());
            wordbook.add(category, cat);
        }
        JsonObject items = cat.getAsJsonObject("items");
        JsonObject it = items.getAsJsonObject(item);
        if (it == null) {
            it = new JsonObject();
            items.add(item, it);
        }
        it.addProperty(attribute, text);
        cat.addProperty("ver", String.valueOf(Long.parseLong(optString(cat, "ver")) + 1));
        wordbookVer = String.valueOf(Long.parseLong(wordbookVer) + 1);
    }

    synchronized String wordbookVersion() {
        return wordbookVer;
    }

    synchronized void setOtcCurrencies(String ver, String... codes) {
        JsonArray list = new JsonArray();
        for (String code : codes) {
            list.add(new JsonPrimitive(code));
        }
        otcCurrencies = new JsonObject();
        otcCurrencies.addProperty("ver", ver);
        otcCurrencies.add("list", list);
    }

    synchronized void setDisabledPushPlatforms(Integer... ids) {
        disabledPushPlatforms.clear();
        Collections.addAll(disabledPushPlatforms, ids);
    }

    synchronized List<Map<String, String>> crashReports() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(crashReports));
    }

    synchronized Map<String, String> topMarkets() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(topMarkets));
    }

    synchronized void addSharePayNotification(String sharePayId, String title, double volume) {
        JsonObject item = new JsonObject();
        item.addProperty("share_pay_id", sharePayId);
        item.addProperty("title", title);
        item.addProperty("volume", volume);
        sharePayPending.add(item);
    }

    // ---- helpers

    /**
     * Whether the server's version is newer than the app's: numerically when both are numbers,
     * else whenever they differ; a blank app version is always older.
     */
    static boolean isNewer(String serverVer, String appVer) {
        if (appVer == null || appVer.trim().isEmpty()) {
            return true;
        }
        try {
            return Long.parseLong(serverVer.trim()) > Long.parseLong(appVer.trim());
        } catch (NumberFormatException e) {
            return !serverVer.equals(appVer);
        }
    }

    static JsonObject optObject(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String optString(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static int optInt(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
