// Stands in for the app's own API server (the real one cannot be had): price alerts, kept
// per user and coin, and the market list of a coin that the alert editor picks from.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A signed-in user's price alerts: a market and price attribute compared with a threshold (one
 * market, market_2 "-1") or with a second market's price (two markets), above or below, the
 * difference in yuan, percent or dollars. Alerts are added, modified, listed per coin, switched on
 * and off and deleted; every alert path needs the session of a sign-in and acts only on the user's
 * own alerts. The markets come from the seed's "markets"; the editor's list of a coin's markets
 * (price/m_get_markets_config/{coin}) is MarketArea's.
 */
public final class AlertArea {
    static final String ONE_MARKET = "-1";
    /**
     * The wire values of the form, as the app's enums order them: PriceType (bid, ask, last, 24h
     * high, 24h low), Direction (higher, lower), Currency2 (yuan, percent, dollar).
     */
    static final int PRICE_TYPES = 5;
    static final int DIRECTIONS = 2;
    static final int DIFFERENCE_TYPES = 3;
    static final int PERCENT = 1;
    /**
     * A one-market alert has no second attribute; it keeps the -1 that the app sends.
     */
    static final int ONE_MARKET_ATTRIBUTE = -1;

    public static final class Alert {
        public final String id;
        public final String userId;
        /**
         * The coin group of the path: "btc", "ltc" or "altcoin".
         */
        public final String coin;
        public String market1;
        public int market1Attribute;
        public int sign;
        public BigDecimal difference;
        public int differenceType;
        public String market2;
        public int market2Attribute;
        public boolean emailNotify;
        public boolean open = true;

        Alert(String id, String userId, String coin) {
            this.id = id;
            this.userId = userId;
            this.coin = coin;
        }
    }

    private final ApiServer server;
    private final JsonArray markets;
    private final List<Alert> alerts = new ArrayList<Alert>();
    private int lastId = 0;

    AlertArea(ApiServer server, JsonObject seed) {
        this.server = server;
        this.markets = seed.has("markets") ? seed.getAsJsonArray("markets") : new JsonArray();
    }

    void register() {
        // protocol/pricealert/SaveNotificationTask, from NotificationEditorActivity: a blank id adds.
        server.routeSigned("POST", "price/m_add_notification/{coin}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return save(request, request.param("coin"), null);
            }
        });
        // The same task for an alert opened from the list: the id is the alert's.
        server.routeSigned("POST", "price/m_modify_notification/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return save(request, null, request.param("id"));
            }
        });
        // protocol/pricealert/NotificationConfigTask, from NotificationListFragment (one per coin).
        server.route("GET", "price/m_notification_config/{coin}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return list(request, request.param("coin"));
            }
        });
        // protocol/pricealert/ToggleNotificationTask, the switch of a row in the list.
        server.route("GET", "price/m_open_notification/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return change(request, request.param("id"), "open");
            }
        });
        server.route("GET", "price/m_close_notification/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return change(request, request.param("id"), "close");
            }
        });
        // protocol/pricealert/DeleteNotificationTask, the list's context menu.
        server.route("GET", "price/m_delete_notification/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return change(request, request.param("id"), "delete");
            }
        });
    }

    private static boolean inGroup(JsonObject market, String coin) {
        String marketCoin = StartArea.optString(market, "coin").toLowerCase();
        if ("altcoin".equals(coin)) {
            return !"btc".equals(marketCoin) && !"ltc".equals(marketCoin);
        }
        return marketCoin.equals(coin);
    }

    private JsonObject market(String id) {
        for (JsonElement e : markets) {
            if (StartArea.optString(e.getAsJsonObject(), "market_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds (coin given) or modifies (id given) the user's alert from the form: the markets must be
     * of the alert's coin, the codes in range, the difference a number, and a percentage needs a
     * second market.
     */
    private Reply save(Received request, String coin, String id) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Map<String, String> form = request.form();
        synchronized (this) {
            Alert alert = null;
            if (id != null) {
                alert = alertOf(user, id);
                if (alert == null) {
                    return Reply.fail(2, "No such alert");
                }
                coin = alert.coin;
            } else if (!"btc".equals(coin) && !"ltc".equals(coin) && !"altcoin".equals(coin)) {
                return Reply.fail(2, "Unknown coin");
            }

            String market1 = trim(form.get("market_1"));
            String market2 = trim(form.get("market_2"));
            int attribute1 = code(form.get("market_1_attribute"), PRICE_TYPES);
            int attribute2 = ONE_MARKET.equals(market2) ? ONE_MARKET_ATTRIBUTE : code(form.get("market_2_attribute"), PRICE_TYPES);
            int sign = code(form.get("sign"), DIRECTIONS);
            int differenceType = code(form.get("difference_type"), DIFFERENCE_TYPES);
            BigDecimal difference;
            try {
                difference = new BigDecimal(trim(form.get("difference")));
            } catch (NumberFormatException e) {
                return Reply.fail(2, "The difference is not a number");
            }
            JsonObject m1 = market(market1);
            JsonObject m2 = ONE_MARKET.equals(market2) ? null : market(market2);
            if (m1 == null || !inGroup(m1, coin) || (!ONE_MARKET.equals(market2) && (m2 == null || !inGroup(m2, coin)))) {
                return Reply.fail(2, "Unknown market");
            }
            if (attribute1 < 0 || (m2 != null && attribute2 < 0) || sign < 0 || differenceType < 0) {
                return Reply.fail(2, "Invalid alert");
            }
            if (differenceType == PERCENT && ONE_MARKET.equals(market2)) {
                return Reply.fail(2, "A single-market alert cannot use a percentage");
            }

            if (alert == null) {
                lastId++;
                alert = new Alert(String.valueOf(lastId), user.id, coin);
                alerts.add(alert);
            }
            alert.market1 = market1;
            alert.market1Attribute = attribute1;
            alert.sign = sign;
            alert.difference = difference;
            alert.differenceType = differenceType;
            alert.market2 = market2;
            alert.market2Attribute = attribute2;
            alert.emailNotify = form.containsKey("email_notify");
            JsonObject data = new JsonObject();
            data.addProperty("id", alert.id);
            return Reply.ok(data);
        }
    }

    /**
     * The user's alerts of the coin, at the top level under "notification_config" as
     * NotificationList reads them.
     */
    private Reply list(Received request, String coin) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (Alert alert : alerts) {
                if (alert.userId.equals(user.id) && alert.coin.equals(coin)) {
                    list.add(toJson(alert, user));
                }
            }
        }
        Reply reply = Reply.ok(null);
        reply.body.add("notification_config", list);
        return reply;
    }

    private JsonObject toJson(Alert alert, AccountArea.Account user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", alert.id);
        o.addProperty("tag", "");
        o.addProperty("market_1", alert.market1);
        o.addProperty("market_1_attribute", alert.market1Attribute);
        o.addProperty("market_1_name", StartArea.optString(market(alert.market1), "name"));
        o.addProperty("sign", alert.sign);
        o.addProperty("market_2", alert.market2);
        o.addProperty("market_2_attribute", alert.market2Attribute);
        o.addProperty("market_2_name", ONE_MARKET.equals(alert.market2) ? "" : StartArea.optString(market(alert.market2), "name"));
        o.addProperty("difference", alert.difference);
        o.addProperty("difference_type", alert.differenceType);
        o.addProperty("open", alert.open ? "1" : "0");
        o.addProperty("is_warning", "0");
        o.addProperty("last_notify_time", "");
        o.addProperty("email_notify", alert.emailNotify ? "1" : "0");
        o.addProperty("email", user.email == null ? "" : user.email);
        o.addProperty("use_app", "1");
        o.addProperty("coin", alert.coin);
        o.addProperty("user_id", alert.userId);
        return o;
    }

    /**
     * Opens, closes or deletes one of the user's alerts.
     */
    private Reply change(Received request, String id, String action) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        synchronized (this) {
            Alert alert = alertOf(user, id);
            if (alert == null) {
                return Reply.fail(2, "No such alert");
            }
            if ("delete".equals(action)) {
                alerts.remove(alert);
            } else {
                alert.open = "open".equals(action);
            }
        }
        return Reply.ok(new JsonObject());
    }

    private Alert alertOf(AccountArea.Account user, String id) {
        for (Alert alert : alerts) {
            if (alert.id.equals(id) && alert.userId.equals(user.id)) {
                return alert;
            }
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The code as a number below limit, else -1.
     */
    private static int code(String value, int limit) {
        try {
            int n = Integer.parseInt(trim(value));
            return n >= 0 && n < limit ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- for tests

    /**
     * The user's alerts, in the order they were added.
     */
    public synchronized List<Alert> alertsOf(String userId) {
        List<Alert> list = new ArrayList<Alert>();
        for (Alert alert : alerts) {
            if (alert.userId.equals(userId)) {
                list.add(alert);
            }
        }
        return list;
    }

    /**
     * Drops the user's alerts.
     */
    public synchronized void clear(String userId) {
        for (Iterator<Alert> it = alerts.iterator(); it.hasNext(); ) {
            if (it.next().userId.equals(userId)) {
                it.remove();
            }
        }
    }
}
