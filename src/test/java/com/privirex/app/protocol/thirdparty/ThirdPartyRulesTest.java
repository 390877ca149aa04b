/*
 * Checks the third-party trading rules, exchange by exchange. It covers how four signers build and
 * sign a private request from keys bound in AppPreferences, how three exchanges' order answers are
 * read into Order, and how two order-book readers hand over bids and asks. Fixed signatures pin
 * each HMAC function on known input. A real request is then built, and its signature is recomputed
 * from the body, headers or query it actually carries, because its nonce or tonce comes from the
 * clock. bind stores the access and secret keys under the names each signer reads.
 */
package com.privirex.app.protocol.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.thirdparty.bitfinex.BitfinexRequests;
import com.privirex.app.protocol.thirdparty.btcchina.Authentication;
import com.privirex.app.protocol.thirdparty.btcchina.OrdersResponse;
import com.privirex.app.protocol.thirdparty.bter.BterSigner;
import com.privirex.app.protocol.thirdparty.bter.OrderList;
import com.privirex.app.protocol.thirdparty.yunbi.OpenOrders;
import com.privirex.app.protocol.thirdparty.yunbi.OrderBookResponse;
import com.privirex.app.protocol.thirdparty.yunbi.RequestSigner;
import com.privirex.app.protocol.thirdparty.yunbi.YunbiBtsProtocol;
import com.privirex.app.util.AppUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * The rules the third-party trading rests on: each exchange's request signature, and how each one's
 * orders and book are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyRulesTest {

    /**
     * Saves a binding for marketId whose credential map holds "AK" under accessName and "SK" under
     * secretName.
     */
    private static void bind(String marketId, final String accessName, final String secretName) {
        AppPreferences.getInstance().saveTradeMarketBinding(marketId, "", new HashMap<String, String>() {{
            put(accessName, "AK");
            put(secretName, "SK");
        }});
    }

    @Test
    public void requestsAreSignedWithTheBoundKey() throws Exception {
        // bter: HmacSHA512 of the exact form body, in the SIGN header beside the KEY.
        assertEquals("152fd4dc0e136d1c0cb4b748058561bbb5be323bb7c2f58124f2dbb93c88326e74817c40a097ecae14e9ca47eb78"
                + "05fc7a7e3a297ed02e96b057966661716afe", BterSigner.sign("pair=btc_cny&type=BUY&rate=4000&amount=0.5&nonce=1", "bter-secret"));
        // BterSigner reads its keys from market 7 under access_key and secret_key.
        bind("7", "access_key", "secret_key");
        HttpPost bter = BterSigner.buildPostRequest("/private/cancelorder", new HashMap<String, String>() {{
            put("order_id", "12");
        }});
        String body = EntityUtils.toString(bter.getEntity());
        // The body holds the given params plus a nonce added by the builder.
        assertTrue(body, body.contains("order_id=12") && body.contains("nonce="));
        assertEquals("AK", bter.getFirstHeader("KEY").getValue());
        // Recomputing from the body as sent shows that the signature covers the whole body, nonce
        // included.
        assertEquals(BterSigner.sign(body, "SK"), bter.getFirstHeader("SIGN").getValue());

        // btcchina: HmacSHA1 of the tonce, key, method and plain params, as Basic credentials.
        assertEquals("d934338966c13380db0ad1504a25852e91c3f12a", Authentication.getSignature(
                "tonce=1&accesskey=AK&requestmethod=post&id=1&method=getAccountInfo&params=all", "SK"));
        bind("0", "ptk_access", "ptk_secret");
        // The third argument is the plain params used in the signature, and the fourth is their
        // JSON form for the body.
        HttpPost btcchina = AppUtils.buildJsonRpcRequest("http://127.0.0.1:1/", "getAccountInfo", "all", "\"all\"");
        // The tonce is read back from the header because it comes from the clock.
        String tonce = btcchina.getFirstHeader("Json-Rpc-Tonce").getValue();
        String signature = Authentication.getSignature("tonce=" + tonce
                + "&accesskey=AK&requestmethod=post&id=1&method=getAccountInfo&params=all", "SK");
        // The header is "Basic " plus the base64 of "AK:signature", with no line wrapping.
        assertEquals("Basic " + Base64.encodeToString(("AK:" + signature).getBytes(), Base64.NO_WRAP),
                btcchina.getFirstHeader("Authorization").getValue());
        JSONObject call = new JSONObject(EntityUtils.toString(btcchina.getEntity()));
        assertEquals("all", call.getJSONArray("params").getString(0));

        // yunbi: HmacSHA256 of "METHOD|path|sorted query", sent after the query.
        assertEquals("2ba3212f77a3151dc0e7e3d1be490a138e93123250a3be64a2dc17c79e3d9a5d",
                RequestSigner.sign("GET|/api/v2/members/me.json|access_key=AK&tonce=1", "SK"));
        bind("122", "access_key", "secret_key");
        // The params map has no order, yet the signed query is sorted by key, with access_key and
        // tonce merged in.
        Uri yunbi = Uri.parse(RequestSigner.signedGet("/api/v2/orders.json", new HashMap<String, String>() {{
            put("state", "wait");
            put("market", "btscny");
        }}).getURI().toString());
        // Sorting market and state together with the two added keys gives access_key, market,
        // state, tonce.
        String query = "access_key=AK&market=btscny&state=wait&tonce=" + yunbi.getQueryParameter("tonce");
        // The URL is the base, the path and the sorted query, with the signature last.
        assertEquals(YunbiBtsProtocol.baseUrl + "/api/v2/orders.json?" + query + "&signature="
                + RequestSigner.sign("GET|/api/v2/orders.json|" + query, "SK"), yunbi.toString());

        // bitfinex: HmacSHA384 of the base64 payload, which names the call and a nonce.
        assertEquals("6de8c7cd4055f7b7034773fec1b2f234c233f36a1f66d24c54d2a550cdf66a1404a5b67a98812be6c39e305f043df572",
                BitfinexRequests.hmacSha384Hex("{\"request\":\"/v1/account_infos\",\"nonce\":\"1\"}", "YOUR_API_SECRET"));
        // The call is given "/account_infos", and the payload names it as "/v1/account_infos".
        HttpPost bitfinex = BitfinexRequests.buildPrivateRequest("/account_infos", new JSONObject());
        String payload = EntityUtils.toString(bitfinex.getEntity());
        assertEquals("/v1/account_infos", new JSONObject(payload).getString("request"));
        // The payload header is the base64 of the body exactly as sent.
        assertEquals(Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP), bitfinex.getFirstHeader("X-BFX-PAYLOAD").getValue());
        // Running hmacSha384Hex on the body text, keyed as in the fixed check above, gives the
        // signature header.
        assertEquals(BitfinexRequests.hmacSha384Hex(payload, "YOUR_API_SECRET"), bitfinex.getFirstHeader("X-BFX-SIGNATURE").getValue());
    }

    @Test
    public void ordersOfEachExchangeAreReadIntoTheListColumns() throws Exception {
        // bter: the pair's orders only, newest first; the coin still wanted is the unfilled part.
        List<Order> bter = new OrderList("{\"result\":\"true\",\"orders\":["
                + "{\"id\":\"1\",\"pair\":\"btc_cny\",\"type\":\"buy\",\"rate\":4000,\"amount\":\"0.2\",\"initial_rate\":4000,"
                + "\"initial_amount\":\"0.5\",\"buy_amount\":\"0.2\",\"sell_amount\":\"800\",\"status\":\"open\"},"
                + "{\"id\":\"2\",\"pair\":\"ltc_cny\",\"type\":\"sell\",\"rate\":30,\"amount\":\"1\",\"initial_rate\":30,"
                + "\"initial_amount\":\"1\",\"buy_amount\":\"30\",\"sell_amount\":\"1\",\"status\":\"open\"},"
                + "{\"id\":\"3\",\"pair\":\"btc_cny\",\"type\":\"sell\",\"rate\":4300,\"amount\":\"1\",\"initial_rate\":4300,"
                + "\"initial_amount\":\"1\",\"buy_amount\":\"4300\",\"sell_amount\":\"1\",\"status\":\"open\"}]}", "btc_cny").getOrders();
        // The ltc_cny order is filtered out, which leaves two.
        assertEquals(2, bter.size());
        // Order 3, last in the answer, comes first.
        assertEquals("3", bter.get(0).getId());
        Order bterBuy = bter.get(1);
        assertEquals(TradeType.BUY, bterBuy.getType());
        assertEquals(4000, bterBuy.getPrice(), 0);
        // For order 1 the unfilled part is its remaining 0.2, and the filled part is its initial
        // 0.5 minus 0.2, which is 0.3.
        assertEquals(0.2, bterBuy.getUnfilledAmount(), 1e-9);
        assertEquals(0.3, bterBuy.getFilledAmount(), 1e-9);

        // btcchina: "bid" is a buy, and the fills give the average price.
        Order btcchina = new OrdersResponse("{\"result\":{\"order\":[{\"id\":7,\"type\":\"bid\",\"price\":\"4100\",\"currency\":\"CNY\","
                + "\"amount\":\"0.1\",\"amount_original\":\"0.4\",\"date\":1400000000,\"status\":\"open\",\"details\":["
                + "{\"price\":\"4000\",\"amount\":\"0.1\"},{\"price\":\"4100\",\"amount\":\"0.2\"}]}]},\"id\":\"1\"}").getOrders().get(0);
        assertEquals(TradeType.BUY, btcchina.getType());
        assertEquals(OrderStatus.OPEN, btcchina.getStatus());
        // The average is the amount-weighted mean of the fills: (4000×0.1 + 4100×0.2) / 0.3 = 1220
        // / 0.3 ≈ 4066.6667.
        assertEquals(4066.6667, btcchina.getAveragePrice(), 1e-4);
        // Filled is the sum of the fill amounts, 0.1 + 0.2.
        assertEquals(0.3, btcchina.getFilledAmount(), 1e-9);
        // The date comes in seconds and becomes milliseconds.
        assertEquals(1400000000000L, btcchina.getCreatedAt().getTime());

        // yunbi: a bare array; "wait" is open.
        Order yunbi = new OpenOrders("[{\"id\":5,\"side\":\"sell\",\"price\":\"0.04\",\"avg_price\":\"0.0\",\"state\":\"wait\","
                + "\"market\":\"btscny\",\"created_at\":\"2015-01-02T03:04:05+08:00\",\"volume\":\"100\",\"remaining_volume\":\"60\","
                + "\"executed_volume\":\"40\",\"trades_count\":1}]").getOrders().get(0);
        assertEquals(TradeType.SELL, yunbi.getType());
        assertEquals(OrderStatus.OPEN, yunbi.getStatus());
        // Unfilled and filled come straight from remaining_volume and executed_volume.
        assertEquals(60, yunbi.getUnfilledAmount(), 0);
        assertEquals(40, yunbi.getFilledAmount(), 0);
    }

    @Test
    public void booksHandOverTheirBidsAsBidsAndTheirAsksAsAsks() throws Exception {
        // The trade screen takes its bid rows from the head of getBids and its ask rows from the
        // tail of getAsks, as with btcchina (TradeAccountTest).
        String depth = "{\"result\":\"true\",\"timestamp\":1,\"asks\":[[\"0.0315\",\"35000\"],[\"0.0313\",\"20000\"]],"
                + "\"bids\":[[\"0.0311\",\"18000\"],[\"0.0309\",\"40000\"]]}";
        // The same depth text is read by OrderBookResponse and by the bter package's OrderBook.
        for (OrderBook book : new OrderBook[]{new OrderBookResponse(depth),
                new com.privirex.app.protocol.thirdparty.bter.OrderBook(depth)}) {
            // The head of the bids is the first bid as given, 0.0311.
            assertEquals(0.0311, book.getBids().get(0).price, 0);
            // The tail of the asks is the last ask as given, 0.0313, so the asks keep the order of
            // the answer.
            assertEquals(0.0313, book.getAsks().get(book.getAsks().size() - 1).price, 0);
        }
    }
}
