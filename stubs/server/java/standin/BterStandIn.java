// Stands in for bter's API (https://bter.com/api/1, which cannot be had): the public depth and the
// private calls the app makes (protocol/thirdparty/bter), signed with the bound key.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Private calls are url-encoded form POSTs carrying a nonce, the access key in the KEY header and
 * SIGN = lowercase hex HmacSHA512(body, secret key) (bter/BterSigner); a wrong key or signature is
 * refused as bter refuses it, {"result":"false",...}. Answers say "result":"true" on success.
 * Pairs are "coin_fiat" in lower case, e.g. btc_cny.
 */
public final class BterStandIn implements ThirdPartyArea.Exchange {
    final ExchangeLedger ledger;

    BterStandIn(JsonObject seed) {
        ledger = new ExchangeLedger("CNY", seed);
    }

    @Override
    public synchronized ThirdPartyArea.Answer answer(Received request, String path) {
        if ("GET".equals(request.method) && path.startsWith("depth/")) {
            String coin = coinOf(path.substring("depth/".length()));
            return coin == null ? refuse("Error: invalid pair") : depth(coin);
        }
        if (!"POST".equals(request.method) || !path.startsWith("private/")) {
            return null;
        }
        ExchangeLedger.Account account = ledger.account(request.header("KEY"));
        String sign = request.header("SIGN");
        if (account == null || sign == null
                || !sign.equals(ThirdPartyArea.hmacHex("HmacSHA512", request.body, account.secret))) {
            return refuse("Error: invalid key or sign");
        }
        Map<String, String> form = request.form();
        if (!form.containsKey("nonce")) {
            return refuse("Error: no nonce");
        }
        String call = path.substring("private/".length());
        if ("getfunds".equals(call)) {
            return funds(account);
        } else if ("placeorder".equals(call)) {
            return placeOrder(account, form);
        } else if ("cancelorder".equals(call)) {
            return cancelOrder(account, form);
        } else if ("orderlist".equals(call)) {
            return orderList(account);
        }
        return null;
    }

    private String coinOf(String pair) {
        String[] parts = pair == null ? new String[0] : pair.toUpperCase().split("_");
        return parts.length == 2 && ledger.fiat.equals(parts[1]) && ledger.trades(parts[0]) ? parts[0] : null;
    }

    private static ThirdPartyArea.Answer refuse(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("result", "false");
        body.addProperty("msg", message);
        body.addProperty("message", message);
        return ThirdPartyArea.Answer.json(body);
    }

    private static JsonObject success() {
        JsonObject body = new JsonObject();
        body.addProperty("result", "true");
        body.addProperty("msg", "Success");
        return body;
    }

    /**
     * Both sides highest price first, as bter sends them.
     */
    private ThirdPartyArea.Answer depth(String coin) {
        JsonObject body = success();
        JsonArray asks = new JsonArray();
        List<BigDecimal[]> askLevels = ledger.depth(coin, ExchangeLedger.SELL, 50);
        for (int i = askLevels.size() - 1; i >= 0; i--) {
            asks.add(level(askLevels.get(i)));
        }
        JsonArray bids = new JsonArray();
        for (BigDecimal[] level : ledger.depth(coin, ExchangeLedger.BUY, 50)) {
            bids.add(level(level));
        }
        body.add("asks", asks);
        body.add("bids", bids);
        return ThirdPartyArea.Answer.json(body);
    }

    private static JsonArray level(BigDecimal[] level) {
        JsonArray pair = new JsonArray();
        pair.add(new com.google.gson.JsonPrimitive(level[0]));
        pair.add(new com.google.gson.JsonPrimitive(level[1]));
        return pair;
    }

    private ThirdPartyArea.Answer funds(ExchangeLedger.Account account) {
        JsonObject body = success();
        JsonObject available = new JsonObject();
        JsonObject locked = new JsonObject();
        for (String currency : account.funds.keySet()) {
            available.addProperty(currency, ExchangeArea.plain(account.available(currency)));
            if (account.locked(currency).signum() > 0) {
                locked.addProperty(currency, ExchangeArea.plain(account.locked(currency)));
            }
        }
        body.add("available_funds", available);
        body.add("locked_funds", locked);
        return ThirdPartyArea.Answer.json(body);
    }

    private ThirdPartyArea.Answer placeOrder(ExchangeLedger.Account account, Map<String, String> form) {
        String coin = coinOf(form.get("pair"));
        String type = form.get("type") == null ? "" : form.get("type").toLowerCase();
        if (coin == null || !(ExchangeLedger.BUY.equals(type) || ExchangeLedger.SELL.equals(type))) {
            return refuse("Error: invalid pair or type");
        }
        try {
            ExchangeLedger.Order order = ledger.place(account, coin, type,
                    ExchangeArea.number(form.get("rate")), ExchangeArea.number(form.get("amount")));
            JsonObject body = success();
            body.addProperty("order_id", String.valueOf(order.id));
            return ThirdPartyArea.Answer.json(body);
        } catch (ExchangeLedger.Refused e) {
            return refuse(e.problem == ExchangeLedger.Problem.BALANCE ? "Error: insufficient balance"
                    : "Error: invalid rate or amount");
        }
    }

    private ThirdPartyArea.Answer cancelOrder(ExchangeLedger.Account account, Map<String, String> form) {
        try {
            ledger.cancel(account, Long.parseLong(form.get("order_id")));
            return ThirdPartyArea.Answer.json(success());
        } catch (Exception e) {
            return refuse("Error: no such order");
        }
    }

    /**
     * The open orders of every pair. For a buy, buy_amount is the coin still wanted and
     * sell_amount the fiat it costs; for a sell the other way round.
     */
    private ThirdPartyArea.Answer orderList(ExchangeLedger.Account account) {
        JsonArray list = new JsonArray();
        for (String coin : new String[]{"BTC", "LTC"}) {
            if (!ledger.trades(coin)) {
                continue;
            }
            for (ExchangeLedger.Order order : ledger.orders(account, coin, true)) {
                boolean buy = ExchangeLedger.BUY.equals(order.side);
                String coinLeft = ExchangeArea.plain(order.remaining());
                String fiatLeft = ExchangeArea.plain(order.remaining().multiply(order.price));
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(order.id));
                o.addProperty("sell_type", buy ? ledger.fiat : coin);
                o.addProperty("buy_type", buy ? coin : ledger.fiat);
                o.addProperty("sell_amount", buy ? fiatLeft : coinLeft);
                o.addProperty("buy_amount", buy ? coinLeft : fiatLeft);
                o.addProperty("pair", coin.toLowerCase() + "_" + ledger.fiat.toLowerCase());
                o.addProperty("type", order.side);
                o.addProperty("rate", order.price);
                o.addProperty("amount", coinLeft);
                o.addProperty("initial_rate", order.price);
                o.addProperty("initial_amount", ExchangeArea.plain(order.amount));
                o.addProperty("status", order.state);
                o.addProperty("time_unix", order.created);
                list.add(o);
            }
        }
        JsonObject body = success();
        body.add("orders", list);
        return ThirdPartyArea.Answer.json(body);
    }
}
