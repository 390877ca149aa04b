// Stands in for the app's own API server (the real one cannot be had): the mining pools and their
// text ad, the upgrade information and the customer-service page that feedback
// opens, with the state behind them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed's "pools" gives each coin's network (difficulty now and after the next adjustment, the
 * days until it, block reward, blocks a day, price) and its pools (share of the network's hash
 * rate, blocks found in the last day, fee, paid and unpaid); the miner summary is computed from
 * them. "textAd" is the mining tab's ad, "upgrade" the newest release of each client, and
 * "customerService" the title of each customer-service purpose and the greeting of its page.
 */
public final class MoreArea {
    private static final double TWO_32 = 4294967296.0;

    private final ApiServer server;
    private final JsonObject pools;
    private final JsonObject textAd;
    private final Map<String, JsonObject> releases = new LinkedHashMap<String, JsonObject>();
    private final JsonObject purposes;
    private final String greeting;
    /**
     * The customer-service conversations opened, in order: the visitor and the purpose of each.
     */
    private final List<String[]> conversations = new ArrayList<String[]>();

    MoreArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject p = seed.getAsJsonObject("pools");
        pools = p == null ? new JsonObject() : p;
        JsonObject ad = seed.getAsJsonObject("textAd");
        textAd = ad == null ? new JsonObject() : ad;
        JsonObject upgrade = seed.getAsJsonObject("upgrade");
        if (upgrade != null) {
            for (Map.Entry<String, JsonElement> e : upgrade.entrySet()) {
                releases.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        JsonObject cs = seed.getAsJsonObject("customerService");
        purposes = cs == null || cs.getAsJsonObject("purposes") == null ? new JsonObject() : cs.getAsJsonObject("purposes");
        greeting = cs == null ? "" : StartArea.optString(cs, "greeting");
    }

    void register() {
        // protocol/miner/GetMinerTask, from PoolFragment (Mining tab): the summary itself, no
        // envelope (MinerSummary reads the top level).
        server.route("GET", "miner/api", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return new Reply(200, minerSummary());
            }
        });
        // protocol/miner/GetMinerTextAdTask, from PoolFragment.onResume.
        server.route("GET", "miner/m_text_ad", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject data = new JsonObject();
                data.addProperty("desc", StartArea.optString(textAd, "desc"));
                data.addProperty("link", server.getBaseUrl() + StartArea.optString(textAd, "path"));
                return Reply.ok(data);
            }
        });
        // protocol/upgrade/UpgradeInfoTask, from util/AppUpdater (More tab, weekly check).
        server.route("GET", "account/m_get_upgrade_info/{client}/{version}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return upgradeInfo(request.param("client"), request.param("version"));
            }
        });
        // protocol/privirex/CustomerServiceTask (Retrofit), from AppUtils.startCustomerService
        // (feedback on the More tab, and the exchange's customer-service entries).
        server.route("POST", "chat/m_customer_service", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return customerService(request.json(), server.accounts.userOf(request));
            }
        });
    }

    // ---- mining pools

    /**
     * BTC figures at the top level (per GH/s a day; the app shows them per TH/s), LTC figures
     * under "LTC" (per MH/s a day), each with "pools": {"pool": {key: pool}, "total": network},
     * and "config" naming every pool's coin, name and site.
     */
    private synchronized JsonObject minerSummary() {
        JsonObject summary = new JsonObject();
        JsonObject config = new JsonObject();
        JsonObject btc = StartArea.optObject(pools, "BTC");
        if (btc != null) {
            double perG = coinPerUnitDay(btc, 1e9);
            double nextPerG = perG * num(btc, "difficulty") / num(btc, "nextDifficulty");
            summary.addProperty("difficulty", StartArea.optString(btc, "difficulty"));
            summary.addProperty("btc_per_Gday", perG);
            summary.addProperty("cny_per_Gday", perG * num(btc, "priceCny"));
            summary.addProperty("usd_per_Gday", perG * num(btc, "priceUsd"));
            summary.addProperty("next_btc_per_Gday", nextPerG);
            summary.addProperty("next_cny_per_Gday", nextPerG * num(btc, "priceCny"));
            summary.addProperty("next_usd_per_Gday", nextPerG * num(btc, "priceUsd"));
            summary.addProperty("next_difficulty_time", num(btc, "nextDifficultyDays"));
            summary.add("pools", coinPools("BTC", btc, 1e12, config));
        }
        JsonObject ltc = StartArea.optObject(pools, "LTC");
        if (ltc != null) {
            double perM = coinPerUnitDay(ltc, 1e6);
            double nextPerM = perM * num(ltc, "difficulty") / num(ltc, "nextDifficulty");
            JsonObject l = new JsonObject();
            l.addProperty("adjust_time", num(ltc, "nextDifficultyDays"));
            l.addProperty("speed_per_day", perM);
            l.addProperty("next_speed_per_day", nextPerM);
            l.addProperty("cny_per_day", perM * num(ltc, "priceCny"));
            l.addProperty("next_cny_per_day", nextPerM * num(ltc, "priceCny"));
            l.addProperty("usd_per_day", perM * num(ltc, "priceUsd"));
            l.addProperty("next_usd_per_day", nextPerM * num(ltc, "priceUsd"));
            l.add("pools", coinPools("LTC", ltc, 1e6, config));
            summary.add("LTC", l);
        }
        summary.addProperty("config", config.toString());
        return summary;
    }

    /**
     * Coins a day that unitHashes hashes a second earn on the whole network: a block needs
     * difficulty * 2^32 hashes on average.
     */
    private static double coinPerUnitDay(JsonObject coin, double unitHashes) {
        return unitHashes * 86400 * num(coin, "blockReward") / (num(coin, "difficulty") * TWO_32);
    }

    /**
     * The coin's pools and its network total. Hash rates are in MH/s; a pool's income is per
     * incomeUnit hashes a second a day (TH/s for BTC, MH/s for LTC): what it found in the last
     * day, less its fee, over its hash rate.
     */
    private JsonObject coinPools(String coinName, JsonObject coin, double incomeUnit, JsonObject config) {
        double difficulty = num(coin, "difficulty");
        double next = difficulty / num(coin, "nextDifficulty");
        double networkHashes = difficulty * TWO_32 * num(coin, "blocksPerDay") / 86400;
        String now = NewsArea.chinaTime(System.currentTimeMillis());

        JsonObject list = new JsonObject();
        double paid = 0;
        double unpaid = 0;
        JsonArray seedPools = coin.getAsJsonArray("pools");
        for (int i = 0; seedPools != null && i < seedPools.size(); i++) {
            JsonObject p = seedPools.get(i).getAsJsonObject();
            String poolId = StartArea.optString(p, "poolId");
            double hashes = networkHashes * num(p, "share");
            double income = num(p, "blocks") * num(coin, "blockReward") * (1 - num(p, "fee")) / (hashes / incomeUnit);
            list.add(poolId, pool(poolId, StartArea.optString(p, "name"), hashes / 1e6, income, income * next,
                    coin, num(p, "paid"), num(p, "unpaid"), now));
            paid += num(p, "paid");
            unpaid += num(p, "unpaid");

            JsonObject c = new JsonObject();
            c.addProperty("coin", coinName);
            c.addProperty("name", StartArea.optString(p, "name"));
            c.addProperty("url", StartArea.optString(p, "url"));
            config.add(poolId, c);
        }
        double networkIncome = coinPerUnitDay(coin, incomeUnit);
        JsonObject total = pool(null, null, networkHashes / 1e6, networkIncome, networkIncome * next,
                coin, paid, unpaid, now);

        JsonObject result = new JsonObject();
        result.add("pool", list);
        result.add("total", total);
        return result;
    }

    private static JsonObject pool(String poolId, String name, double hashRate, double income, double nextIncome,
                                   JsonObject coin, double paid, double unpaid, String updateTime) {
        JsonObject o = new JsonObject();
        if (poolId != null) {
            o.addProperty("pool_id", poolId);
            o.addProperty("name", name);
        }
        o.addProperty("hash_rate", hashRate);
        o.addProperty("income_btc", income);
        o.addProperty("income_cny", income * num(coin, "priceCny"));
        o.addProperty("income_usd", income * num(coin, "priceUsd"));
        o.addProperty("next_income_btc", nextIncome);
        o.addProperty("next_income_cny", nextIncome * num(coin, "priceCny"));
        o.addProperty("next_income_usd", nextIncome * num(coin, "priceUsd"));
        o.addProperty("paid", paid);
        o.addProperty("unpaid", unpaid);
        o.addProperty("update_time", updateTime);
        return o;
    }

    private static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    // ---- upgrade

    /**
     * {"upgrade":{"ver","url","desc":[{"title","content"}]}} when the client's newest release is
     * newer than the version it names, else an empty "upgrade" (the app finds no notes in it).
     */
    private synchronized Reply upgradeInfo(String client, String version) {
        JsonObject release = releases.get(client);
        if (release == null) {
            return Reply.fail(1, "unknown client: " + client);
        }
        JsonObject upgrade = new JsonObject();
        String ver = StartArea.optString(release, "ver");
        if (compareVersions(ver, version) > 0) {
            upgrade.addProperty("ver", ver);
            upgrade.addProperty("url", server.getBaseUrl() + StartArea.optString(release, "path"));
            JsonArray notes = release.getAsJsonArray("desc");
            upgrade.add("desc", notes == null ? new JsonArray() : new JsonParser().parse(notes.toString()));
        }
        Reply reply = Reply.ok(null);
        reply.body.add("upgrade", upgrade);
        return reply;
    }

    /**
     * Dotted versions compared part by part, numerically where both parts are numbers; a missing
     * part counts as 0 ("3.4" equals "3.4.0").
     */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- customer service

    /**
     * The app sends {"access":{"type":3|4,"id"},"client":{...},"push":{"id"},"purpose":{"id","para"}}:
     * type 3 is a visitor known by its device id, type 4 a signed-in user (by the session). The
     * answer is the page of the conversation opened for that purpose.
     */
    private synchronized Reply customerService(JsonObject body, AccountArea.Account user) {
        JsonObject access = StartArea.optObject(body, "access");
        JsonObject purpose = StartArea.optObject(body, "purpose");
        String purposeId = StartArea.optString(purpose, "id");
        String title = StartArea.optString(purposes, purposeId);
        if (title.isEmpty()) {
            return Reply.fail(1, "unknown purpose: " + purposeId);
        }
        String visitor;
        if (StartArea.optInt(access, "type") == 4) {
            if (user == null) {
                return AccountArea.signedOut();
            }
            visitor = user.name;
        } else if (StartArea.optInt(access, "type") == 3 && !StartArea.optString(access, "id").isEmpty()) {
            visitor = "device " + StartArea.optString(access, "id");
        } else {
            return Reply.fail(WalletArea.USER_VERIFY_FAIL, "user verify fail");
        }
        conversations.add(new String[]{visitor, purposeId});

        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>").append(ExchangeArea.escape(title)).append("</title></head><body>");
        html.append("<h1>").append(ExchangeArea.escape(title)).append("</h1>");
        html.append("<p>").append(ExchangeArea.escape(greeting)).append("</p>");
        html.append("<p>Conversation ").append(conversations.size()).append(" with ").append(ExchangeArea.escape(visitor)).append("</p>");
        JsonElement para = purpose == null ? null : purpose.get("para");
        if (para != null && para.isJsonArray()) {
            for (JsonElement e : para.getAsJsonArray()) {
                html.append("<p>").append(ExchangeArea.escape(e.getAsString())).append("</p>");
            }
        }
        html.append("</body></html>");
        JsonObject data = new JsonObject();
        data.addProperty("html", html.toString());
        return Reply.ok(data);
    }

    // ---- for tests

    /**
     * The pool names of a coin ("BTC" or "LTC") in seed order.
     */
    public synchronized List<String> poolNames(String coin) {
        List<String> names = new ArrayList<String>();
        JsonArray list = StartArea.optObject(pools, coin).getAsJsonArray("pools");
        for (JsonElement e : list) {
            names.add(StartArea.optString(e.getAsJsonObject(), "name"));
        }
        return names;
    }

    /**
     * Sets the newest release of a client ("Android"), with one note.
     */
    public synchronized void setRelease(String client, String ver, String noteTitle, String noteText) {
        JsonObject note = new JsonObject();
        note.addProperty("title", noteTitle);
        note.addProperty("content", noteText);
        JsonArray desc = new JsonArray();
        desc.add(note);
        JsonObject release = new JsonObject();
        release.addProperty("ver", ver);
        release.addProperty("path", "download/privirex-" + ver + ".apk");
        release.add("desc", desc);
        releases.put(client, release);
    }

    /**
     * The customer-service conversations opened so far: visitor and purpose id of each.
     */
    public synchronized List<String[]> conversations() {
        return new ArrayList<String[]>(conversations);
    }
}
