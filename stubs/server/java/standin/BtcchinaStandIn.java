// Stands in for btcchina's servers (which cannot be had): its JSON-RPC trade API
// (https://api.btcchina.com/api_trade_v1.php) and its OpenID Connect provider
// (https://oidc.btcchina.com/ocs/authorize, token, userinfo) through which the app binds an account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Trade API: a POST of {"method", "params": [...], "id"} with the headers Json-Rpc-Tonce and
 * Authorization: Basic base64(access key ":" hex HmacSHA1(signed text, secret key)), where the
 * signed text is "tonce=T&accesskey=K&requestmethod=post&id=I&method=M&params=P" and P the params
 * written plainly (strings unquoted, true as 1, false and null as nothing), as btcchina checks it.
 * Errors come as {"error": {"code", "message"}} with btcchina's codes.
 * <p>
 * OpenID Connect: GET ocs/authorize shows the login form; its POST checks the user's password and
 * the app's client id and sends the browser to redirect_uri?code=...; POST ocs/token trades the
 * code (once, with the client secret) for an access token; GET ocs/userinfo?access_token=... names
 * the user and hands out the user's trade key pair as the claims ptk_access and ptk_secret.
 */
public final class BtcchinaStandIn implements ThirdPartyArea.Exchange {
    private static final String COIN = "BTC";

    final ExchangeLedger ledger;
    private final String clientId;
    private final String clientSecret;
    /**
     * Login name to {password, access key}.
     */
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    /**
     * Code to the login name and redirect uri it was given for.
     */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();

    BtcchinaStandIn(JsonObject seed) {
        ledger = new ExchangeLedger("CNY", seed);
        clientId = seed == null ? "" : seed.get("clientId").getAsString();
        clientSecret = seed == null ? "" : seed.get("clientSecret").getAsString();
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                users.put(a.get("name").getAsString(), new String[]{a.get("password").getAsString(), a.get("key").getAsString()});
            }
        }
    }

    @Override
    public synchronized ThirdPartyArea.Answer answer(Received request, String path) throws Exception {
        if ("api_trade_v1.php".equals(path) && "POST".equals(request.method)) {
            return trade(request);
        } else if ("ocs/authorize".equals(path)) {
            return "POST".equals(request.method) ? authorize(request.form()) : loginPage(request.query, "");
        } else if ("ocs/token".equals(path) && "POST".equals(request.method)) {
            return token(request);
        } else if ("ocs/userinfo".equals(path)) {
            return userInfo(request);
        }
        return null;
    }

    // ---- OpenID Connect

    private ThirdPartyArea.Answer loginPage(Map<String, String> query, String problem) {
        StringBuilder page = new StringBuilder("<html><head><title>Sign in</title></head><body>");
        if (!problem.isEmpty()) {
            page.append("<p id=\"error\">").append(problem).append("</p>");
        }
        page.append("<form method=\"post\" action=\"authorize\">");
        for (String name : new String[]{"client_id", "redirect_uri", "scope", "response_type"}) {
            String value = query.get(name) == null ? "" : query.get(name);
            page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(value.replace("\"", "&quot;")).append("\">");
        }
        page.append("<input name=\"username\"><input name=\"password\" type=\"password\">")
                .append("<input type=\"checkbox\" id=\"scope_ptk_access\" name=\"scope_ptk_access\">")
                .append("<input type=\"checkbox\" id=\"scope_ptk_secret\" name=\"scope_ptk_secret\">")
                .append("<input type=\"submit\" name=\"authorize\" value=\"Authorize\"></form></body></html>");
        return ThirdPartyArea.Answer.html(page.toString());
    }

    private ThirdPartyArea.Answer authorize(Map<String, String> form) {
        String redirect = form.get("redirect_uri");
        if (!clientId.equals(form.get("client_id")) || redirect == null || redirect.isEmpty()) {
            return loginPage(form, "Unknown client");
        }
        String[] user = users.get(form.get("username"));
        if (user == null || !user[0].equals(form.get("password"))) {
            return loginPage(form, "Wrong user name or password");
        }
        String separator = redirect.contains("?") ? "&" : (redirect.endsWith("/") ? "?" : "/?");
        if (form.get("scope_ptk_access") == null || form.get("scope_ptk_secret") == null) {
            return ThirdPartyArea.Answer.redirect(redirect + separator + "error=access_denied&error_description=no+trade+key");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{form.get("username"), redirect});
        return ThirdPartyArea.Answer.redirect(redirect + separator + "code=" + code);
    }

    private ThirdPartyArea.Answer token(Received request) {
        Map<String, String> params = new HashMap<String, String>(request.query);
        params.putAll(request.form());
        String[] granted = codes.remove(params.get("code"));
        if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))
                || !"authorization_code".equals(params.get("grant_type"))) {
            return oauthError("invalid_client");
        }
        if (granted == null || !granted[1].equals(params.get("redirect_uri"))) {
            return oauthError("invalid_grant");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, granted[0]);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token);
        body.addProperty("token_type", "Bearer");
        // OAuth 2.0 reads expires_in as the access token's lifetime in seconds, so this announces
        // an hour. This stub never checks a token's age, though: a token stays in tokens, and
        // userInfo accepts it, for as long as this object lives.
        body.addProperty("expires_in", 3600);
        return ThirdPartyArea.Answer.json(body);
    }

    private static ThirdPartyArea.Answer oauthError(String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return ThirdPartyArea.Answer.json(400, body);
    }

    private ThirdPartyArea.Answer userInfo(Received request) {
        String token = request.query.get("access_token");
        String authorization = request.header("Authorization");
        if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        String name = token == null ? null : tokens.get(token);
        if (name == null) {
            return oauthError("invalid_token");
        }
        ExchangeLedger.Account account = ledger.account(users.get(name)[1]);
        JsonObject body = new JsonObject();
        body.addProperty("sub", name);
        body.addProperty("preferred_username", name);
        body.addProperty("ptk_access", account.key);
        body.addProperty("ptk_secret", account.secret);
        return ThirdPartyArea.Answer.json(body);
    }

    // ---- JSON-RPC trade API

    private ThirdPartyArea.Answer trade(Received request) throws Exception {
        JsonObject call = new JsonParser().parse(request.body).getAsJsonObject();
        String method = call.get("method").getAsString();
        JsonArray params = call.getAsJsonArray("params");
        String id = call.get("id").getAsString();

        String[] credentials = basicCredentials(request.header("Authorization"));
        ExchangeLedger.Account account = credentials == null ? null : ledger.account(credentials[0]);
        String tonce = request.header("Json-Rpc-Tonce");
        if (account == null || tonce == null) {
            return error(id, -32006, "Invalid user");
        }
        String signed = "tonce=" + tonce + "&accesskey=" + account.key + "&requestmethod=post&id=" + id
                + "&method=" + method + "&params=" + plainParams(params);
        if (!ThirdPartyArea.hmacHex("HmacSHA1", signed, account.secret).equals(credentials[1])) {
            return error(id, 401, "Unauthorized");
        }

        if ("getAccountInfo".equals(method)) {
            return result(id, accountInfo(account));
        } else if ("getMarketDepth2".equals(method)) {
            return result(id, marketDepth(params.size() > 0 ? params.get(0).getAsInt() : 10));
        } else if ("getOrders".equals(method)) {
            return result(id, orders(account, params.size() == 0 || params.get(0).getAsBoolean()));
        } else if ("buyOrder2".equals(method) || "sellOrder2".equals(method)) {
            return place(id, account, "buyOrder2".equals(method) ? ExchangeLedger.BUY : ExchangeLedger.SELL, params);
        } else if ("cancelOrder".equals(method)) {
            try {
                ledger.cancel(account, params.get(0).getAsLong());
                return result(id, new JsonPrimitive(true));
            } catch (ExchangeLedger.Refused e) {
                return error(id, -32005, "Order not found");
            }
        }
        return error(id, -32601, "Method not found");
    }

    private static String[] basicCredentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length()).trim()),
                ThirdPartyArea.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private static String plainParams(JsonArray params) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            JsonElement p = params.get(i);
            if (i > 0) {
                text.append(',');
            }
            if (p.isJsonPrimitive() && p.getAsJsonPrimitive().isBoolean()) {
                text.append(p.getAsBoolean() ? "1" : "");
            } else if (!p.isJsonNull()) {
                text.append(p.getAsString());
            }
        }
        return text.toString();
    }

    private static ThirdPartyArea.Answer result(String id, JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result);
        body.addProperty("id", id);
        return ThirdPartyArea.Answer.json(body);
    }

    private static ThirdPartyArea.Answer error(String id, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("id", id);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return ThirdPartyArea.Answer.json(body);
    }

    /**
     * Also the answer of the bitfinex stand-in's account call, whose task reads this shape.
     */
    static JsonObject accountInfo(ExchangeLedger.Account account) {
        JsonObject balance = new JsonObject();
        JsonObject frozen = new JsonObject();
        for (String currency : new String[]{"BTC", "CNY"}) {
            balance.add(currency.toLowerCase(), amount(currency, account.available(currency)));
            frozen.add(currency.toLowerCase(), amount(currency, account.locked(currency)));
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("username", account.name);
        profile.addProperty("trade_password_enabled", true);
        profile.addProperty("otp_enabled", false);
        profile.addProperty("trade_fee", 0);
        profile.addProperty("trade_fee_cnyltc", 0);
        profile.addProperty("trade_fee_btcltc", 0);
        profile.addProperty("daily_btc_limit", 10);
        profile.addProperty("daily_ltc_limit", 400);
        profile.addProperty("btc_deposit_address", "1" + account.key);
        profile.addProperty("btc_withdrawal_address", "");
        profile.addProperty("ltc_deposit_address", "L" + account.key);
        profile.addProperty("ltc_withdrawal_address", "");
        profile.addProperty("api_key_permission", 3);
        JsonObject result = new JsonObject();
        result.add("profile", profile);
        result.add("balance", balance);
        result.add("frozen", frozen);
        return result;
    }

    private static JsonObject amount(String currency, BigDecimal value) {
        JsonObject o = new JsonObject();
        o.addProperty("currency", currency);
        o.addProperty("amount", ExchangeArea.plain(value));
        return o;
    }

    /**
     * Bids highest first and asks lowest first, as btcchina sends them.
     */
    private JsonObject marketDepth(int limit) {
        JsonObject depth = new JsonObject();
        depth.add("bid", levels(ledger.depth(COIN, ExchangeLedger.BUY, limit)));
        depth.add("ask", levels(ledger.depth(COIN, ExchangeLedger.SELL, limit)));
        JsonObject result = new JsonObject();
        result.add("market_depth", depth);
        return result;
    }

    private static JsonArray levels(List<BigDecimal[]> list) {
        JsonArray array = new JsonArray();
        for (BigDecimal[] level : list) {
            JsonObject o = new JsonObject();
            o.addProperty("price", level[0]);
            o.addProperty("amount", level[1]);
            array.add(o);
        }
        return array;
    }

    private JsonObject orders(ExchangeLedger.Account account, boolean openOnly) {
        JsonArray list = new JsonArray();
        List<ExchangeLedger.Order> orders = new ArrayList<ExchangeLedger.Order>(ledger.orders(account, COIN, openOnly));
        for (int i = orders.size() - 1; i >= 0; i--) {
            ExchangeLedger.Order order = orders.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", order.id);
            o.addProperty("type", ExchangeLedger.BUY.equals(order.side) ? "bid" : "ask");
            o.addProperty("price", order.price == null ? "0" : ExchangeArea.plain(order.price));
            o.addProperty("currency", ledger.fiat);
            o.addProperty("amount", ExchangeArea.plain(order.remaining()));
            o.addProperty("amount_original", ExchangeArea.plain(order.amount));
            o.addProperty("date", order.created);
            o.addProperty("status", order.state);
            if (order.filled.signum() > 0) {
                JsonArray details = new JsonArray();
                JsonObject fill = new JsonObject();
                fill.addProperty("dateline", order.created);
                fill.addProperty("price", order.averagePrice());
                fill.addProperty("amount", order.filled);
                details.add(fill);
                o.add("details", details);
            }
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("order", list);
        return result;
    }

    /**
     * params: price (null for a market order), amount, market.
     */
    private ThirdPartyArea.Answer place(String id, ExchangeLedger.Account account, String side, JsonArray params) {
        if (params.size() < 2 || (params.size() > 2 && !"BTCCNY".equals(params.get(2).getAsString()))) {
            return error(id, -32019, "Invalid parameter");
        }
        JsonElement price = params.get(0);
        try {
            ExchangeLedger.Order order = ledger.place(account, COIN, side,
                    price == null || price instanceof JsonNull ? null : ExchangeArea.number(price.getAsString()),
                    ExchangeArea.number(params.get(1).getAsString()));
            return result(id, new JsonPrimitive(order.id));
        } catch (ExchangeLedger.Refused e) {
            switch (e.problem) {
                case BALANCE:
                    return ExchangeLedger.BUY.equals(side) ? error(id, -32003, "Insufficient CNY balance")
                            : error(id, -32004, "Insufficient BTC balance");
                case PRICE:
                    return error(id, -32018, "Invalid price");
                case DEPTH:
                    return error(id, -32062, "Not enough depth");
                default:
                    return error(id, -32008, "Invalid amount");
            }
        }
    }
}
