// Stands in for the app's own API server (the real one cannot be had): the person-to-person
// exchange: traders and their currency strategies, orders from initiation to
// release, the user agreement, order and arbitration messages, and the chat pages (customer service
// is MoreArea's).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One order book for all users. A trader (any account with a strategy) offers to buy or sell BTC
 * for one currency: the price is a reference price moved by the strategy's float ratio, and the
 * limits (moreThan, lessThan) bound an order's total in that currency. A user who trades with a
 * trader initiates an order (phase 0), confirms or discards it; the buyer marks it paid (with one
 * of the seller's payment methods), the seller releases it, which moves the BTC from the seller's
 * balance to the buyer's; the buyer may cancel until then, either side may ask for arbitration.
 * Each user must have signed the current user agreement and bound a phone to trade, needs a payment
 * method of the currency to sell, and stays within his amount limit of the currency (the largest
 * total of one order, by side). The seed ("exchange") gives price references, traders, strategies,
 * payment methods, amount limits, the agreement, arbitration reasons, past orders and chats.
 */
public final class ExchangeArea {
    /**
     * Order phases, as ExchangeOrderPhase reads them.
     */
    public static final int UNCONFIRMED = 0;
    public static final int UNPAID = 1;
    public static final int UNRELEASED = 2;
    public static final int FINISHED = 3;
    public static final int CANCELLED = 4;
    public static final int ARBITRATING = 5;

    /**
     * Order statuses, the keys of the wordbook's order.status texts: waiting for payment, paid,
     * completed, cancelled, in arbitration.
     */
    static final int STATUS_WAITING = 0;
    static final int STATUS_PAID = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_CANCELLED = 3;
    static final int STATUS_ARBITRATION = 4;

    /**
     * Trader roles and order-list roles: 0 buys, 1 sells (TradeType.toIndex).
     */
    public static final int BUY = 0;
    public static final int SELL = 1;

    static final String COIN = "BTC";
    /**
     * A refusal the screens show as it is.
     */
    static final int REFUSED = 2;
    static final int NEED_BIND_PHONE = 5;
    static final int USER_VERIFY_FAIL = 11;
    static final int NO_MATCH_TRADE_PEER = 16;
    static final int NO_PAYMENT_METHOD = 17;
    static final int EXCEED_LIMIT = 18;
    static final int NEED_SIGN_LICENSE = 23;

    private static final long PAY_SECONDS = 15 * 60;
    private static final long RELEASE_SECONDS = 30 * 60;
    private static final String[] PURPOSES = {"error report", "feedback", "exchange customer service",
            "application for trader", "order message", "trader chat", "chat", "requirement chat", "identity check"};

    /**
     * A market price that strategies follow.
     */
    public static final class PriceReference {
        public final String id;
        public String name;
        public String currencyCode;
        public BigDecimal price;

        PriceReference(String id, String name, String currencyCode, BigDecimal price) {
            this.id = id;
            this.name = name;
            this.currencyCode = currencyCode;
            this.price = price;
        }
    }

    /**
     * A trader's offer to buy (role 0) or sell (role 1) BTC for one currency.
     */
    public static final class Strategy {
        public final String id;
        public final AccountArea.Account trader;
        public int role;
        public String currencyCode;
        public boolean enabled = true;
        public String priceReferenceId;
        /**
         * The price is the reference price times (1 + floatRatio), e.g. 0.01 for one percent above.
         */
        public BigDecimal floatRatio = BigDecimal.ZERO;
        /**
         * Bounds of an order's total in the currency.
         */
        public BigDecimal moreThan;
        public BigDecimal lessThan;
        public String description = "";

        Strategy(String id, AccountArea.Account trader) {
            this.id = id;
            this.trader = trader;
        }
    }

    /**
     * A trader's ad for one currency and role (the currency config).
     */
    public static final class Ad {
        public String title = "";
        public String desc = "";
    }

    /**
     * A user's way of receiving money in one currency.
     */
    public static final class PaymentMethod {
        public final String id;
        public final AccountArea.Account owner;
        public String currencyCode;
        public String title;
        public String desc;
        /**
         * 1 enabled (wordbook paymentMethod.status).
         */
        public int status = 1;
        public String openLinkTitle = "";
        public String openLinkLink = "";

        PaymentMethod(String id, AccountArea.Account owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /**
     * The largest total of one order a user may buy or sell in a currency; null is no limit.
     */
    public static final class AmountLimit {
        public BigDecimal buy;
        public BigDecimal sell;
    }

    /**
     * A message of an order's or an arbitration's thread.
     */
    public static final class Message {
        public final String id;
        public final AccountArea.Account from;
        public final String text;
        public final long time;

        Message(String id, AccountArea.Account from, String text, long time) {
            this.id = id;
            this.from = from;
            this.text = text;
            this.time = time;
        }
    }

    public static final class Arbitration {
        public AccountArea.Account initiator;
        public String reasonId;
        public String reason;
        public String contact;
        public final List<Message> messages = new ArrayList<Message>();
        final Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
    }

    public static final class Order {
        public final String id;
        public final AccountArea.Account buyer;
        public final AccountArea.Account seller;
        /**
         * The side that initiated the order; the other side is the strategy's trader.
         */
        public final AccountArea.Account initiator;
        public final Strategy strategy;
        public final String currencyCode;
        public final BigDecimal amount;
        public final BigDecimal unitPrice;
        public final BigDecimal total;
        public int phase = UNCONFIRMED;
        public int status = STATUS_WAITING;
        public final long initTime;
        public long payDeadline;
        public long releaseDeadline;
        /**
         * When the coins were released.
         */
        public long closeTime;
        public String paymentMethodId = "";
        public String preAuthTransferId;
        /**
         * Discarded before it was confirmed: listed nowhere.
         */
        public boolean discarded;
        public int urges;
        /**
         * The buyer's rating of the seller and the seller's of the buyer ("-1" none).
         */
        public String buyerRate = "-1";
        public String buyerComment = "";
        public String sellerRate = "-1";
        public String sellerComment = "";
        public final List<String[]> history = new ArrayList<String[]>();
        public final List<Message> messages = new ArrayList<Message>();
        final Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
        public Arbitration arbitration;

        Order(String id, AccountArea.Account buyer, AccountArea.Account seller, AccountArea.Account initiator,
              Strategy strategy, BigDecimal amount, BigDecimal unitPrice, BigDecimal total, long initTime) {
            this.id = id;
            this.buyer = buyer;
            this.seller = seller;
            this.initiator = initiator;
            this.strategy = strategy;
            this.currencyCode = strategy.currencyCode;
            this.amount = amount;
            this.unitPrice = unitPrice;
            this.total = total;
            this.initTime = initTime;
        }

        public boolean hasParty(AccountArea.Account account) {
            return account == buyer || account == seller;
        }

        public AccountArea.Account peerOf(AccountArea.Account account) {
            return account == buyer ? seller : buyer;
        }
    }

    /**
     * A chat between two users; seen holds how many lines each has read.
     */
    public static final class Chat {
        public final String id;
        public final AccountArea.Account a;
        public final AccountArea.Account b;
        public final List<Message> lines = new ArrayList<Message>();
        final Map<String, Integer> seen = new LinkedHashMap<String, Integer>();

        Chat(String id, AccountArea.Account a, AccountArea.Account b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        AccountArea.Account other(AccountArea.Account account) {
            return account == a ? b : a;
        }
    }

    private final ApiServer server;
    private final Map<String, PriceReference> references = new LinkedHashMap<String, PriceReference>();
    private final List<Strategy> strategies = new ArrayList<Strategy>();
    /**
     * Trader type by account id (1 a certified trader).
     */
    private final Map<String, Integer> traderTypes = new LinkedHashMap<String, Integer>();
    /**
     * Ads by account id, currency code and role ("id/CNY/1").
     */
    private final Map<String, Ad> ads = new LinkedHashMap<String, Ad>();
    private final List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
    /**
     * Amount limits by account id and currency code ("id/CNY").
     */
    private final Map<String, AmountLimit> limits = new LinkedHashMap<String, AmountLimit>();
    private int licenseId;
    private String licenseContent = "";
    private final Map<String, Integer> signedLicenses = new LinkedHashMap<String, Integer>();
    private final List<String[]> arbitrationReasons = new ArrayList<String[]>();
    private String arbitrationTip = "";
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Chat> chats = new ArrayList<Chat>();
    private int lastId = 5000;
    private boolean tamperNext;

    ExchangeArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject exchange = StartArea.optObject(seed, "exchange");
        if (exchange == null) {
            return;
        }
        for (JsonElement e : array(exchange, "priceReferences")) {
            JsonObject r = e.getAsJsonObject();
            references.put(r.get("id").getAsString(), new PriceReference(r.get("id").getAsString(),
                    r.get("name").getAsString(), r.get("currencyCode").getAsString(), r.get("price").getAsBigDecimal()));
        }
        for (JsonElement e : array(exchange, "traders")) {
            JsonObject t = e.getAsJsonObject();
            AccountArea.Account trader = account(t.get("account").getAsString());
            traderTypes.put(trader.id, StartArea.optInt(t, "type"));
            for (JsonElement s : array(t, "strategies")) {
                JsonObject o = s.getAsJsonObject();
                Strategy strategy = new Strategy(o.get("id").getAsString(), trader);
                strategy.role = o.get("role").getAsInt();
                strategy.currencyCode = o.get("currencyCode").getAsString();
                strategy.priceReferenceId = o.get("priceReferenceId").getAsString();
                strategy.floatRatio = o.get("floatRatio").getAsBigDecimal();
                strategy.moreThan = o.get("moreThan").getAsBigDecimal();
                strategy.lessThan = o.get("lessThan").getAsBigDecimal();
                strategies.add(strategy);
                strategy.description = StartArea.optString(o, "description");
                Ad ad = ad(trader, strategy.currencyCode, strategy.role);
                ad.title = StartArea.optString(o, "adTitle");
                ad.desc = StartArea.optString(o, "adDesc");
            }
        }
        for (JsonElement e : array(exchange, "paymentMethods")) {
            JsonObject p = e.getAsJsonObject();
            PaymentMethod method = addPaymentMethod(account(p.get("account").getAsString()),
                    p.get("currencyCode").getAsString(), p.get("title").getAsString(), p.get("desc").getAsString());
            method.openLinkTitle = StartArea.optString(p, "openLinkTitle");
            method.openLinkLink = StartArea.optString(p, "openLinkLink");
        }
        for (JsonElement e : array(exchange, "amountLimits")) {
            JsonObject l = e.getAsJsonObject();
            AmountLimit limit = limit(account(l.get("account").getAsString()), l.get("currencyCode").getAsString());
            limit.buy = l.has("buy") ? l.get("buy").getAsBigDecimal() : null;
            limit.sell = l.has("sell") ? l.get("sell").getAsBigDecimal() : null;
        }
        JsonObject license = StartArea.optObject(exchange, "license");
        if (license != null) {
            licenseId = license.get("id").getAsInt();
            licenseContent = license.get("content").getAsString();
        }
        for (JsonElement e : array(exchange, "signedLicense")) {
            signedLicenses.put(account(e.getAsString()).id, licenseId);
        }
        JsonObject arbitration = StartArea.optObject(exchange, "arbitration");
        if (arbitration != null) {
            arbitrationTip = StartArea.optString(arbitration, "tip");
            for (JsonElement e : array(arbitration, "reasons")) {
                JsonObject r = e.getAsJsonObject();
                arbitrationReasons.add(new String[]{r.get("id").getAsString(), r.get("desc").getAsString()});
            }
        }
        long now = now();
        for (JsonElement e : array(exchange, "pastOrders")) {
            JsonObject o = e.getAsJsonObject();
            Strategy strategy = strategy(o.get("strategyId").getAsString());
            AccountArea.Account user = account(o.get("user").getAsString());
            BigDecimal amount = o.get("amount").getAsBigDecimal();
            BigDecimal price = o.get("unitPrice").getAsBigDecimal();
            long time = now - o.get("daysAgo").getAsLong() * 86400;
            Order order = newOrder(user, strategy, amount, price, price.multiply(amount).setScale(2, RoundingMode.HALF_UP), time);
            order.phase = FINISHED;
            order.status = STATUS_COMPLETED;
            order.history.add(new String[]{"Order placed", String.valueOf(time)});
            order.closeTime = time + 600;
            order.history.add(new String[]{"Released", String.valueOf(order.closeTime)});
            order.buyerRate = StartArea.optString(o, "buyerRate").isEmpty() ? "-1" : StartArea.optString(o, "buyerRate");
            order.buyerComment = StartArea.optString(o, "buyerComment");
        }
        for (JsonElement e : array(exchange, "chats")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray users = c.getAsJsonArray("users");
            Chat chat = chat(account(users.get(0).getAsString()), account(users.get(1).getAsString()));
            JsonArray lines = c.getAsJsonArray("lines");
            for (int i = 0; i < lines.size(); i++) {
                JsonObject line = lines.get(i).getAsJsonObject();
                AccountArea.Account from = account(line.get("from").getAsString());
                chat.lines.add(new Message(nextId(), from, line.get("text").getAsString(), now - (lines.size() - i) * 60));
                chat.seen.put(from.id, chat.lines.size());
            }
        }
    }

    void register() {
        // protocol/privirex/ExchangeMainTask, from ExchangeFragment: balance, badges, limits.
        server.route("GET", "exchange_v1/trade/m_main", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return main(request);
            }
        });
        // ExchangeTraderListTask (JSON): the traders of one role and currency, best price first.
        server.route("POST", "exchange_v1/trade/m_list_trader", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return listTraders(request);
            }
        });
        // ExchangeInitiateBuySellTask (msgIds 3000, 3003): a new order against a trader.
        server.route("POST", "exchange_v1/trade/m_initiate_buy", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return initiate(request, BUY);
            }
        });
        server.route("POST", "exchange_v1/trade/m_initiate_sell", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return initiate(request, SELL);
            }
        });
        // ExchangeConfirmBuyTask (3001) and ExchangeDiscardBuyTask (3002).
        server.route("POST", "exchange_v1/trade/m_confirm_order", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return confirm(request, true);
            }
        });
        server.route("POST", "exchange_v1/trade/m_discard_order", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return confirm(request, false);
            }
        });
        // PostSignLicenseTask (JSON {"id","sign"}).
        server.route("POST", "v1/account/m_sign_license", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return signLicense(request);
            }
        });
        // ExchangeTraderCurrencyTask and ExchangeStrategyDetailTask, from ExchangeTraderDetailActivity.
        server.route("GET", "exchange_v1/trade/m_trader_currency", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return traderCurrency(request);
            }
        });
        server.route("POST", "exchange_v1/trade/m_strategy_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return strategyDetail(request);
            }
        });
        // ExchangeOrdersTask and ExchangeOrderDetailTask: signed data.
        server.route("GET", "exchange_v1/order/m_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return listOrders(request);
            }
        });
        server.route("GET", "exchange_v1/order/m_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return orderDetail(request);
            }
        });
        // ExchangeCancelOrderTask (3100), ExchangePaidOrderTask (3101), ExchangeReleaseOrderTask
        // (3102): esign'd envelopes with the security password (ESHSP).
        server.route("POST", "exchange_v1/order/m_cancel", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return orderAction(request, "cancel");
            }
        });
        server.route("POST", "exchange_v1/order/m_paid", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return orderAction(request, "paid");
            }
        });
        server.route("POST", "exchange_v1/order/m_release", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return orderAction(request, "release");
            }
        });
        // ExchangeUrgeToReleaseTask.
        server.route("GET", "exchange_v1/order/m_urge_to_release", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return urge(request);
            }
        });
        // ExchangeOrderRateDetailTask and ExchangeRateOrderTask (3103), from ExchangeRateActivity.
        server.route("GET", "exchange_v1/order/m_rate_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return rateDetail(request);
            }
        });
        server.route("POST", "exchange_v1/order/m_rate", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return rate(request);
            }
        });
        // ExchangeOrderMessagesTask (signed) and ExchangeSendOrderMessageTask (3104).
        server.route("GET", "exchange_v1/order/m_messages", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return messages(request, false);
            }
        });
        server.route("POST", "exchange_v1/order/m_send_message", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return sendMessage(request, false);
            }
        });
        // ExchangeApplyArbitrationTask (3200), ExchangeInitiateArbitrationTask (3201),
        // ExchangeArbitrationDetailTask, ExchangeArbitrationMessagesTask (signed),
        // ExchangeSendArbitrationMessageTask (3203).
        server.route("POST", "exchange_v1/arbitration/m_apply", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return applyArbitration(request);
            }
        });
        server.route("POST", "exchange_v1/arbitration/m_initiate", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return initiateArbitration(request);
            }
        });
        server.route("GET", "exchange_v1/arbitration/m_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return arbitrationDetail(request);
            }
        });
        server.route("GET", "exchange_v1/arbitration/m_messages", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return messages(request, true);
            }
        });
        server.route("POST", "exchange_v1/arbitration/m_send_message", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return sendMessage(request, true);
            }
        });
        // ChatRequestTask and CustomerServiceTask (JSON): the page to show, as HTML; ChatListTask.
        server.route("POST", "chat/m_request", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return chatPage(request);
            }
        });
        server.route("GET", "chat/m_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return chatList(request);
            }
        });
    }

    // ---- trade

    private synchronized Reply main(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        String currencyCode = request.query.get("currencyCode");
        long after = parseLong(request.query.get("lastTransactionId"));
        JsonArray latest = new JsonArray();
        int trades = 0;
        BigDecimal volume = BigDecimal.ZERO;
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.phase != FINISHED || !order.currencyCode.equals(currencyCode)) {
                continue;
            }
            trades++;
            volume = volume.add(order.amount);
            if (parseLong(order.id) > after && latest.size() < 10) {
                JsonObject t = new JsonObject();
                t.addProperty("id", order.id);
                t.addProperty("closeTime", order.closeTime);
                t.addProperty("amount", plain(order.amount));
                t.addProperty("unitPrice", plain(order.unitPrice));
                latest.add(t);
            }
        }
        JsonObject transactions = new JsonObject();
        transactions.add("latest", latest);
        transactions.addProperty("summary", trades + " trades, " + plain(volume) + " " + COIN + " in " + currencyCode);
        JsonObject data = new JsonObject();
        data.add("transactions", transactions);
        if (user != null) {
            BigDecimal balance = balance(user);
            BigDecimal frozen = frozen(user, null);
            JsonObject b = new JsonObject();
            b.addProperty("total", plain(balance));
            b.addProperty("available", plain(balance.subtract(frozen)));
            b.addProperty("frozen", plain(frozen));
            data.add("balance", b);
            AmountLimit limit = limits.get(user.id + "/" + currencyCode);
            JsonObject l = new JsonObject();
            l.addProperty("buy", limit == null || limit.buy == null ? "-1" : plain(limit.buy));
            l.addProperty("sell", limit == null || limit.sell == null ? "-1" : plain(limit.sell));
            data.add("amountLimit", l);
            JsonObject todo = new JsonObject();
            todo.addProperty("urmc", unreadChatLines(user));
            todo.add("buy", todoStat(user, BUY));
            todo.add("sell", todoStat(user, SELL));
            data.add("todoStatSummary", todo);
        }
        return Reply.ok(data);
    }

    /**
     * The request names the traders' role, the currency, the config hash the app holds and an
     * optional filter (t 1 an amount of BTC, t 2 a total). The config (the traders) is left out
     * when the app's hash is the current one; the volatile part (price, rate, orders, limits) is
     * always sent, in the config's order.
     */
    private synchronized Reply listTraders(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        JsonObject body = request.json();
        int role = StartArea.optInt(body, "traderRole");
        String currencyCode = StartArea.optString(body, "currencyCode");
        int filterType = 0;
        BigDecimal filterValue = null;
        JsonElement filter = body.get("filter");
        if (filter != null && filter.isJsonArray() && filter.getAsJsonArray().size() > 0) {
            JsonObject f = filter.getAsJsonArray().get(0).getAsJsonObject();
            filterType = StartArea.optInt(f, "t");
            filterValue = number(StartArea.optString(f, "v"));
            if (filterValue == null || filterValue.signum() <= 0) {
                filterType = 0;
            }
        }
        List<Strategy> offered = offered(role, currencyCode, user);
        List<Strategy> matching = new ArrayList<Strategy>();
        boolean limited = false;
        for (Strategy s : offered) {
            if (filterType == 0) {
                matching.add(s);
                continue;
            }
            BigDecimal[] amountTotal = amountAndTotal(s, filterType == 1 ? 0 : 1, filterValue);
            if (!withinTraderLimits(s, amountTotal[1])) {
                continue;
            }
            if (user != null && exceedsLimit(user, currencyCode, role == SELL ? BUY : SELL, amountTotal[1])) {
                limited = true;
                continue;
            }
            if (sellerHas(role == SELL ? s.trader : user, amountTotal[0], null)) {
                matching.add(s);
            }
        }
        if (matching.isEmpty() && limited) {
            return Reply.fail(EXCEED_LIMIT, limitMessage(user, currencyCode, role == SELL ? BUY : SELL));
        }
        if (matching.isEmpty() && filterType != 0) {
            return Reply.fail(NO_MATCH_TRADE_PEER, "No trader takes this amount");
        }
        JsonArray traders = new JsonArray();
        JsonArray volatileList = new JsonArray();
        for (Strategy s : matching) {
            JsonObject t = new JsonObject();
            t.add("user", userJson(s.trader));
            t.addProperty("type", traderType(s.trader));
            t.addProperty("currencyCode", s.currencyCode);
            t.addProperty("role", s.role);
            JsonArray methods = new JsonArray();
            for (PaymentMethod m : methodsOf(s.trader, s.currencyCode)) {
                methods.add(new JsonPrimitive(m.title));
            }
            t.add("paymentMethods", role == SELL ? methods : new JsonArray());
            t.addProperty("ad", s.description);
            t.addProperty("strategyId", s.id);
            traders.add(t);

            JsonObject amount = new JsonObject();
            amount.addProperty("mt", plain(s.moreThan));
            amount.addProperty("lt", plain(s.lessThan));
            JsonObject conditions = new JsonObject();
            conditions.add("a", amount);
            JsonObject v = new JsonObject();
            v.addProperty("p", plain(price(s)));
            v.addProperty("r", rate(s.trader));
            v.addProperty("oa", String.valueOf(finishedOrders(s.trader, null)));
            v.addProperty("oawm", String.valueOf(user == null ? 0 : finishedOrders(s.trader, user)));
            v.add("c", conditions);
            volatileList.add(v);
        }
        JsonObject config = new JsonObject();
        config.add("traders", traders);
        String hash = AppSign.md5(traders.toString());
        config.addProperty("hash", hash);
        JsonObject data = new JsonObject();
        if (!hash.equals(StartArea.optString(body, "tradersHash"))) {
            data.add("config", config);
        }
        data.add("volatile", volatileList);
        PriceReference reference = referenceOf(currencyCode);
        data.addProperty("referenceDesc", reference == null ? ""
                : "Reference: " + reference.name + " " + plain(reference.price) + " " + currencyCode);
        return Reply.ok(data);
    }

    /**
     * {"data":{"amount":{"type":0 amount|1 total,"value"},"currencyCode","traderUser":{"id",
     * "force"}}}: the user buys from (side 0) or sells to (side 1) the named trader when force is
     * 1, else the best trader that takes the amount.
     */
    private synchronized Reply initiate(Received request, int side) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject data = data(request);
        if (user.phone == null || user.phone.isEmpty()) {
            return Reply.fail(NEED_BIND_PHONE, "Please bind a phone number before you trade");
        }
        Integer signed = signedLicenses.get(user.id);
        if (signed == null || signed != licenseId) {
            JsonObject license = new JsonObject();
            license.addProperty("id", licenseId);
            license.addProperty("content", licenseContent);
            JsonObject reply = new JsonObject();
            reply.add("license", license);
            Reply r = Reply.fail(NEED_SIGN_LICENSE, "Please read and sign the user agreement");
            r.body.add("data", reply);
            return r;
        }
        JsonObject amountJson = StartArea.optObject(data, "amount");
        int amountType = StartArea.optInt(amountJson, "type");
        BigDecimal value = number(StartArea.optString(amountJson, "value"));
        if (value == null || value.signum() <= 0) {
            return Reply.fail(REFUSED, "Please enter an amount greater than zero");
        }
        String currencyCode = StartArea.optString(data, "currencyCode");
        if (side == SELL && methodsOf(user, currencyCode).isEmpty()) {
            return Reply.fail(NO_PAYMENT_METHOD, "Add a payment method of " + currencyCode + " to sell");
        }
        JsonObject traderUser = StartArea.optObject(data, "traderUser");
        String traderId = StartArea.optString(traderUser, "id");
        boolean force = StartArea.optInt(traderUser, "force") == 1;
        int traderRole = side == BUY ? SELL : BUY;

        Strategy chosen = null;
        BigDecimal[] amountTotal = null;
        String refusal = "No trader takes this amount";
        int refusalCode = NO_MATCH_TRADE_PEER;
        for (Strategy s : offered(traderRole, currencyCode, user)) {
            if (force && !s.trader.id.equals(traderId)) {
                continue;
            }
            BigDecimal[] at = amountAndTotal(s, amountType, value);
            if (at[0].signum() <= 0) {
                refusal = "The amount is too small";
                refusalCode = REFUSED;
                continue;
            }
            if (!withinTraderLimits(s, at[1])) {
                if (force) {
                    refusal = "The total " + plain(at[1]) + " " + currencyCode + " is outside this trader's limit "
                            + plain(s.moreThan) + " - " + plain(s.lessThan);
                    refusalCode = REFUSED;
                }
                continue;
            }
            if (exceedsLimit(user, currencyCode, side, at[1])) {
                refusal = limitMessage(user, currencyCode, side);
                refusalCode = EXCEED_LIMIT;
                continue;
            }
            if (!sellerHas(side == BUY ? s.trader : user, at[0], null)) {
                refusal = side == SELL ? "Your balance is not enough" : "The seller's balance is not enough";
                refusalCode = REFUSED;
                continue;
            }
            chosen = s;
            amountTotal = at;
            break;
        }
        if (chosen == null) {
            if (force && refusalCode == NO_MATCH_TRADE_PEER) {
                refusal = "This trader has no offer to " + (side == BUY ? "sell" : "buy") + " for " + currencyCode;
            }
            return Reply.fail(refusalCode, refusal);
        }
        Order order = newOrder(user, chosen, amountTotal[0], price(chosen), amountTotal[1], now());
        order.history.add(new String[]{"Order initiated", String.valueOf(order.initTime)});
        JsonObject reply = new JsonObject();
        reply.add("basic", basicJson(order));
        if (side == BUY) {
            reply.add("sellerDetail", partyJson(order, order.seller));
        } else {
            reply.add("buyerDetail", partyJson(order, order.buyer));
        }
        return Reply.ok(reply);
    }

    private synchronized Reply confirm(Received request, boolean confirm) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(StartArea.optString(data(request), "orderId"));
        if (order == null || order.initiator != user) {
            return Reply.fail(REFUSED, "No such order");
        }
        if (order.phase != UNCONFIRMED) {
            return Reply.fail(REFUSED, "This order is no longer open to confirm");
        }
        long now = now();
        if (!confirm) {
            order.phase = CANCELLED;
            order.status = STATUS_CANCELLED;
            order.discarded = true;
            order.history.add(new String[]{"Order discarded", String.valueOf(now)});
            return Reply.ok(null);
        }
        if (!sellerHas(order.seller, order.amount, order)) {
            return Reply.fail(REFUSED, "The seller's balance is not enough");
        }
        order.phase = UNPAID;
        order.status = STATUS_WAITING;
        order.payDeadline = now + PAY_SECONDS;
        order.preAuthTransferId = "pa-" + order.id;
        order.history.add(new String[]{"Order placed", String.valueOf(now)});
        return Reply.ok(null);
    }

    private synchronized Reply signLicense(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject body = request.json();
        if (StartArea.optInt(body, "id") != licenseId) {
            return Reply.fail(REFUSED, "This user agreement is out of date");
        }
        if (StartArea.optInt(body, "sign") != 1) {
            signedLicenses.remove(user.id);
            return Reply.fail(REFUSED, "You can trade once you agree to the user agreement");
        }
        signedLicenses.put(user.id, licenseId);
        return Reply.ok(null);
    }

    private synchronized Reply traderCurrency(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        Strategy s = strategy(request.query.get("strategyId"));
        if (s == null) {
            return Reply.fail(REFUSED, "No such offer");
        }
        Ad ad = ad(s.trader, s.currencyCode, s.role);
        JsonObject adJson = new JsonObject();
        adJson.addProperty("title", ad.title);
        adJson.addProperty("desc", ad.desc);
        JsonObject data = new JsonObject();
        data.addProperty("currencyCode", s.currencyCode);
        data.add("ad", adJson);
        data.add("user", userJson(s.trader));
        data.addProperty("orderAmount", finishedOrders(s.trader, null));
        data.addProperty("orderAmountWithMe", user == null ? 0 : finishedOrders(s.trader, user));
        data.addProperty("rate", rate(s.trader));
        data.addProperty("type", traderType(s.trader));
        return Reply.ok(data);
    }

    private synchronized Reply strategyDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        Strategy s = strategy(request.query.get("strategyId"));
        if (s == null) {
            return Reply.fail(REFUSED, "No such offer");
        }
        JsonObject amount = new JsonObject();
        amount.addProperty("moreThan", plain(s.moreThan));
        amount.addProperty("lessThan", plain(s.lessThan));
        JsonObject conditions = new JsonObject();
        conditions.add("amount", amount);
        JsonArray methods = new JsonArray();
        for (PaymentMethod m : methodsOf(s.trader, s.currencyCode)) {
            methods.add(new JsonPrimitive(m.title));
        }
        JsonObject strategy = new JsonObject();
        strategy.addProperty("role", s.role);
        strategy.add("conditions", conditions);
        strategy.addProperty("price", plain(price(s)));
        strategy.add("paymentMethods", methods);
        JsonObject data = new JsonObject();
        data.add("strategy", strategy);
        JsonObject u = new JsonObject();
        AmountLimit limit = user == null ? null : limits.get(user.id + "/" + s.currencyCode);
        BigDecimal userLimit = limit == null ? null : (s.role == SELL ? limit.buy : limit.sell);
        u.addProperty("amountLimit", userLimit == null ? "-1" : plain(userLimit));
        data.add("user", u);
        return Reply.ok(data);
    }

    // ---- orders

    /**
     * The user's orders on one side (role 0 bought, 1 sold) in one list: status "0" those waiting
     * for him, "1" those waiting for the other side, "2" closed, "3" with unread messages, "4" not
     * closed; newest first, before/after an order id, at most count.
     */
    private synchronized Reply listOrders(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        int role = (int) parseLong(request.query.get("role"));
        String status = request.query.get("status");
        long before = parseLong(request.query.get("before"));
        long after = parseLong(request.query.get("after"));
        long count = parseLong(request.query.get("count"));
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0 && (count <= 0 || list.size() < count); i--) {
            Order order = orders.get(i);
            if (!listed(order) || (role == BUY ? order.buyer : order.seller) != user) {
                continue;
            }
            long id = parseLong(order.id);
            if ((before > 0 && id >= before) || (after > 0 && id <= after)) {
                continue;
            }
            boolean closed = order.phase == FINISHED || order.phase == CANCELLED;
            boolean include;
            if ("0".equals(status)) {
                include = waitsFor(order, user);
            } else if ("1".equals(status)) {
                include = !closed && !waitsFor(order, user);
            } else if ("2".equals(status)) {
                include = closed;
            } else if ("3".equals(status)) {
                include = unread(order.messages, order.seen, user) > 0;
            } else {
                include = !closed;
            }
            if (include) {
                list.add(basicJson(order));
            }
        }
        JsonObject data = new JsonObject();
        data.add("orders", list);
        data.add("todoStat", todoStat(user, role));
        return Reply.ok(signed(user, data));
    }

    private synchronized Reply orderDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(request.query.get("id"));
        if (order == null || !order.hasParty(user) || (order.phase == UNCONFIRMED && order.initiator != user)) {
            return Reply.fail(REFUSED, "No such order");
        }
        JsonObject o = new JsonObject();
        o.add("basic", basicJson(order));
        PriceReference reference = references.get(order.strategy.priceReferenceId);
        if (reference != null) {
            JsonObject r = new JsonObject();
            r.addProperty("price", plain(reference.price));
            r.addProperty("marketName", reference.name);
            o.add("priceReference", r);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("deadline", order.payDeadline);
        payment.addProperty("methodId", order.paymentMethodId);
        o.add("payment", payment);
        if (order.releaseDeadline > 0) {
            JsonObject release = new JsonObject();
            release.addProperty("deadline", order.releaseDeadline);
            o.add("release", release);
        }
        JsonArray history = new JsonArray();
        for (String[] h : order.history) {
            JsonObject item = new JsonObject();
            item.addProperty("desc", h[0]);
            item.addProperty("time", Long.parseLong(h[1]));
            history.add(item);
        }
        o.add("history", history);
        JsonObject unread = new JsonObject();
        unread.addProperty("order", unread(order.messages, order.seen, user));
        unread.addProperty("arbitration", order.arbitration == null ? 0
                : unread(order.arbitration.messages, order.arbitration.seen, user));
        o.add("unreadMessageCount", unread);
        o.add("sellerDetail", partyJson(order, order.seller));
        o.add("buyerDetail", partyJson(order, order.buyer));
        JsonObject data = new JsonObject();
        data.add("order", o);
        return Reply.ok(signed(user, data));
    }

    /**
     * The actions that need the security password: the envelope must be signed with the user's
     * key and carry the proof of his security password.
     */
    private synchronized Reply orderAction(Received request, String action) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.signer(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The request is not signed by a known account");
        }
        JsonObject signedData = AccountArea.signedData(request);
        if (!server.accounts.checkSecurityPassword(user, signedData)) {
            return Reply.fail(USER_VERIFY_FAIL, "The security password is wrong");
        }
        JsonObject data = StartArea.optObject(signedData, "data");
        Order order = order(StartArea.optString(data, "orderId"));
        if (order == null || !order.hasParty(user) || order.phase == UNCONFIRMED) {
            return Reply.fail(REFUSED, "No such order");
        }
        long now = now();
        if ("cancel".equals(action)) {
            if (order.buyer != user || (order.phase != UNPAID && order.phase != UNRELEASED)) {
                return Reply.fail(REFUSED, "This order cannot be cancelled now");
            }
            order.phase = CANCELLED;
            order.status = STATUS_CANCELLED;
            order.history.add(new String[]{"Cancelled by the buyer", String.valueOf(now)});
        } else if ("paid".equals(action)) {
            if (order.buyer != user || order.phase != UNPAID) {
                return Reply.fail(REFUSED, "Only the buyer marks an unpaid order as paid");
            }
            String methodId = StartArea.optString(data, "paymentMethodId");
            PaymentMethod method = null;
            for (PaymentMethod m : methodsOf(order.seller, order.currencyCode)) {
                if (m.id.equals(methodId)) {
                    method = m;
                }
            }
            if (method == null) {
                return Reply.fail(REFUSED, "Please choose one of the seller's payment methods");
            }
            order.paymentMethodId = methodId;
            order.phase = UNRELEASED;
            order.status = STATUS_PAID;
            order.releaseDeadline = now + RELEASE_SECONDS;
            order.history.add(new String[]{"Paid by " + method.title, String.valueOf(now)});
        } else {
            if (order.seller != user || order.phase != UNRELEASED) {
                return Reply.fail(REFUSED, "Only the seller releases a paid order");
            }
            JsonObject auth = StartArea.optObject(data, "authTransfer");
            if (!StartArea.optString(auth, "id").equals(order.preAuthTransferId)) {
                return Reply.fail(REFUSED, "The transfer authorisation does not belong to this order");
            }
            synchronized (server.accounts) {
                BigDecimal sellerBalance = balance(order.seller);
                if (sellerBalance.compareTo(order.amount) < 0) {
                    return Reply.fail(REFUSED, "The seller's balance is not enough");
                }
                order.seller.balances.put(COIN, sellerBalance.subtract(order.amount));
                order.buyer.balances.put(COIN, balance(order.buyer).add(order.amount));
            }
            order.phase = FINISHED;
            order.status = STATUS_COMPLETED;
            order.closeTime = now;
            order.history.add(new String[]{"Released", String.valueOf(now)});
        }
        return Reply.ok(null);
    }

    private synchronized Reply urge(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(request.query.get("orderId"));
        if (order == null || order.buyer != user || order.phase != UNRELEASED) {
            return Reply.fail(REFUSED, "Only the buyer of a paid order urges its release");
        }
        order.urges++;
        long now = now();
        order.history.add(new String[]{"The buyer urged the release", String.valueOf(now)});
        order.messages.add(new Message(nextId(), user, "Please release the order, I have paid.", now));
        order.seen.put(user.id, order.messages.size());
        return Reply.ok(null);
    }

    private synchronized Reply rateDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(request.query.get("orderId"));
        if (order == null || !order.hasParty(user)) {
            return Reply.fail(REFUSED, "No such order");
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("rate", user == order.buyer ? order.buyerRate : order.sellerRate);
        detail.addProperty("comment", user == order.buyer ? order.buyerComment : order.sellerComment);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        return Reply.ok(data);
    }

    private synchronized Reply rate(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject data = data(request);
        Order order = order(StartArea.optString(data, "orderId"));
        if (order == null || !order.hasParty(user)) {
            return Reply.fail(REFUSED, "No such order");
        }
        if (order.phase != FINISHED) {
            return Reply.fail(REFUSED, "Only a completed order can be rated");
        }
        JsonObject detail = StartArea.optObject(data, "detail");
        BigDecimal rate = number(StartArea.optString(detail, "rate"));
        if (rate == null || rate.compareTo(BigDecimal.ONE) < 0 || rate.compareTo(new BigDecimal(5)) > 0) {
            return Reply.fail(REFUSED, "A rating is 1 to 5 stars");
        }
        String comment = StartArea.optString(detail, "comment");
        if (user == order.buyer) {
            order.buyerRate = plain(rate);
            order.buyerComment = comment;
        } else {
            order.sellerRate = plain(rate);
            order.sellerComment = comment;
        }
        order.history.add(new String[]{"Rated " + plain(rate) + " by the " + (user == order.buyer ? "buyer" : "seller"),
                String.valueOf(now())});
        return Reply.ok(null);
    }

    // ---- messages and arbitration

    /**
     * An order's or its arbitration's messages, newest first, before/after a message id; reading
     * them marks them read.
     */
    private synchronized Reply messages(Received request, boolean arbitration) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(request.query.get("orderId"));
        if (order == null || !order.hasParty(user) || (arbitration && order.arbitration == null)) {
            return Reply.fail(REFUSED, "No such order");
        }
        List<Message> thread = arbitration ? order.arbitration.messages : order.messages;
        Map<String, Integer> seen = arbitration ? order.arbitration.seen : order.seen;
        long before = parseLong(request.query.get("before"));
        long after = parseLong(request.query.get("after"));
        long count = parseLong(request.query.get("count"));
        JsonArray list = new JsonArray();
        for (int i = thread.size() - 1; i >= 0 && (count <= 0 || list.size() < count); i--) {
            long id = parseLong(thread.get(i).id);
            if ((before > 0 && id >= before) || (after > 0 && id <= after)) {
                continue;
            }
            list.add(messageJson(thread.get(i)));
        }
        seen.put(user.id, thread.size());
        JsonObject data = new JsonObject();
        data.add("messages", list);
        return Reply.ok(signed(user, data));
    }

    private synchronized Reply sendMessage(Received request, boolean arbitration) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject data = data(request);
        Order order = order(StartArea.optString(data, "orderId"));
        if (order == null || !order.hasParty(user)) {
            return Reply.fail(REFUSED, "No such order");
        }
        if (arbitration && (order.arbitration == null || order.phase != ARBITRATING)) {
            return Reply.fail(REFUSED, "This order is not in arbitration");
        }
        String text = StartArea.optString(StartArea.optObject(data, "content"), "data");
        if (text.trim().isEmpty()) {
            return Reply.fail(REFUSED, "A message cannot be empty");
        }
        List<Message> thread = arbitration ? order.arbitration.messages : order.messages;
        thread.add(new Message(nextId(), user, text, now()));
        (arbitration ? order.arbitration.seen : order.seen).put(user.id, thread.size());
        return Reply.ok(null);
    }

    /**
     * Either side may ask for arbitration of an order the buyer has paid, and the seller of an
     * unpaid one.
     */
    private Reply arbitrable(Order order, AccountArea.Account user) {
        if (order == null || !order.hasParty(user)) {
            return Reply.fail(REFUSED, "No such order");
        }
        if (!(order.phase == UNRELEASED || (order.phase == UNPAID && order.seller == user))) {
            return Reply.fail(REFUSED, "This order cannot go to arbitration now");
        }
        return null;
    }

    private synchronized Reply applyArbitration(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(StartArea.optString(data(request), "orderId"));
        Reply refused = arbitrable(order, user);
        if (refused != null) {
            return refused;
        }
        JsonArray reasons = new JsonArray();
        for (String[] r : arbitrationReasons) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", r[0]);
            reason.addProperty("desc", r[1]);
            reasons.add(reason);
        }
        JsonObject data = new JsonObject();
        data.addProperty("tip", arbitrationTip);
        data.add("reasons", reasons);
        return Reply.ok(data);
    }

    private synchronized Reply initiateArbitration(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject data = data(request);
        Order order = order(StartArea.optString(data, "orderId"));
        Reply refused = arbitrable(order, user);
        if (refused != null) {
            return refused;
        }
        JsonObject reasonJson = StartArea.optObject(data, "reason");
        String reasonId = StartArea.optString(reasonJson, "id");
        String reason = null;
        for (String[] r : arbitrationReasons) {
            if (r[0].equals(reasonId)) {
                reason = r[1];
            }
        }
        String details = StartArea.optString(reasonJson, "desc").trim();
        String contact = StartArea.optString(data, "contact").trim();
        if (reason == null) {
            return Reply.fail(REFUSED, "Please choose a reason");
        }
        if (contact.isEmpty()) {
            return Reply.fail(REFUSED, "Please give a way to contact you");
        }
        Arbitration a = new Arbitration();
        a.initiator = user;
        a.reasonId = reasonId;
        a.reason = details.isEmpty() ? reason : reason + ": " + details;
        a.contact = contact;
        long now = now();
        a.messages.add(new Message(nextId(), user, a.reason + " (contact: " + contact + ")", now));
        a.seen.put(user.id, 1);
        order.arbitration = a;
        order.phase = ARBITRATING;
        order.status = STATUS_ARBITRATION;
        order.history.add(new String[]{"Arbitration asked by the " + (user == order.buyer ? "buyer" : "seller"),
                String.valueOf(now)});
        return Reply.ok(null);
    }

    /**
     * Who asked for the arbitration, why, and its messages (newest first); they count as read.
     */
    private synchronized Reply arbitrationDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Order order = order(request.query.get("orderId"));
        if (order == null || !order.hasParty(user) || order.arbitration == null) {
            return Reply.fail(REFUSED, "This order has no arbitration");
        }
        JsonArray list = new JsonArray();
        for (int i = order.arbitration.messages.size() - 1; i >= 0; i--) {
            list.add(messageJson(order.arbitration.messages.get(i)));
        }
        order.arbitration.seen.put(user.id, order.arbitration.messages.size());
        JsonObject data = new JsonObject();
        data.addProperty("reason", order.arbitration.reason);
        data.add("initUser", userJson(order.arbitration.initiator));
        data.add("messages", list);
        return Reply.ok(data);
    }

    // ---- chat and customer service

    /**
     * purpose.id names what the chat is for, target the other side (type 0 a chat id, 1 a user
     * id); an order-message chat names its order in purpose.para. The page shows the other side,
     * the purpose and the thread (for an order, its messages), which then count as read.
     */
    private synchronized Reply chatPage(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.fail(REFUSED, "Please sign in to chat");
        }
        JsonObject body = request.json();
        int purpose = StartArea.optInt(StartArea.optObject(body, "purpose"), "id");
        JsonObject target = StartArea.optObject(body, "target");
        String targetId = StartArea.optString(target, "id");
        List<Message> thread;
        AccountArea.Account other;
        String about = "";
        if (StartArea.optInt(target, "type") == 0) {
            Chat chat = null;
            for (Chat c : chats) {
                if (c.id.equals(targetId) && (c.a == user || c.b == user)) {
                    chat = c;
                }
            }
            if (chat == null) {
                return Reply.fail(REFUSED, "No such chat");
            }
            other = chat.other(user);
            thread = chat.lines;
            chat.seen.put(user.id, chat.lines.size());
        } else {
            other = server.accounts.account(targetId);
            if (other == null || other == user) {
                return Reply.fail(REFUSED, "No such user to chat with");
            }
            JsonElement para = StartArea.optObject(body, "purpose").get("para");
            String orderId = para != null && para.isJsonArray() && para.getAsJsonArray().size() > 0
                    ? para.getAsJsonArray().get(0).getAsString() : "";
            Order order = orderId.isEmpty() ? null : order(orderId);
            if (order != null) {
                if (!order.hasParty(user) || order.peerOf(user) != other) {
                    return Reply.fail(REFUSED, "No such order");
                }
                about = "<p>Order " + order.id + ": " + plain(order.amount) + " " + COIN + " for "
                        + plain(order.total) + " " + order.currencyCode + "</p>";
                thread = order.messages;
                order.seen.put(user.id, order.messages.size());
            } else {
                Chat chat = chat(user, other);
                thread = chat.lines;
                chat.seen.put(user.id, chat.lines.size());
            }
        }
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>Chat with ").append(escape(other.name))
                .append("</title></head><body><h1>Chat with ").append(escape(other.name)).append(" (")
                .append(other.id).append(")</h1><p>Purpose: ").append(purposeName(purpose)).append("</p>")
                .append(about).append("<ul>");
        for (Message m : thread) {
            html.append("<li>").append(escape(m.from.name)).append(": ").append(escape(m.text)).append("</li>");
        }
        html.append("</ul></body></html>");
        JsonObject data = new JsonObject();
        data.addProperty("html", html.toString());
        return Reply.ok(data);
    }

    private synchronized Reply chatList(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        List<Chat> mine = new ArrayList<Chat>();
        for (Chat c : chats) {
            if (c.a == user || c.b == user) {
                mine.add(c);
            }
        }
        Collections.sort(mine, new Comparator<Chat>() {
            @Override
            public int compare(Chat x, Chat y) {
                return Long.compare(lastTime(y), lastTime(x));
            }
        });
        JsonArray list = new JsonArray();
        for (Chat c : mine) {
            JsonObject lm = new JsonObject();
            Message last = c.lines.isEmpty() ? null : c.lines.get(c.lines.size() - 1);
            lm.addProperty("content", last == null ? "" : last.text);
            lm.addProperty("time", lastTime(c));
            JsonArray users = new JsonArray();
            users.add(userJson(c.other(user)));
            users.add(userJson(user));
            JsonObject chat = new JsonObject();
            chat.addProperty("id", c.id);
            chat.add("lm", lm);
            chat.addProperty("urmc", unread(c.lines, c.seen, user));
            chat.add("users", users);
            list.add(chat);
        }
        JsonObject data = new JsonObject();
        data.add("chats", list);
        return Reply.ok(data);
    }

    // ---- rules

    /**
     * The enabled strategies of a role and currency, of traders other than the user, best price
     * first (lowest for sellers, highest for buyers).
     */
    private List<Strategy> offered(final int role, String currencyCode, AccountArea.Account user) {
        List<Strategy> list = new ArrayList<Strategy>();
        for (Strategy s : strategies) {
            if (s.enabled && s.role == role && s.currencyCode.equals(currencyCode) && s.trader != user
                    && referenceOf(s) != null) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Strategy>() {
            @Override
            public int compare(Strategy x, Strategy y) {
                int c = price(x).compareTo(price(y));
                return role == SELL ? c : -c;
            }
        });
        return list;
    }

    public synchronized BigDecimal price(Strategy s) {
        PriceReference reference = referenceOf(s);
        return reference.price.multiply(BigDecimal.ONE.add(s.floatRatio)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Amount (BTC, 8 digits, rounded down) and total (2 digits) of an order of the value, which is
     * an amount (type 0) or a total (type 1).
     */
    private BigDecimal[] amountAndTotal(Strategy s, int type, BigDecimal value) {
        BigDecimal price = price(s);
        if (type == 1) {
            return new BigDecimal[]{value.divide(price, 8, RoundingMode.DOWN), value.setScale(2, RoundingMode.HALF_UP)};
        }
        return new BigDecimal[]{value.setScale(8, RoundingMode.DOWN), value.multiply(price).setScale(2, RoundingMode.HALF_UP)};
    }

    private static boolean withinTraderLimits(Strategy s, BigDecimal total) {
        return (s.moreThan == null || total.compareTo(s.moreThan) >= 0)
                && (s.lessThan == null || total.compareTo(s.lessThan) <= 0);
    }

    private boolean exceedsLimit(AccountArea.Account user, String currencyCode, int side, BigDecimal total) {
        AmountLimit limit = limits.get(user.id + "/" + currencyCode);
        BigDecimal max = limit == null ? null : (side == BUY ? limit.buy : limit.sell);
        return max != null && total.compareTo(max) > 0;
    }

    private String limitMessage(AccountArea.Account user, String currencyCode, int side) {
        AmountLimit limit = limits.get(user.id + "/" + currencyCode);
        BigDecimal max = side == BUY ? limit.buy : limit.sell;
        return "The total exceeds your " + (side == BUY ? "buy" : "sell") + " limit of " + plain(max) + " "
                + currencyCode + " per order";
    }

    /**
     * Whether the seller has the amount free of his other open orders (but the one given); an
     * unknown seller (a user who is not signed in) is not checked.
     */
    private boolean sellerHas(AccountArea.Account seller, BigDecimal amount, Order except) {
        return seller == null || balance(seller).subtract(frozen(seller, except)).compareTo(amount) >= 0;
    }

    /**
     * BTC the account sells in its open orders (confirmed and not closed), but the one given.
     */
    private BigDecimal frozen(AccountArea.Account account, Order except) {
        BigDecimal frozen = BigDecimal.ZERO;
        for (Order o : orders) {
            if (o != except && o.seller == account
                    && (o.phase == UNPAID || o.phase == UNRELEASED || o.phase == ARBITRATING)) {
                frozen = frozen.add(o.amount);
            }
        }
        return frozen;
    }

    private BigDecimal balance(AccountArea.Account account) {
        synchronized (server.accounts) {
            BigDecimal b = account.balances.get(COIN);
            return b == null ? BigDecimal.ZERO : b;
        }
    }

    /**
     * Whether the order waits for the user: the buyer pays an unpaid order, the seller releases a
     * paid one, both answer an arbitration, and each rates a completed order.
     */
    private static boolean waitsFor(Order order, AccountArea.Account user) {
        switch (order.phase) {
            case UNPAID:
                return order.buyer == user;
            case UNRELEASED:
                return order.seller == user;
            case ARBITRATING:
                return true;
            case FINISHED:
                return "-1".equals(order.buyer == user ? order.buyerRate : order.sellerRate);
            default:
                return false;
        }
    }

    private static boolean listed(Order order) {
        return order.phase != UNCONFIRMED && !order.discarded;
    }

    private JsonObject todoStat(AccountArea.Account user, int role) {
        int waiting = 0;
        int messages = 0;
        for (Order o : orders) {
            if (listed(o) && (role == BUY ? o.buyer : o.seller) == user) {
                if (waitsFor(o, user) && o.phase != FINISHED) {
                    waiting++;
                }
                messages += unread(o.messages, o.seen, user);
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("order", waiting);
        stat.addProperty("message", messages);
        return stat;
    }

    private static int unread(List<Message> thread, Map<String, Integer> seen, AccountArea.Account user) {
        Integer read = seen.get(user.id);
        int count = 0;
        for (int i = read == null ? 0 : read; i < thread.size(); i++) {
            if (thread.get(i).from != user) {
                count++;
            }
        }
        return count;
    }

    private int unreadChatLines(AccountArea.Account user) {
        int count = 0;
        for (Chat c : chats) {
            if (c.a == user || c.b == user) {
                count += unread(c.lines, c.seen, user);
            }
        }
        return count;
    }

    /**
     * Completed orders of the account, or only those with the other account.
     */
    private int finishedOrders(AccountArea.Account account, AccountArea.Account with) {
        int count = 0;
        for (Order o : orders) {
            if (o.phase == FINISHED && o.hasParty(account) && (with == null || o.hasParty(with))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The mean of the ratings the account received, one digit; "-1" when none.
     */
    public synchronized String rate(AccountArea.Account account) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (Order o : orders) {
            String r = o.buyer == account ? o.sellerRate : o.seller == account ? o.buyerRate : "-1";
            if (o.phase == FINISHED && !"-1".equals(r)) {
                sum = sum.add(new BigDecimal(r));
                count++;
            }
        }
        return count == 0 ? "-1" : plain(sum.divide(new BigDecimal(count), 1, RoundingMode.HALF_UP));
    }

    private int traderType(AccountArea.Account account) {
        Integer type = traderTypes.get(account.id);
        return type == null ? 0 : type;
    }

    private boolean isTrader(AccountArea.Account account) {
        for (Strategy s : strategies) {
            if (s.trader == account) {
                return true;
            }
        }
        return false;
    }

    // ---- shapes

    /**
     * The data signed for the user; when a test asked for it, the next copy is altered after
     * signing (its totals changed), as a copy tampered with on the way would be.
     */
    private JsonObject signed(AccountArea.Account user, JsonObject data) {
        JsonObject reply = server.accounts.signReply(user, data);
        if (tamperNext) {
            tamperNext = false;
            reply.addProperty("signedData", reply.get("signedData").getAsString()
                    .replaceAll("\"totalPrice\":\"[^\"]*\"", "\"totalPrice\":\"0.01\""));
        }
        return reply;
    }

    private static JsonObject userJson(AccountArea.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        user.addProperty("avatar", "");
        return user;
    }

    /**
     * ExchangeOrderBasicDao.
     */
    static JsonObject basicJson(Order order) {
        JsonObject basic = new JsonObject();
        basic.addProperty("id", order.id);
        basic.addProperty("currencyCode", order.currencyCode);
        basic.add("buyer", userJson(order.buyer));
        basic.add("seller", userJson(order.seller));
        basic.addProperty("amount", plain(order.amount));
        basic.addProperty("totalPrice", plain(order.total));
        basic.addProperty("unitPrice", plain(order.unitPrice));
        basic.addProperty("status", order.status);
        basic.addProperty("phase", order.phase);
        basic.addProperty("initTime", order.initTime);
        return basic;
    }

    /**
     * ExchangeTraderDetailDao of one side: trader type, completed orders, rating, phone, and for
     * the seller the payment methods of the currency and the transfer authorisation.
     */
    JsonObject partyJson(Order order, AccountArea.Account party) {
        JsonObject detail = new JsonObject();
        if (isTrader(party)) {
            JsonObject trader = new JsonObject();
            trader.addProperty("type", traderType(party));
            detail.add("trader", trader);
        }
        detail.addProperty("orderAmount", finishedOrders(party, null));
        detail.addProperty("rate", rate(party));
        detail.addProperty("phoneNumber", party.phone == null ? "" : party.phone);
        if (party == order.seller) {
            JsonArray methods = new JsonArray();
            for (PaymentMethod m : methodsOf(party, order.currencyCode)) {
                JsonObject info = new JsonObject();
                info.addProperty("title", m.title);
                info.addProperty("desc", m.desc);
                if (!m.openLinkTitle.isEmpty()) {
                    JsonObject openLink = new JsonObject();
                    openLink.addProperty("title", m.openLinkTitle);
                    openLink.addProperty("link", m.openLinkLink);
                    JsonObject extra = new JsonObject();
                    extra.add("openLink", openLink);
                    info.add("extra", extra);
                }
                JsonObject method = new JsonObject();
                method.addProperty("id", m.id);
                method.add("info", info);
                method.addProperty("remark", "Order " + order.id);
                methods.add(method);
            }
            detail.add("paymentMethods", methods);
            if (order.preAuthTransferId != null) {
                detail.addProperty("preAuthTransferId", order.preAuthTransferId);
            }
        }
        return detail;
    }

    private static JsonObject messageJson(Message m) {
        JsonObject content = new JsonObject();
        content.addProperty("type", 0);
        content.addProperty("data", m.text);
        JsonObject message = new JsonObject();
        message.addProperty("id", m.id);
        message.add("user", userJson(m.from));
        message.addProperty("time", m.time);
        message.add("content", content);
        return message;
    }

    // ---- state, for tests and the other exchange paths

    public synchronized List<Strategy> strategies() {
        return new ArrayList<Strategy>(strategies);
    }

    public synchronized Strategy strategy(String id) {
        for (Strategy s : strategies) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /**
     * The trader's strategy of a role (0 buys, 1 sells) and currency, or null.
     */
    public synchronized Strategy strategyOf(AccountArea.Account trader, int role, String currencyCode) {
        for (Strategy s : strategies) {
            if (s.trader == trader && s.role == role && s.currencyCode.equals(currencyCode)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Strategy addStrategy(AccountArea.Account trader, int role, String currencyCode,
                                             String priceReferenceId, BigDecimal floatRatio, BigDecimal moreThan,
                                             BigDecimal lessThan) {
        Strategy s = new Strategy(nextId(), trader);
        s.role = role;
        s.currencyCode = currencyCode;
        s.priceReferenceId = priceReferenceId;
        s.floatRatio = floatRatio;
        s.moreThan = moreThan;
        s.lessThan = lessThan;
        strategies.add(s);
        return s;
    }

    public synchronized List<PriceReference> priceReferences(String currencyCode) {
        List<PriceReference> list = new ArrayList<PriceReference>();
        for (PriceReference r : references.values()) {
            if (r.currencyCode.equals(currencyCode)) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized PriceReference priceReference(String id) {
        return references.get(id);
    }

    /**
     * The ad of a trader's currency and role; made empty when there is none.
     */
    public synchronized Ad ad(AccountArea.Account trader, String currencyCode, int role) {
        String key = trader.id + "/" + currencyCode + "/" + role;
        Ad ad = ads.get(key);
        if (ad == null) {
            ad = new Ad();
            ads.put(key, ad);
        }
        return ad;
    }

    public synchronized void setTraderType(AccountArea.Account trader, int type) {
        traderTypes.put(trader.id, type);
    }

    /**
     * The user's enabled payment methods of the currency.
     */
    public synchronized List<PaymentMethod> methodsOf(AccountArea.Account owner, String currencyCode) {
        List<PaymentMethod> list = new ArrayList<PaymentMethod>();
        for (PaymentMethod m : paymentMethods) {
            if (m.owner == owner && m.currencyCode.equals(currencyCode) && m.status == 1) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized List<PaymentMethod> paymentMethods() {
        return paymentMethods;
    }

    public synchronized PaymentMethod addPaymentMethod(AccountArea.Account owner, String currencyCode, String title, String desc) {
        PaymentMethod m = new PaymentMethod(nextId(), owner);
        m.currencyCode = currencyCode;
        m.title = title;
        m.desc = desc;
        paymentMethods.add(m);
        return m;
    }

    /**
     * The user's amount limit of the currency; made without bounds when there is none.
     */
    public synchronized AmountLimit limit(AccountArea.Account user, String currencyCode) {
        String key = user.id + "/" + currencyCode;
        AmountLimit limit = limits.get(key);
        if (limit == null) {
            limit = new AmountLimit();
            limits.put(key, limit);
        }
        return limit;
    }

    /**
     * Whether the user has signed the current user agreement; signing or unsigning it for a test.
     */
    public synchronized boolean hasSignedLicense(AccountArea.Account user) {
        Integer signed = signedLicenses.get(user.id);
        return signed != null && signed == licenseId;
    }

    public synchronized void setLicenseSigned(AccountArea.Account user, boolean signed) {
        if (signed) {
            signedLicenses.put(user.id, licenseId);
        } else {
            signedLicenses.remove(user.id);
        }
    }

    public synchronized Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The next signed reply (an order, an order list, messages) reaches the app altered.
     */
    public synchronized void tamperNextSignedReply() {
        tamperNext = true;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    /**
     * A confirmed order of the amount between the user and the strategy's trader, as if the user
     * had initiated and confirmed it; for tests that start from an open order.
     */
    public synchronized Order placeOrder(AccountArea.Account user, Strategy strategy, BigDecimal amount) {
        BigDecimal price = price(strategy);
        Order order = newOrder(user, strategy, amount, price, amount.multiply(price).setScale(2, RoundingMode.HALF_UP), now());
        order.phase = UNPAID;
        order.payDeadline = order.initTime + PAY_SECONDS;
        order.preAuthTransferId = "pa-" + order.id;
        order.history.add(new String[]{"Order placed", String.valueOf(order.initTime)});
        return order;
    }

    /**
     * A confirmed order between the user and the strategy's trader at the price and total given (a
     * trade against a requirement, ExchangeSettingsArea); null when the seller lacks the free balance.
     */
    synchronized Order openOrder(AccountArea.Account user, Strategy strategy, BigDecimal amount, BigDecimal price,
                                 BigDecimal total) {
        if (!sellerHas(strategy.role == SELL ? strategy.trader : user, amount, null)) {
            return null;
        }
        Order order = newOrder(user, strategy, amount, price, total, now());
        order.phase = UNPAID;
        order.payDeadline = order.initTime + PAY_SECONDS;
        order.preAuthTransferId = "pa-" + order.id;
        order.history.add(new String[]{"Order placed", String.valueOf(order.initTime)});
        return order;
    }

    /**
     * The account's trader type (1 certified), or null when the account is no trader.
     */
    synchronized Integer traderTypeOf(AccountArea.Account account) {
        return traderTypes.get(account.id);
    }

    /**
     * The chat between two users, opened when there is none.
     */
    public synchronized Chat chat(AccountArea.Account a, AccountArea.Account b) {
        for (Chat c : chats) {
            if ((c.a == a && c.b == b) || (c.a == b && c.b == a)) {
                return c;
            }
        }
        Chat chat = new Chat(nextId(), a, b);
        chats.add(chat);
        return chat;
    }

    public synchronized List<Chat> chats() {
        return new ArrayList<Chat>(chats);
    }

    // ---- helpers

    private Order newOrder(AccountArea.Account user, Strategy strategy, BigDecimal amount, BigDecimal price,
                           BigDecimal total, long time) {
        boolean userBuys = strategy.role == SELL;
        Order order = new Order(nextId(), userBuys ? user : strategy.trader, userBuys ? strategy.trader : user, user,
                strategy, amount, price, total, time);
        orders.add(order);
        return order;
    }

    private PriceReference referenceOf(Strategy s) {
        return references.get(s.priceReferenceId);
    }

    private PriceReference referenceOf(String currencyCode) {
        for (PriceReference r : references.values()) {
            if (r.currencyCode.equals(currencyCode)) {
                return r;
            }
        }
        return null;
    }

    private String nextId() {
        lastId++;
        return String.valueOf(lastId);
    }

    private static long lastTime(Chat c) {
        return c.lines.isEmpty() ? 0 : c.lines.get(c.lines.size() - 1).time;
    }

    private AccountArea.Account account(String identifier) {
        AccountArea.Account account = server.accounts.find(identifier);
        if (account == null) {
            throw new IllegalArgumentException("exchange seed names no account " + identifier);
        }
        return account;
    }

    private static String purposeName(int purpose) {
        return purpose >= 0 && purpose < PURPOSES.length ? PURPOSES[purpose] : "purpose " + purpose;
    }

    /**
     * The "data" of the app's unsigned request bodies ({"data":{"msgId",...}}).
     */
    private static JsonObject data(Received request) throws Received.BadRequest {
        JsonObject data = StartArea.optObject(request.json(), "data");
        if (data == null) {
            throw new Received.BadRequest("no data");
        }
        return data;
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * A decimal number given as text, or null when it is blank or not a number.
     */
    static BigDecimal number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long parseLong(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A number as its plain text, without exponent or trailing zeros: 4000, 0.25.
     */
    static String plain(BigDecimal value) {
        BigDecimal v = value.stripTrailingZeros();
        return (v.scale() < 0 ? v.setScale(0) : v).toPlainString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
