// Stands in for the app's own API server (the real one cannot be had): the market paths that the
// price screens, the market detail, the settings and the floating window call
// and the state behind them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The markets of the seed with their configs under one config version (the third-party exchanges'
 * markets of the seed's "thirdParty" among them, without prices), which markets each user shows on
 * a coin page, each signed-in user's custom list and exchange rate, and the prices of each market:
 * tickers, rich tickers, depth and candlesticks are all computed from the market's seed prices. A
 * market quotes in CNY when its config supports CNY, else in USD; the other currency is converted
 * with the system rate, or with the user's own rate when the user chose it. A market without seed
 * prices is answered as unavailable, and is left out of its coin's configs. The top market of each
 * coin is StartArea's (price/m_set_top); the configs of all markets alone
 * (price/m_get_markets_config) are ThirdPartyArea's, from the same seed markets.
 */
public final class MarketArea {
    /**
     * Seconds per candle of each interval the app asks for (protocol/chart/ChartInterval labels).
     */
    private static final Map<String, Long> INTERVALS = new LinkedHashMap<String, Long>();

    static {
        INTERVALS.put("5minute", 300L);
        INTERVALS.put("hour", 3600L);
        INTERVALS.put("day", 86400L);
        INTERVALS.put("week", 7 * 86400L);
        INTERVALS.put("month", 30 * 86400L);
    }

    private static final int SOURCE_SYSTEM = 0;
    private static final int SOURCE_USER = 1;

    private static final class Prices {
        double last;
        double buy;
        double sell;
        double high;
        double low;
        double open;
        double vol;
    }

    private static final class Rate {
        int source = SOURCE_SYSTEM;
        double userRate;
    }

    private final ApiServer server;
    /** Market configs by market id, in seed order, without the stand-in's own "shown" key. */
    private final Map<String, JsonObject> markets = new LinkedHashMap<String, JsonObject>();
    private final Set<String> shownByDefault = new LinkedHashSet<String>();
    private final Map<String, Prices> prices = new HashMap<String, Prices>();
    private final List<String> defaultCustom = new ArrayList<String>();
    private final Map<String, Set<String>> shownByUser = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> hiddenByUser = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> customByUser = new HashMap<String, List<String>>();
    private final Map<String, Rate> rateByUser = new HashMap<String, Rate>();
    private int configVersion;
    private double systemRate;
    private int candleCount;
    private double swing;

    MarketArea(ApiServer server, JsonObject seed) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("markets")) {
            JsonObject market = ThirdPartyArea.copy(e.getAsJsonObject());
            String id = market.remove("market_id").getAsString();
            JsonElement shown = market.remove("shown");
            if (shown == null || shown.getAsBoolean()) {
                shownByDefault.add(id);
            }
            markets.put(id, market);
        }
        JsonObject thirdParty = seed.has("thirdParty") ? seed.getAsJsonObject("thirdParty") : new JsonObject();
        if (thirdParty.has("markets")) {
            for (Map.Entry<String, JsonElement> e : thirdParty.getAsJsonObject("markets").entrySet()) {
                if (!markets.containsKey(e.getKey())) {
                    markets.put(e.getKey(), ThirdPartyArea.copy(e.getValue().getAsJsonObject()));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("tickers")) {
            JsonObject t = e.getAsJsonObject();
            Prices p = new Prices();
            p.last = t.get("last").getAsDouble();
            p.buy = t.get("buy").getAsDouble();
            p.sell = t.get("sell").getAsDouble();
            p.high = t.get("high").getAsDouble();
            p.low = t.get("low").getAsDouble();
            p.open = t.get("open").getAsDouble();
            p.vol = t.get("vol").getAsDouble();
            prices.put(t.get("market_id").getAsString(), p);
        }
        JsonObject candles = seed.getAsJsonObject("candles");
        candleCount = candles.get("count").getAsInt();
        swing = candles.get("swing").getAsDouble();
        JsonObject config = seed.getAsJsonObject("marketsConfig");
        configVersion = config.get("ver").getAsInt();
        systemRate = config.get("systemRate").getAsDouble();
        for (JsonElement e : config.getAsJsonArray("custom")) {
            defaultCustom.add(e.getAsString());
        }
    }

    void register() {
        // protocol/ticker/CoinApiPriceTask, from TickerListFragment (the BTC, LTC and Altcoins pages).
        server.route("GET", "price/api/{coin}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return coinTickers(request);
            }
        });
        // protocol/marketconfig/GetMarketConfigTask, from the "add market" menu of a coin page and
        // NotificationEditorActivity.
        server.route("GET", "price/m_get_markets_config/{coin}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return plain(configs(request.param("coin")));
            }
        });
        // protocol/marketconfig/SetMarketFilterTask "show" and "hide", from a coin page.
        server.route("GET", "price/m_market_display/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return filter(request, true);
            }
        });
        server.route("GET", "price/m_market_no_display/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return filter(request, false);
            }
        });
        // protocol/ticker/RichTickerTask, from PriceDetailFragment.
        server.route("GET", "price/m_rich_ticker/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return singleTicker(request);
            }
        });
        // protocol/ticker/TickerTask, from FloatingService in SMALL mode.
        server.route("GET", "price/m_ticker/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return singleTicker(request);
            }
        });
        // protocol/customticker/GetCustomTickerTask, from the custom page and FloatingService in
        // MEDIUM mode; the path ends with the app's market config version.
        server.routeSigned("POST", "custom/m_data/{version}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return customData(request);
            }
        });
        // protocol/ticker/RateTask, from the settings of a signed-in user.
        server.route("GET", "price/m_get_rate", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return rate(request, null);
            }
        });
        // protocol/ticker/ChangeRateTask, when a signed-in user leaves the settings.
        server.routeSigned("POST", "price/m_set_rate", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return rate(request, request.form());
            }
        });
        // protocol/chart/DepthTask, from PriceDetailFragment.
        server.route("GET", "chart/m_depth/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return depth(request.param("marketId"));
            }
        });
        // protocol/chart/CandlestickTask: chart/candlestick_{interval}_api/{marketId}?since=&timezone=0,
        // from PriceDetailFragment and KChartFragment.
        server.route("GET", "chart/{candlestick}/{marketId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return candlesticks(request);
            }
        });
    }

    // ---- who asks

    /**
     * The id of the request's signed-in user, or null.
     */
    private String userOf(Received request) {
        AccountArea.Account account = server.accounts.userOf(request);
        return account == null ? null : account.id;
    }

    // ---- configs and tickers

    private static boolean ofCoin(JsonObject config, String coin) {
        String c = config.get("coin").getAsString().trim().toLowerCase();
        if (coin.equals("btc") || coin.equals("ltc")) {
            return c.equals(coin);
        }
        return !c.equals("btc") && !c.equals("ltc");
    }

    /**
     * {marketId: config} of the markets with prices of one coin group (btc, ltc, altcoin), or of
     * all markets when coin is null.
     */
    private synchronized JsonObject configs(String coin) {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonObject> e : markets.entrySet()) {
            if (coin == null || (ofCoin(e.getValue(), coin) && prices.containsKey(e.getKey()))) {
                all.add(e.getKey(), ThirdPartyArea.copy(e.getValue()));
            }
        }
        return all;
    }

    private static Reply plain(JsonObject body) {
        return new Reply(200, body);
    }

    /**
     * The markets a user shows on a coin page: those shown by default, less those the user hid,
     * with those the user added.
     */
    private boolean isShown(String user, String marketId) {
        Set<String> hidden = user == null ? null : hiddenByUser.get(user);
        Set<String> shown = user == null ? null : shownByUser.get(user);
        if (hidden != null && hidden.contains(marketId)) {
            return false;
        }
        return shownByDefault.contains(marketId) || (shown != null && shown.contains(marketId));
    }

    /**
     * CNY per USD for this user: the user's own rate when chosen, else the system rate.
     */
    private double rateOf(String user) {
        Rate rate = user == null ? null : rateByUser.get(user);
        return rate != null && rate.source == SOURCE_USER ? rate.userRate : systemRate;
    }

    private static JsonObject fiat(double price, boolean cny, double rate) {
        JsonObject o = new JsonObject();
        o.addProperty("cny", round(cny ? price : price * rate));
        o.addProperty("usd", round(cny ? price / rate : price));
        return o;
    }

    private static double round(double value) {
        return Math.round(value * 1e6) / 1e6;
    }

    /**
     * One ticker in the shape of protocol/ticker/Ticker: prices in both currencies, volume, fee.
     */
    private JsonObject ticker(String marketId, double rate) {
        JsonObject config = markets.get(marketId);
        Prices p = prices.containsKey(marketId) ? prices.get(marketId) : new Prices();
        boolean cny = config.get("support_cny").getAsBoolean();
        JsonObject t = new JsonObject();
        t.addProperty("market_id", marketId);
        t.addProperty("name", config.get("name").getAsString());
        t.add("last", fiat(p.last, cny, rate));
        t.add("buy", fiat(p.buy, cny, rate));
        t.add("sell", fiat(p.sell, cny, rate));
        t.add("high", fiat(p.high, cny, rate));
        t.add("low", fiat(p.low, cny, rate));
        t.addProperty("vol", p.vol);
        t.addProperty("status", prices.containsKey(marketId) ? "ok" : "error");
        t.addProperty("fee", config.get("fee").getAsString());
        t.addProperty("attention_rate", config.get("attention_rate").getAsDouble());
        t.addProperty("support_cny", cny);
        return t;
    }

    /**
     * {"top", "config", "tickers"} of one coin group (protocol/ticker/MarketTickers): the configs
     * of all its markets, the tickers of those the user shows.
     */
    private Reply coinTickers(Received request) {
        String coin = request.param("coin");
        if (!coin.equals("btc") && !coin.equals("ltc") && !coin.equals("altcoin")) {
            return Reply.error(404, "no such coin: " + coin);
        }
        String top = server.topMarkets().get(coin);
        synchronized (this) {
            String user = userOf(request);
            double rate = rateOf(user);
            JsonArray tickers = new JsonArray();
            for (Map.Entry<String, JsonObject> e : markets.entrySet()) {
                if (ofCoin(e.getValue(), coin) && isShown(user, e.getKey())) {
                    tickers.add(ticker(e.getKey(), rate));
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("top", top == null ? "" : top);
            body.add("config", configs(coin));
            body.add("tickers", tickers);
            return plain(body);
        }
    }

    private synchronized Reply singleTicker(Received request) {
        String marketId = request.param("marketId");
        if (!markets.containsKey(marketId)) {
            return Reply.fail(1, "no such market: " + marketId);
        }
        return Reply.ok(ticker(marketId, rateOf(userOf(request))));
    }

    private synchronized Reply filter(Received request, boolean show) {
        String user = userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        String marketId = request.param("marketId");
        if (!markets.containsKey(marketId)) {
            return Reply.fail(1, "no such market: " + marketId);
        }
        if (show) {
            setOf(hiddenByUser, user).remove(marketId);
            setOf(shownByUser, user).add(marketId);
        } else {
            setOf(shownByUser, user).remove(marketId);
            setOf(hiddenByUser, user).add(marketId);
        }
        return Reply.ok(new JsonObject());
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String user) {
        Set<String> set = map.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            map.put(user, set);
        }
        return set;
    }

    // ---- custom list

    /**
     * The app sends {"market_id_list":[ids]} when its list changed locally or nobody is signed in,
     * else nothing: then the signed-in user's saved list (or the default list) is answered. A list
     * sent by a signed-in user is saved as that user's. Unknown ids are left out. The markets config
     * rides along when the app's version differs. Shape of protocol/customticker/CustomTickers.
     */
    private synchronized Reply customData(Received request) throws Received.BadRequest {
        String user = userOf(request);
        JsonObject sent = request.json();
        List<String> ids = new ArrayList<String>();
        if (sent.has("market_id_list")) {
            for (JsonElement e : sent.getAsJsonArray("market_id_list")) {
                if (markets.containsKey(e.getAsString()) && !ids.contains(e.getAsString())) {
                    ids.add(e.getAsString());
                }
            }
            if (user != null) {
                customByUser.put(user, new ArrayList<String>(ids));
            }
        } else if (user != null && customByUser.containsKey(user)) {
            ids.addAll(customByUser.get(user));
        } else {
            ids.addAll(defaultCustom);
        }

        double rate = rateOf(user);
        JsonArray price = new JsonArray();
        for (String id : ids) {
            price.add(customRow(id, rate));
        }
        JsonObject data = new JsonObject();
        if (!String.valueOf(configVersion).equals(request.param("version"))) {
            JsonObject config = new JsonObject();
            config.addProperty("ver", configVersion);
            config.addProperty("data", configs(null).toString());
            data.add("config", config);
        }
        data.add("price", price);
        JsonObject body = new JsonObject();
        body.addProperty("err_code", 0);
        body.add("data", data);
        return plain(body);
    }

    /**
     * [id, available, diff cny, diff usd, diff fraction, last cny, last usd, buy cny, buy usd,
     * sell cny, sell usd, high cny, high usd, low cny, low usd, vol], the change against the open.
     */
    private JsonArray customRow(String marketId, double rate) {
        Prices p = prices.containsKey(marketId) ? prices.get(marketId) : new Prices();
        boolean cny = markets.get(marketId).get("support_cny").getAsBoolean();
        JsonArray row = new JsonArray();
        row.add(new JsonPrimitive(Integer.parseInt(marketId)));
        row.add(new JsonPrimitive(prices.containsKey(marketId) ? 1 : 0));
        double diff = p.last - p.open;
        JsonObject d = fiat(diff, cny, rate);
        row.add(d.get("cny"));
        row.add(d.get("usd"));
        row.add(new JsonPrimitive(round(p.open == 0 ? 0 : diff / p.open)));
        for (double v : new double[]{p.last, p.buy, p.sell, p.high, p.low}) {
            JsonObject f = fiat(v, cny, rate);
            row.add(f.get("cny"));
            row.add(f.get("usd"));
        }
        row.add(new JsonPrimitive(p.vol));
        return row;
    }

    // ---- exchange rate

    /**
     * The user's rate setting as protocol/ticker/RateInfo reads it. A form (rate_source 0 system,
     * 1 the user's own; rate) changes it first: the user's own rate must be a positive number,
     * while choosing the system rate keeps the user's last own rate.
     */
    private synchronized Reply rate(Received request, Map<String, String> form) {
        String user = userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Rate rate = rateByUser.get(user);
        if (rate == null) {
            rate = new Rate();
            rate.userRate = systemRate;
            rateByUser.put(user, rate);
        }
        if (form != null) {
            int source;
            double value;
            try {
                source = Integer.parseInt(form.get("rate_source"));
                value = Double.parseDouble(form.get("rate"));
            } catch (RuntimeException e) {
                return Reply.fail(1, "rate_source and rate must be numbers");
            }
            if (source != SOURCE_SYSTEM && source != SOURCE_USER) {
                return Reply.fail(1, "unknown rate source " + source);
            }
            if (source == SOURCE_USER) {
                if (!(value > 0)) {
                    return Reply.fail(1, "the rate must be above 0");
                }
                rate.userRate = value;
            }
            rate.source = source;
        }
        JsonObject data = new JsonObject();
        data.addProperty("system_rate", systemRate);
        data.addProperty("user_rate", rate.userRate);
        data.addProperty("rate_source", rate.source);
        return Reply.ok(data);
    }

    // ---- charts

    /**
     * A value in [-1, 1] that depends only on its arguments, so a candle keeps its shape across
     * requests.
     */
    private static double noise(String marketId, long bucket, int salt) {
        long h = marketId.hashCode() * 0x9E3779B97F4A7C15L + bucket * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        return ((h >>> 11) * 0x1.0p-53) * 2 - 1;
    }

    /**
     * Market depth of markets with a depth table: 20 levels of bids below the buy price and asks
     * above the sell price, in the market's own currency.
     */
    private synchronized Reply depth(String marketId) {
        JsonObject config = markets.get(marketId);
        if (config == null || !prices.containsKey(marketId) || config.get("table_name").getAsString().trim().isEmpty()) {
            return Reply.fail(1, "no depth for market " + marketId);
        }
        Prices p = prices.get(marketId);
        JsonArray bids = new JsonArray();
        JsonArray asks = new JsonArray();
        for (int i = 0; i < 20; i++) {
            bids.add(level(p.buy * (1 - i * 0.001), 1 + 0.8 * (1 + noise(marketId, i, 1))));
            asks.add(level(p.sell * (1 + i * 0.001), 1 + 0.8 * (1 + noise(marketId, i, 2))));
        }
        JsonObject data = new JsonObject();
        data.add("bids", bids);
        data.add("asks", asks);
        return Reply.ok(data);
    }

    private static JsonArray level(double price, double amount) {
        JsonArray level = new JsonArray();
        level.add(new JsonPrimitive(round(price)));
        level.add(new JsonPrimitive(round(amount)));
        return level;
    }

    /**
     * The candles of one interval since the time asked for (at most the seed's count), each
     * [time in ms, open, high, low, close, volume]; the last closes at the market's last price and
     * the others wander around it by up to the seed's swing.
     */
    private synchronized Reply candlesticks(Received request) {
        String kind = request.param("candlestick");
        String marketId = request.param("marketId");
        String label = kind.startsWith("candlestick_") && kind.endsWith("_api")
                ? kind.substring("candlestick_".length(), kind.length() - "_api".length()) : "";
        Long step = INTERVALS.get(label);
        if (step == null) {
            return Reply.error(404, "not found: GET /" + request.path);
        }
        JsonObject config = markets.get(marketId);
        if (config == null || !prices.containsKey(marketId) || !config.get("support_cs").getAsBoolean()) {
            return Reply.fail(1, "no candlesticks for market " + marketId);
        }
        long since;
        try {
            since = Long.parseLong(request.query.get("since"));
        } catch (RuntimeException e) {
            return Reply.error(400, "since is not a number");
        }
        Prices p = prices.get(marketId);
        long now = System.currentTimeMillis() / 1000;
        long lastBucket = now / step;
        long firstBucket = Math.max((since + step - 1) / step, lastBucket - candleCount + 1);
        JsonArray rows = new JsonArray();
        for (long b = firstBucket; b <= lastBucket; b++) {
            double open = p.last * (1 + swing * noise(marketId, b, 0));
            double close = b == lastBucket ? p.last : p.last * (1 + swing * noise(marketId, b + 1, 0));
            double high = Math.max(open, close) * (1 + swing * 0.3 * Math.abs(noise(marketId, b, 3)));
            double low = Math.min(open, close) * (1 - swing * 0.3 * Math.abs(noise(marketId, b, 4)));
            JsonArray row = new JsonArray();
            row.add(new JsonPrimitive(b * step * 1000));
            row.add(new JsonPrimitive(round(open)));
            row.add(new JsonPrimitive(round(high)));
            row.add(new JsonPrimitive(round(low)));
            row.add(new JsonPrimitive(round(close)));
            row.add(new JsonPrimitive(round(p.vol / candleCount * (1 + 0.5 * noise(marketId, b, 5)))));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    // ---- for tests

    /**
     * Moves a market's last price; high and low follow when it passes them.
     */
    public synchronized void setLast(String marketId, double last) {
        Prices p = prices.get(marketId);
        p.last = last;
        p.high = Math.max(p.high, last);
        p.low = Math.min(p.low, last);
    }

    /**
     * Forgets what a user chose (markets shown and hidden, the custom list, the own exchange rate),
     * by the id AccountArea gives, as for a new user.
     */
    public synchronized void forgetUser(String user) {
        shownByUser.remove(user);
        hiddenByUser.remove(user);
        customByUser.remove(user);
        rateByUser.remove(user);
    }
}
