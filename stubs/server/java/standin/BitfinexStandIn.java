// Stands in for bitfinex's API v1 (https://api.bitfinex.com/v1, which cannot be had): the account
// call of protocol/thirdparty/bitfinex, signed with the code's key.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

/**
 * POST account_infos with X-BFX-APIKEY, X-BFX-PAYLOAD = base64 of the JSON body (which names the
 * "request" path and a "nonce") and X-BFX-SIGNATURE = lowercase hex HmacSHA384(payload, secret),
 * as bitfinex checks them. The app's task reads the answer as btcchina's account info, so it gets
 * that shape.
 */
public final class BitfinexStandIn implements ThirdPartyArea.Exchange {
    final ExchangeLedger ledger;

    BitfinexStandIn(JsonObject seed) {
        ledger = new ExchangeLedger("USD", seed);
    }

    @Override
    public synchronized ThirdPartyArea.Answer answer(Received request, String path) {
        if (!"POST".equals(request.method) || !"account_infos".equals(path)) {
            return null;
        }
        ExchangeLedger.Account account = ledger.account(request.header("X-BFX-APIKEY"));
        String payload = request.header("X-BFX-PAYLOAD");
        String signature = request.header("X-BFX-SIGNATURE");
        if (account == null || payload == null || signature == null
                || !signature.equals(ThirdPartyArea.hmacHex("HmacSHA384", payload, account.secret))) {
            return error("Invalid X-BFX-SIGNATURE");
        }
        JsonObject body = new JsonParser().parse(new String(Base64.getDecoder().decode(payload), ThirdPartyArea.UTF_8))
                .getAsJsonObject();
        if (!body.has("nonce") || !body.has("request") || !"/v1/account_infos".equals(body.get("request").getAsString())
                || !payload.equals(Base64.getEncoder().encodeToString(request.body.getBytes(ThirdPartyArea.UTF_8)))) {
            return error("Invalid payload");
        }
        JsonObject answer = new JsonObject();
        answer.add("result", BtcchinaStandIn.accountInfo(account));
        return ThirdPartyArea.Answer.json(answer);
    }

    private static ThirdPartyArea.Answer error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return ThirdPartyArea.Answer.json(400, body);
    }
}
