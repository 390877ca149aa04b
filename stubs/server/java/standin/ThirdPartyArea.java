// Stands in for the servers of the third-party exchanges the app trades on (btcchina with its OpenID
// Connect login, bter, yunbi, bitfinex; none can be had) and for the app's own server where the
// binding screens use it: the help page of the key screen, and the market configs that open a
// market's detail screen.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each exchange answers under its own path prefix on the stand-in's port, so the app's settings
 * for their hosts (README) point at base URL + "bter/api/1", "btcchina/api_trade_v1.php",
 * "btcchina/ocs/...", "yunbi" and "bitfinex/v1". Their answers are their own shapes, JSON arrays
 * included, so they are served here rather than through ApiServer's routes. The seed key
 * "thirdParty" holds each exchange's accounts and books and the configs of their markets.
 */
public final class ThirdPartyArea {
    static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * What one exchange answers to one request; path is the request's path below the prefix.
     */
    interface Exchange {
        Answer answer(Received request, String path) throws Exception;
    }

    static final class Answer {
        final int status;
        final String contentType;
        final String body;
        final String location;

        Answer(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Answer json(JsonElement body) {
            return json(200, body);
        }

        static Answer json(int status, JsonElement body) {
            return new Answer(status, "application/json; charset=utf-8", body.toString(), null);
        }

        static Answer html(String body) {
            return new Answer(200, "text/html; charset=utf-8", body, null);
        }

        static Answer redirect(String location) {
            return new Answer(302, "text/html; charset=utf-8", "", location);
        }
    }

    private final ApiServer server;
    private final HttpServer http;
    private final JsonObject markets;
    public final BterStandIn bter;
    public final BtcchinaStandIn btcchina;
    public final YunbiStandIn yunbi;
    public final BitfinexStandIn bitfinex;

    ThirdPartyArea(ApiServer server, HttpServer http, JsonObject seed) {
        this.server = server;
        this.http = http;
        JsonObject own = seed.has("thirdParty") ? seed.getAsJsonObject("thirdParty") : new JsonObject();
        markets = own.has("markets") ? own.getAsJsonObject("markets") : new JsonObject();
        bter = new BterStandIn(own.getAsJsonObject("bter"));
        btcchina = new BtcchinaStandIn(own.getAsJsonObject("btcchina"));
        yunbi = new YunbiStandIn(own.getAsJsonObject("yunbi"));
        bitfinex = new BitfinexStandIn(own.getAsJsonObject("bitfinex"));
        marketsOfSeed(seed.getAsJsonArray("markets"));
    }

    void register() {
        mount("bter/api/1/", bter);
        mount("btcchina/", btcchina);
        mount("yunbi/", yunbi);
        mount("bitfinex/v1/", bitfinex);
        // The key screen's "what's this" link (InputKeyBindActivity), opened in WebViewActivity.
        mount("help/bind_trade_account/", new Exchange() {
            @Override
            public Answer answer(Received request, String marketId) {
                JsonObject market = markets.getAsJsonObject(marketId);
                String name = market == null ? "this exchange" : market.get("name").getAsString();
                return Answer.html("<html><head><title>Bind a trade account</title></head><body><p>Make an API key "
                        + "on " + name + "'s web site, with the right to trade, and enter its access key and "
                        + "secret key here.</p></body></html>");
            }
        });
        // protocol/marketconfig/GetAllMarketConfigTask, from PriceDetailActivity when the market's
        // config is not known yet: the configs by market id, as the bare object MarketConfigs reads.
        server.route("GET", "price/m_get_markets_config", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                return new Reply(200, copy(markets));
            }
        });
    }

    /**
     * The seed's own markets join the third-party ones, in the keys that MarketConfigs reads.
     */
    private void marketsOfSeed(JsonArray list) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject m = copy(e.getAsJsonObject());
            String id = m.remove("market_id").getAsString();
            m.remove("shown");
            if (!markets.has(id)) {
                markets.add(id, m);
            }
        }
    }

    private void mount(final String prefix, final Exchange exchange) {
        http.createContext("/" + prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange httpExchange) throws IOException {
                serve(httpExchange, prefix, exchange);
            }
        });
    }

    private static void serve(HttpExchange httpExchange, String prefix, Exchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = httpExchange.getRequestURI();
            String path = uri.getPath().substring(prefix.length() + 1);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : httpExchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            Received request = new Received(httpExchange.getRequestMethod().toUpperCase(), prefix + path,
                    uri.getRawQuery(), headers, ApiServer.readAll(httpExchange.getRequestBody()));
            answer = exchange.answer(request, path);
            if (answer == null) {
                answer = new Answer(404, "text/plain", "not found: " + request, null);
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e), null);
        }
        byte[] bytes = answer.body.getBytes(UTF_8);
        httpExchange.getResponseHeaders().set("Content-Type", answer.contentType);
        if (answer.location != null) {
            httpExchange.getResponseHeaders().set("Location", answer.location);
        }
        httpExchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = httpExchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    // ---- shared by the exchanges

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /**
     * Lowercase hex HMAC of data keyed with key, algorithm e.g. "HmacSHA512".
     */
    static String hmacHex(String algorithm, String data, String key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
