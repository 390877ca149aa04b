// Stands in for yunbi's API v2 (https://yunbi.com/api/v2, which cannot be had): the member, depth
// and order calls of the app (protocol/thirdparty/yunbi), signed with the bound key.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Private calls carry access_key, tonce and signature = lowercase hex HmacSHA256("METHOD|path|q",
 * secret key), q being the other parameters sorted by name and joined as name=value&... (as
 * yunbi/RequestSigner signs them); GETs send them in the query, POSTs in the form. Markets are
 * "coin" + "cny", e.g. btscny. Failures are {"error": {"code", "message"}} with yunbi's codes.
 */
public final class YunbiStandIn implements ThirdPartyArea.Exchange {
    final ExchangeLedger ledger;

    YunbiStandIn(JsonObject seed) {
        ledger = new ExchangeLedger("CNY", seed);
    }

    @Override
    public synchronized ThirdPartyArea.Answer answer(Received request, String path) {
        String apiPath = "/" + path;
        Map<String, String> params = "POST".equals(request.method) ? request.form() : request.query;
        if ("GET".equals(request.method) && "/api/v2/depth.json".equals(apiPath)) {
            String coin = coinOf(params.get("market"));
            return coin == null ? error(400, 2100, "Invalid market") : depth(coin, params.get("limit"));
        }
        if (!apiPath.startsWith("/api/v2/")) {
            return null;
        }
        ExchangeLedger.Account account = ledger.account(params.get("access_key"));
        if (account == null) {
            return error(401, 2008, "The access key does not exist.");
        }
        Map<String, String> signed = new TreeMap<String, String>(params);
        String signature = signed.remove("signature");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        String expected = ThirdPartyArea.hmacHex("HmacSHA256", request.method + "|" + apiPath + "|" + query, account.secret);
        // Only the presence of tonce is checked here, whereas the real API also rejected a tonce
        // that was already used or too far from server time.
        if (signature == null || !signature.equals(expected) || !params.containsKey("tonce")) {
            return error(401, 2005, "Signature " + signature + " is incorrect.");
        }

        if ("GET".equals(request.method) && "/api/v2/members/me.json".equals(apiPath)) {
            return member(account);
        } else if ("GET".equals(request.method) && "/api/v2/orders.json".equals(apiPath)) {
            String coin = coinOf(params.get("market"));
            if (coin == null) {
                return error(400, 2100, "Invalid market");
            }
            JsonArray list = new JsonArray();
            List<ExchangeLedger.Order> orders = ledger.orders(account, coin, "wait".equals(params.get("state")));
            for (ExchangeLedger.Order order : orders) {
                list.add(order(order));
            }
            return ThirdPartyArea.Answer.json(list);
        } else if ("POST".equals(request.method) && "/api/v2/orders.json".equals(apiPath)) {
            return place(account, params);
        } else if ("POST".equals(request.method) && "/api/v2/order/delete.json".equals(apiPath)) {
            try {
                return ThirdPartyArea.Answer.json(order(ledger.cancel(account, Long.parseLong(params.get("id")))));
            } catch (Exception e) {
                return error(400, 2004, "Order#" + params.get("id") + " doesn't exist.");
            }
        }
        return null;
    }

    private String coinOf(String market) {
        if (market == null || !market.endsWith(ledger.fiat.toLowerCase())) {
            return null;
        }
        String coin = market.substring(0, market.length() - ledger.fiat.length()).toUpperCase();
        return ledger.trades(coin) ? coin : null;
    }

    private static ThirdPartyArea.Answer error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return ThirdPartyArea.Answer.json(status, body);
    }

    /**
     * Both sides highest price first, as yunbi sends them.
     */
    private ThirdPartyArea.Answer depth(String coin, String limitText) {
        int limit = limitText == null ? 300 : Integer.parseInt(limitText);
        JsonArray asks = new JsonArray();
        List<BigDecimal[]> askLevels = ledger.depth(coin, ExchangeLedger.SELL, limit);
        for (int i = askLevels.size() - 1; i >= 0; i--) {
            asks.add(level(askLevels.get(i)));
        }
        JsonArray bids = new JsonArray();
        for (BigDecimal[] level : ledger.depth(coin, ExchangeLedger.BUY, limit)) {
            bids.add(level(level));
        }
        JsonObject body = new JsonObject();
        body.addProperty("timestamp", System.currentTimeMillis() / 1000);
        body.add("asks", asks);
        body.add("bids", bids);
        return ThirdPartyArea.Answer.json(body);
    }

    private static JsonArray level(BigDecimal[] level) {
        JsonArray pair = new JsonArray();
        pair.add(new JsonPrimitive(ExchangeArea.plain(level[0])));
        pair.add(new JsonPrimitive(ExchangeArea.plain(level[1])));
        return pair;
    }

    private ThirdPartyArea.Answer member(ExchangeLedger.Account account) {
        JsonArray accounts = new JsonArray();
        for (String currency : account.funds.keySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("currency", currency.toLowerCase());
            a.addProperty("balance", ExchangeArea.plain(account.available(currency)));
            a.addProperty("locked", ExchangeArea.plain(account.locked(currency)));
            accounts.add(a);
        }
        JsonObject body = new JsonObject();
        // The sn is derived from the access key's hash code and the email from the account name,
        // and activated is fixed at true, unlike the real API, which returns the member's own
        // registered values.
        body.addProperty("sn", "PEA" + Math.abs(account.key.hashCode()));
        body.addProperty("name", account.name);
        body.addProperty("email", account.name + "@example.com");
        body.addProperty("activated", true);
        body.add("accounts", accounts);
        return ThirdPartyArea.Answer.json(body);
    }

    private ThirdPartyArea.Answer place(ExchangeLedger.Account account, Map<String, String> params) {
        String coin = coinOf(params.get("market"));
        String side = params.get("side");
        if (coin == null || !(ExchangeLedger.BUY.equals(side) || ExchangeLedger.SELL.equals(side))) {
            return error(400, 2002, "Failed to create order. Reason: invalid market or side");
        }
        try {
            return ThirdPartyArea.Answer.json(order(ledger.place(account, coin, side,
                    ExchangeArea.number(params.get("price")), ExchangeArea.number(params.get("volume")))));
        } catch (ExchangeLedger.Refused e) {
            return error(400, 2002, "Failed to create order. Reason: "
                    + (e.problem == ExchangeLedger.Problem.BALANCE ? "cannot lock funds" : "invalid price or volume"));
        }
    }

    private JsonObject order(ExchangeLedger.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("side", order.side);
        o.addProperty("ord_type", order.price == null ? "market" : "limit");
        o.addProperty("price", order.price == null ? "0" : ExchangeArea.plain(order.price));
        o.addProperty("avg_price", ExchangeArea.plain(order.averagePrice()));
        o.addProperty("state", ExchangeLedger.OPEN.equals(order.state) ? "wait"
                : ExchangeLedger.CLOSED.equals(order.state) ? "done" : "cancel");
        o.addProperty("market", order.coin.toLowerCase() + ledger.fiat.toLowerCase());
        o.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(order.created * 1000)));
        o.addProperty("volume", ExchangeArea.plain(order.amount));
        o.addProperty("remaining_volume", ExchangeArea.plain(order.remaining()));
        o.addProperty("executed_volume", ExchangeArea.plain(order.filled));
        // Any order with a fill reports one trade here, whereas the real API reports the actual
        // number of trades behind executed_volume.
        o.addProperty("trades_count", order.filled.signum() > 0 ? 1 : 0);
        return o;
    }
}
