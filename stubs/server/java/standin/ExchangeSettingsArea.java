// Stands in for the app's own API server (the real one cannot be had): the exchange's negotiation
// and settings: requirements published, listed, modified, traded against
// and closed, with the customers their owners permit; payment methods and the meta of their
// automatic links; amount limits raised by application; traders' currency strategies, ads and
// price references. Traders, strategies, payment methods and amount limits are ExchangeArea's.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A requirement is a user's offer to buy (buysell 0) or sell (1) BTC for one currency at a price
 * of his own (type 0 fixed, 1 negotiable), for totals between min and what is still available, in
 * that currency, until it expires or its owner closes it. Publishing takes real-name verification
 * or a certified trader; trading against one takes the owner's permission, which names the
 * customer's price; a trade is an order of ExchangeArea, confirmed at once. The seed
 * ("exchangeSettings") gives each currency's smallest requirement minimum and its amount-limit
 * steps (the total per order and the verification level each step takes), the meta of the
 * payment methods' automatic links, the traders' fee and float-ratio bound, and some requirements.
 */
public final class ExchangeSettingsArea {
    static final int BUY = ExchangeArea.BUY;
    static final int SELL = ExchangeArea.SELL;
    static final int REFUSED = ExchangeArea.REFUSED;
    static final int NEED_BIND_PHONE = ExchangeArea.NEED_BIND_PHONE;
    static final int USER_VERIFY_FAIL = ExchangeArea.USER_VERIFY_FAIL;
    static final int NO_PAYMENT_METHOD = ExchangeArea.NO_PAYMENT_METHOD;
    static final int EXCEED_LIMIT = ExchangeArea.EXCEED_LIMIT;
    static final int NEED_SIGN_LICENSE = ExchangeArea.NEED_SIGN_LICENSE;
    /**
     * Verification needed: real-name (21) and video (22), as Result.isNoPermission/isNeedVideo.
     */
    static final int NO_PERMISSION = 21;
    static final int NEED_VIDEO = 22;

    /**
     * Amount-limit application states (wordbook amountLimits.status): not applied, raised.
     */
    static final int LIMIT_NOT_APPLIED = 0;
    static final int LIMIT_RAISED = 2;

    /**
     * The longest validity the release screen's wheels give: 3 days 23:59.
     */
    private static final long MAX_DURATION = 4 * 86400 - 60;

    public static final class Requirement {
        public final String id;
        public final AccountArea.Account owner;
        public final int buysell;
        public final String currencyCode;
        public int priceType;
        public BigDecimal price;
        public BigDecimal min;
        public BigDecimal available;
        public String remarks = "";
        public final long createTime;
        public long expireTime;
        public boolean closed;
        public final List<Customer> customers = new ArrayList<Customer>();

        Requirement(String id, AccountArea.Account owner, int buysell, String currencyCode, long createTime) {
            this.id = id;
            this.owner = owner;
            this.buysell = buysell;
            this.currencyCode = currencyCode;
            this.createTime = createTime;
        }

        public boolean isValid() {
            return !closed && expireTime > ExchangeArea.now();
        }

        public Customer customer(AccountArea.Account user) {
            for (Customer c : customers) {
                if (c.user == user) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * A user the owner permits to trade against his requirement, at a price of the owner's.
     */
    public static final class Customer {
        public final String id;
        public final AccountArea.Account user;
        public BigDecimal price;

        Customer(String id, AccountArea.Account user, BigDecimal price) {
            this.id = id;
            this.user = user;
            this.price = price;
        }
    }

    /**
     * One step of a currency's amount limits: the total per order and the verification it takes.
     */
    static final class LimitStep {
        final BigDecimal total;
        final int kycLevel;

        LimitStep(BigDecimal total, int kycLevel) {
            this.total = total;
            this.kycLevel = kycLevel;
        }
    }

    private final ApiServer server;
    private final Map<String, Integer> requirementMins = new LinkedHashMap<String, Integer>();
    private final Map<String, List<LimitStep>> limitSteps = new LinkedHashMap<String, List<LimitStep>>();
    private String limitRules = "";
    private String metaVer = "";
    private final JsonArray meta = new JsonArray();
    private String feeRatio = "";
    private BigDecimal maxFloatRatio = new BigDecimal("0.1");
    private String applyForTraderTip = "";
    private final List<Requirement> requirements = new ArrayList<Requirement>();
    /**
     * The automatic link of a payment method by its id: {meta id, parameter}.
     */
    private final Map<String, Object[]> rawOpenLinks = new LinkedHashMap<String, Object[]>();
    /**
     * The state of each user's last limit application by "id/CNY".
     */
    private final Map<String, Integer> limitStates = new LinkedHashMap<String, Integer>();
    private int lastId = 7000;

    ExchangeSettingsArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject settings = StartArea.optObject(seed, "exchangeSettings");
        if (settings == null) {
            return;
        }
        JsonObject currencies = StartArea.optObject(settings, "currencies");
        if (currencies != null) {
            for (Map.Entry<String, JsonElement> e : currencies.entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                requirementMins.put(e.getKey(), StartArea.optInt(c, "requirementMin"));
                List<LimitStep> steps = new ArrayList<LimitStep>();
                for (JsonElement s : ExchangeArea.array(c, "limitSteps")) {
                    JsonObject step = s.getAsJsonObject();
                    steps.add(new LimitStep(step.get("total").getAsBigDecimal(), StartArea.optInt(step, "kycLevel")));
                }
                limitSteps.put(e.getKey(), steps);
            }
        }
        limitRules = StartArea.optString(settings, "limitRules");
        JsonObject m = StartArea.optObject(settings, "paymentMethodMeta");
        if (m != null) {
            metaVer = StartArea.optString(m, "ver");
            meta.addAll(ExchangeArea.array(m, "meta"));
        }
        feeRatio = StartArea.optString(settings, "feeRatio");
        if (settings.has("maxFloatRatio")) {
            maxFloatRatio = settings.get("maxFloatRatio").getAsBigDecimal();
        }
        applyForTraderTip = StartArea.optString(settings, "applyForTraderTip");
        long now = ExchangeArea.now();
        for (JsonElement e : ExchangeArea.array(settings, "requirements")) {
            JsonObject r = e.getAsJsonObject();
            Requirement requirement = new Requirement(nextId(), account(r.get("account").getAsString()),
                    r.get("buysell").getAsInt(), r.get("currencyCode").getAsString(), now);
            requirement.priceType = StartArea.optInt(r, "priceType");
            requirement.price = r.get("price").getAsBigDecimal();
            requirement.min = r.get("min").getAsBigDecimal();
            requirement.available = r.get("max").getAsBigDecimal();
            requirement.remarks = StartArea.optString(r, "remarks");
            requirement.expireTime = now + r.get("hours").getAsLong() * 3600;
            requirements.add(requirement);
        }
    }

    void register() {
        // ExchangeGetRequirementsTask (JSON filter), ExchangeApplyRequirementTask,
        // ExchangeAddRequirementTask (3420), ExchangeModifyRequirementTask (3421),
        // ExchangeGetRequirementDetailTask, ExchangeCloseRequirementTask (3422, security password).
        server.route("POST", "exchange_v1/negotiation/request/m_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return listRequirements(request);
            }
        });
        server.route("GET", "exchange_v1/negotiation/request/m_apply", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return applyRequirement(request);
            }
        });
        server.route("POST", "exchange_v1/negotiation/request/m_add", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveRequirement(request, false);
            }
        });
        server.route("POST", "exchange_v1/negotiation/request/m_modify", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveRequirement(request, true);
            }
        });
        server.route("GET", "exchange_v1/negotiation/request/m_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return requirementDetail(request);
            }
        });
        server.route("POST", "exchange_v1/negotiation/request/m_close", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return closeRequirement(request);
            }
        });
        // ExchangeRequirementAddPermissionApplyTask, ExchangeAddPermissionTask (3430, security
        // password), ExchangeRemovePermissionTask (3431).
        server.route("GET", "exchange_v1/negotiation/customer/m_apply", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return potentialCustomers(request);
            }
        });
        server.route("POST", "exchange_v1/negotiation/customer/m_add", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return addCustomer(request);
            }
        });
        server.route("POST", "exchange_v1/negotiation/customer/m_remove", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return removeCustomer(request);
            }
        });
        // ExchangeRequirementBuySellTask (3440, 3441): a permitted customer buys from a sell
        // requirement or sells to a buy requirement.
        server.route("POST", "exchange_v1/negotiation/trade/m_buy", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return trade(request, BUY);
            }
        });
        server.route("POST", "exchange_v1/negotiation/trade/m_sell", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return trade(request, SELL);
            }
        });
        // ExchangePaymentMethodsTask (signed data), ExchangePaymentMethodMetaTask,
        // ExchangeAddPaymentMethodTask (3304), ExchangeModifyPaymentMethodTask (3306),
        // ExchangeRemovePaymentMethodTask (3305), each with the security password.
        server.route("GET", "exchange_v1/payment_method/m_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return listPaymentMethods(request);
            }
        });
        server.route("GET", "exchange_v1/payment_method/m_meta", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return paymentMethodMeta(request);
            }
        });
        server.route("POST", "exchange_v1/payment_method/m_add", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return savePaymentMethod(request, "add");
            }
        });
        server.route("POST", "exchange_v1/payment_method/m_modify", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return savePaymentMethod(request, "modify");
            }
        });
        server.route("POST", "exchange_v1/payment_method/m_remove", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return savePaymentMethod(request, "remove");
            }
        });
        // GetAmountLimitationDetailTask and GetImproveApplyTask (JSON {"currencyCode"}).
        server.route("GET", "exchange_v1/amount_limitation/m_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return limitDetail(request);
            }
        });
        server.route("POST", "exchange_v1/amount_limitation/m_apply", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return applyForLimit(request);
            }
        });
        // ExchangeTraderInfoTask (signed data), ExchangePriceReferenceTask, and with the
        // security password ExchangeAddTraderCurrencyStrategyTask (3301),
        // ExchangeModifyTraderCurrencyStrategyTask (3300), ExchangeEnableTraderCurrencyStrategyTask
        // (3302), ExchangeModifyCurrencyConfigTask (3307).
        server.route("GET", "exchange_v1/trader/m_info", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return traderInfo(request);
            }
        });
        server.route("GET", "exchange_v1/trader/m_price_reference", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return priceReference(request);
            }
        });
        server.route("POST", "exchange_v1/trader/m_add_currency_strategy", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveStrategy(request, "add");
            }
        });
        server.route("POST", "exchange_v1/trader/m_modify_currency_strategy", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveStrategy(request, "modify");
            }
        });
        server.route("POST", "exchange_v1/trader/m_enable_currency_strategy", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveStrategy(request, "enable");
            }
        });
        server.route("POST", "exchange_v1/trader/m_modify_currency_config", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return saveStrategy(request, "config");
            }
        });
    }

    // ---- requirements

    /**
     * {"currencyCode","sort","requestBuySell"}: the valid requirements of that side and currency,
     * best price first (sort 0; else newest first), and the viewer's own that are no longer
     * valid. te is 1 where the viewer is a permitted customer.
     */
    private synchronized Reply listRequirements(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        JsonObject body = request.json();
        String currencyCode = StartArea.optString(body, "currencyCode");
        final int side = StartArea.optInt(body, "requestBuySell");
        int sort = StartArea.optInt(body, "sort");
        List<Requirement> valid = new ArrayList<Requirement>();
        JsonArray invalid = new JsonArray();
        for (int i = requirements.size() - 1; i >= 0; i--) {
            Requirement r = requirements.get(i);
            if (r.buysell != side || !r.currencyCode.equals(currencyCode)) {
                continue;
            }
            if (r.isValid()) {
                valid.add(r);
            } else if (r.owner == user) {
                invalid.add(listItem(r, user));
            }
        }
        if (sort == 0) {
            Collections.sort(valid, new Comparator<Requirement>() {
                @Override
                public int compare(Requirement x, Requirement y) {
                    int c = x.price.compareTo(y.price);
                    return side == SELL ? c : -c;
                }
            });
        }
        JsonArray list = new JsonArray();
        for (Requirement r : valid) {
            list.add(listItem(r, user));
        }
        JsonObject data = new JsonObject();
        data.add("requests", list);
        data.add("myInvalid", invalid);
        return Reply.ok(data);
    }

    /**
     * May the user publish a requirement of the side and currency? The answer names the smallest
     * minimum a requirement of the currency may have.
     */
    private synchronized Reply applyRequirement(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Reply refused = mayPublish(user, request.query.get("currencyCode"), (int) parseLong(request.query.get("buysell")));
        if (refused != null) {
            return refused;
        }
        JsonObject amount = new JsonObject();
        amount.addProperty("min", requirementMins.get(request.query.get("currencyCode")));
        JsonObject data = new JsonObject();
        data.add("amount", amount);
        return Reply.ok(data);
    }

    private Reply mayPublish(AccountArea.Account user, String currencyCode, int buysell) {
        if (buysell != BUY && buysell != SELL) {
            return Reply.fail(REFUSED, "Choose to buy or to sell");
        }
        if (currencyCode == null || !requirementMins.containsKey(currencyCode)) {
            return Reply.fail(REFUSED, "Requirements are not open for " + currencyCode);
        }
        Integer type = server.exchange.traderTypeOf(user);
        if (server.kyc.level(user) < 1 && (type == null || type != 1)) {
            return Reply.fail(NO_PERMISSION, "Publishing a requirement takes real-name verification; customer service will help you");
        }
        if (!user.spEnabled) {
            return Reply.fail(REFUSED, "Please set a security password first");
        }
        return null;
    }

    /**
     * m_add {"request":{buysell,currencyCode,price{type,value},amount{min,max},duration,remarks}}
     * or m_modify {"requestId","request":{price,amount,duration,remarks}}, in the user's signed
     * envelope. The validity starts again from now.
     */
    private synchronized Reply saveRequirement(Received request, boolean modify) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.signer(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The request is not signed by a known account");
        }
        JsonObject data = StartArea.optObject(AccountArea.signedData(request), "data");
        JsonObject r = StartArea.optObject(data, "request");
        Requirement requirement = null;
        int buysell;
        String currencyCode;
        if (modify) {
            requirement = requirement(StartArea.optString(data, "requestId"));
            if (requirement == null || requirement.owner != user) {
                return Reply.fail(REFUSED, "No such requirement of yours");
            }
            if (!requirement.isValid()) {
                return Reply.fail(REFUSED, "This requirement is no longer valid");
            }
            buysell = requirement.buysell;
            currencyCode = requirement.currencyCode;
        } else {
            buysell = StartArea.optInt(r, "buysell");
            currencyCode = StartArea.optString(r, "currencyCode");
            Reply refused = mayPublish(user, currencyCode, buysell);
            if (refused != null) {
                return refused;
            }
        }
        JsonObject priceJson = StartArea.optObject(r, "price");
        int priceType = StartArea.optInt(priceJson, "type");
        BigDecimal price = ExchangeArea.number(StartArea.optString(priceJson, "value"));
        JsonObject amount = StartArea.optObject(r, "amount");
        BigDecimal min = ExchangeArea.number(StartArea.optString(amount, "min"));
        BigDecimal max = ExchangeArea.number(StartArea.optString(amount, "max"));
        long duration = parseLong(StartArea.optString(r, "duration"));
        if (priceType != 0 && priceType != 1) {
            return Reply.fail(REFUSED, "The price is fixed or negotiable");
        }
        if (price == null || price.signum() <= 0) {
            return Reply.fail(REFUSED, "Please enter a price greater than zero");
        }
        int smallest = requirementMins.get(currencyCode);
        if (min == null || min.compareTo(new BigDecimal(smallest)) < 0) {
            return Reply.fail(REFUSED, "The least total of a trade is " + smallest + " " + currencyCode);
        }
        if (max == null || max.compareTo(min) < 0) {
            return Reply.fail(REFUSED, "The amount must not be less than the least total of a trade");
        }
        if (duration <= 0 || duration > MAX_DURATION) {
            return Reply.fail(REFUSED, "A requirement is valid for a minute up to four days");
        }
        if (buysell == SELL) {
            BigDecimal coins = max.divide(price, 8, RoundingMode.UP);
            if (balance(user).subtract(frozen(user)).compareTo(coins) < 0) {
                return Reply.fail(REFUSED, "Your balance is not enough to sell " + ExchangeArea.plain(coins) + " BTC");
            }
        }
        long now = ExchangeArea.now();
        if (requirement == null) {
            requirement = new Requirement(nextId(), user, buysell, currencyCode, now);
            requirements.add(requirement);
        }
        requirement.priceType = priceType;
        requirement.price = price;
        requirement.min = min;
        requirement.available = max;
        requirement.remarks = StartArea.optString(r, "remarks");
        requirement.expireTime = now + duration;
        JsonObject reply = new JsonObject();
        reply.addProperty("id", Long.parseLong(requirement.id));
        return Reply.ok(reply);
    }

    private synchronized Reply requirementDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        Requirement r = requirement(request.query.get("id"));
        if (r == null) {
            return Reply.fail(REFUSED, "No such requirement");
        }
        JsonObject price = new JsonObject();
        price.addProperty("type", r.priceType);
        price.addProperty("value", ExchangeArea.plain(r.price));
        JsonObject amount = new JsonObject();
        amount.addProperty("min", ExchangeArea.plain(r.min));
        amount.addProperty("available", ExchangeArea.plain(r.available));
        JsonObject creator = new JsonObject();
        JsonObject creatorUser = userJson(r.owner);
        creatorUser.addProperty("verified", server.kyc.level(r.owner) > 0 ? 1 : 0);
        creator.add("user", creatorUser);
        creator.addProperty("oa", finishedOrders(r.owner, null));
        creator.addProperty("oawm", user == null ? 0 : finishedOrders(r.owner, user));
        creator.addProperty("rate", server.exchange.rate(r.owner));
        JsonObject detail = new JsonObject();
        detail.addProperty("id", r.id);
        detail.addProperty("currencyCode", r.currencyCode);
        detail.addProperty("buysell", r.buysell);
        detail.add("price", price);
        detail.add("amount", amount);
        detail.addProperty("status", r.isValid() ? 1 : 2);
        detail.addProperty("remainingTime", Math.max(0, r.expireTime - ExchangeArea.now()));
        detail.add("creator", creator);
        detail.addProperty("createTime", r.createTime);
        detail.addProperty("warning", r.closed ? "This requirement was closed by its publisher"
                : !r.isValid() ? "This requirement has expired" : "");
        detail.addProperty("remarks", r.remarks);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        Customer customer = user == null ? null : r.customer(user);
        if (customer != null) {
            JsonObject c = new JsonObject();
            c.addProperty("price", ExchangeArea.plain(customer.price));
            data.add("customer", c);
        }
        if (user != null && user == r.owner) {
            JsonArray customers = new JsonArray();
            for (Customer c : r.customers) {
                JsonObject item = new JsonObject();
                item.addProperty("id", c.id);
                item.addProperty("price", ExchangeArea.plain(c.price));
                item.add("user", userJson(c.user));
                customers.add(item);
            }
            JsonObject owner = new JsonObject();
            owner.add("customers", customers);
            data.add("owner", owner);
        }
        return Reply.ok(data);
    }

    private synchronized Reply closeRequirement(Received request) throws Received.BadRequest {
        AccountArea.Account user = securitySigner(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The security password is wrong");
        }
        Requirement r = requirement(StartArea.optString(signedData(request), "requestId"));
        if (r == null || r.owner != user) {
            return Reply.fail(REFUSED, "No such requirement of yours");
        }
        if (!r.isValid()) {
            return Reply.fail(REFUSED, "This requirement is no longer valid");
        }
        r.closed = true;
        return Reply.ok(null);
    }

    /**
     * The users the owner may permit: those he has chatted with, but the ones already permitted.
     */
    private synchronized Reply potentialCustomers(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        Requirement r = requirement(request.query.get("requestId"));
        if (r == null || r.owner != user) {
            return Reply.fail(REFUSED, "No such requirement of yours");
        }
        JsonArray list = new JsonArray();
        for (ExchangeArea.Chat chat : server.exchange.chats()) {
            AccountArea.Account other = chat.a == user ? chat.b : chat.b == user ? chat.a : null;
            if (other != null && r.customer(other) == null) {
                JsonObject c = userJson(other);
                c.addProperty("avatar", "");
                list.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.add("potentialCustomers", list);
        return Reply.ok(data);
    }

    private synchronized Reply addCustomer(Received request) throws Received.BadRequest {
        AccountArea.Account user = securitySigner(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The security password is wrong");
        }
        JsonObject data = signedData(request);
        Requirement r = requirement(StartArea.optString(data, "requestId"));
        if (r == null || r.owner != user) {
            return Reply.fail(REFUSED, "No such requirement of yours");
        }
        if (!r.isValid()) {
            return Reply.fail(REFUSED, "This requirement is no longer valid");
        }
        AccountArea.Account customer = server.accounts.account(StartArea.optString(data, "customerUserId"));
        if (customer == null || customer == user) {
            return Reply.fail(REFUSED, "No such user to permit");
        }
        BigDecimal price = ExchangeArea.number(StartArea.optString(data, "price"));
        if (price == null || price.signum() <= 0) {
            return Reply.fail(REFUSED, "Please enter a price greater than zero");
        }
        Customer c = r.customer(customer);
        if (c == null) {
            r.customers.add(new Customer(nextId(), customer, price));
        } else {
            c.price = price;
        }
        return Reply.ok(null);
    }

    private synchronized Reply removeCustomer(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.signer(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The request is not signed by a known account");
        }
        String id = StartArea.optString(signedData(request), "requestCustomerId");
        for (Requirement r : requirements) {
            for (Customer c : r.customers) {
                if (c.id.equals(id) && r.owner == user) {
                    r.customers.remove(c);
                    return Reply.ok(null);
                }
            }
        }
        return Reply.fail(REFUSED, "No such permission");
    }

    /**
     * {"data":{"amount":{"type":0 BTC|1 total,"value"},"requestId"}}: the user buys (side 0) from a
     * sell requirement or sells (1) to a buy requirement at the price the owner permitted him,
     * within the requirement's least total and what is available; the order is confirmed at once.
     */
    private synchronized Reply trade(Received request, int side) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        JsonObject data = StartArea.optObject(request.json(), "data");
        Requirement r = requirement(StartArea.optString(data, "requestId"));
        if (r == null || r.buysell == side || !r.isValid()) {
            return Reply.fail(REFUSED, "This requirement is not open to " + (side == BUY ? "buy from" : "sell to"));
        }
        if (user.phone == null || user.phone.isEmpty()) {
            return Reply.fail(NEED_BIND_PHONE, "Please bind a phone number before you trade");
        }
        if (!server.exchange.hasSignedLicense(user)) {
            return Reply.fail(NEED_SIGN_LICENSE, "Please read and sign the user agreement on the quick trade page first");
        }
        Customer customer = r.customer(user);
        if (customer == null) {
            return Reply.fail(REFUSED, "The publisher has not permitted you to trade against this requirement");
        }
        JsonObject amountJson = StartArea.optObject(data, "amount");
        BigDecimal value = ExchangeArea.number(StartArea.optString(amountJson, "value"));
        if (value == null || value.signum() <= 0) {
            return Reply.fail(REFUSED, "Please enter an amount greater than zero");
        }
        BigDecimal amount;
        BigDecimal total;
        if (StartArea.optInt(amountJson, "type") == 1) {
            total = value.setScale(2, RoundingMode.HALF_UP);
            amount = value.divide(customer.price, 8, RoundingMode.DOWN);
        } else {
            amount = value.setScale(8, RoundingMode.DOWN);
            total = amount.multiply(customer.price).setScale(2, RoundingMode.HALF_UP);
        }
        if (total.compareTo(r.min) < 0 || total.compareTo(r.available) > 0) {
            return Reply.fail(REFUSED, "The total " + ExchangeArea.plain(total) + " " + r.currencyCode + " must be between "
                    + ExchangeArea.plain(r.min) + " and " + ExchangeArea.plain(r.available));
        }
        if (side == SELL && server.exchange.methodsOf(user, r.currencyCode).isEmpty()) {
            return Reply.fail(NO_PAYMENT_METHOD, "Add a payment method of " + r.currencyCode + " to sell");
        }
        ExchangeArea.AmountLimit limit = server.exchange.limit(user, r.currencyCode);
        BigDecimal max = side == BUY ? limit.buy : limit.sell;
        if (max != null && total.compareTo(max) > 0) {
            return Reply.fail(EXCEED_LIMIT, "The total exceeds your " + (side == BUY ? "buy" : "sell") + " limit of "
                    + ExchangeArea.plain(max) + " " + r.currencyCode + " per order");
        }
        ExchangeArea.Strategy terms = new ExchangeArea.Strategy("r" + r.id, r.owner);
        terms.role = r.buysell;
        terms.currencyCode = r.currencyCode;
        terms.moreThan = r.min;
        terms.lessThan = r.available;
        terms.description = r.remarks;
        ExchangeArea.Order order = server.exchange.openOrder(user, terms, amount, customer.price, total);
        if (order == null) {
            return Reply.fail(REFUSED, side == SELL ? "Your balance is not enough" : "The seller's balance is not enough");
        }
        r.available = r.available.subtract(total);
        JsonObject reply = new JsonObject();
        reply.add("basic", ExchangeArea.basicJson(order));
        if (side == BUY) {
            reply.add("sellerDetail", server.exchange.partyJson(order, order.seller));
        } else {
            reply.add("buyerDetail", server.exchange.partyJson(order, order.buyer));
        }
        return Reply.ok(reply);
    }

    private JsonObject listItem(Requirement r, AccountArea.Account viewer) {
        JsonObject a = new JsonObject();
        a.addProperty("min", ExchangeArea.plain(r.min));
        a.addProperty("avl", ExchangeArea.plain(r.available));
        JsonObject creator = new JsonObject();
        creator.addProperty("oa", finishedOrders(r.owner, null));
        creator.addProperty("rate", server.exchange.rate(r.owner));
        creator.add("user", userJson(r.owner));
        JsonObject p = new JsonObject();
        p.addProperty("t", r.priceType);
        p.addProperty("v", ExchangeArea.plain(r.price));
        JsonObject item = new JsonObject();
        item.addProperty("id", r.id);
        item.addProperty("bs", r.buysell);
        item.add("a", a);
        item.add("creator", creator);
        item.add("p", p);
        item.addProperty("rt", Math.max(0, r.expireTime - ExchangeArea.now()));
        item.addProperty("te", viewer != null && r.customer(viewer) != null ? 1 : 0);
        return item;
    }

    // ---- payment methods

    private Reply listPaymentMethods(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        String currencyCode = request.query.get("currencyCode");
        JsonArray methods = new JsonArray();
        synchronized (server.exchange) {
            for (ExchangeArea.PaymentMethod m : server.exchange.paymentMethods()) {
                if (m.owner == user && m.currencyCode.equals(currencyCode)) {
                    methods.add(methodJson(m));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("tonce", ExchangeArea.now());
        data.add("methods", methods);
        return Reply.ok(server.accounts.signReply(user, data));
    }

    /**
     * The meta of the automatic links; left out when the app's version is the current one.
     */
    private Reply paymentMethodMeta(Received request) {
        if (metaVer.equals(request.query.get("ver"))) {
            return Reply.ok(null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : meta) {
            JsonObject m = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", m.get("id").getAsInt());
            item.addProperty("linkFormatter", server.getBaseUrl() + StartArea.optString(m, "path"));
            item.add("keywords", m.get("keywords"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ver", metaVer);
        data.add("meta", list);
        return Reply.ok(data);
    }

    /**
     * add {"currencyCode","info":{title,desc,extra.rawOpenLink{id,para}}}, modify
     * {"paymentMethodId","info"}, remove {"paymentMethodId"}: the user's own methods, with his
     * security password.
     */
    private Reply savePaymentMethod(Received request, String action) throws Received.BadRequest {
        AccountArea.Account user = securitySigner(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The security password is wrong");
        }
        JsonObject data = signedData(request);
        synchronized (server.exchange) {
            ExchangeArea.PaymentMethod method = null;
            if (!"add".equals(action)) {
                for (ExchangeArea.PaymentMethod m : server.exchange.paymentMethods()) {
                    if (m.id.equals(StartArea.optString(data, "paymentMethodId")) && m.owner == user) {
                        method = m;
                    }
                }
                if (method == null) {
                    return Reply.fail(REFUSED, "No such payment method of yours");
                }
                if ("remove".equals(action)) {
                    server.exchange.paymentMethods().remove(method);
                    rawOpenLinks.remove(method.id);
                    return Reply.ok(null);
                }
            }
            JsonObject info = StartArea.optObject(data, "info");
            String title = StartArea.optString(info, "title").trim();
            String desc = StartArea.optString(info, "desc").trim();
            if (title.isEmpty() || desc.isEmpty()) {
                return Reply.fail(REFUSED, "A payment method needs a title and details");
            }
            JsonObject link = StartArea.optObject(StartArea.optObject(info, "extra"), "rawOpenLink");
            JsonObject linkMeta = null;
            String para = StartArea.optString(link, "para").trim();
            if (link != null) {
                linkMeta = metaOf(StartArea.optInt(link, "id"));
                if (linkMeta == null || para.isEmpty()) {
                    return Reply.fail(REFUSED, "No such automatic payment link");
                }
            }
            if (method == null) {
                String currencyCode = StartArea.optString(data, "currencyCode");
                if (!requirementMins.containsKey(currencyCode)) {
                    return Reply.fail(REFUSED, "The exchange does not trade in " + currencyCode);
                }
                method = server.exchange.addPaymentMethod(user, currencyCode, title, desc);
            }
            method.title = title;
            method.desc = desc;
            if (linkMeta == null) {
                method.openLinkTitle = "";
                method.openLinkLink = "";
                rawOpenLinks.remove(method.id);
            } else {
                method.openLinkTitle = "Open " + StartArea.optString(linkMeta, "name");
                method.openLinkLink = String.format(server.getBaseUrl() + StartArea.optString(linkMeta, "path"), urlEncode(para));
                rawOpenLinks.put(method.id, new Object[]{linkMeta.get("id").getAsInt(), para});
            }
        }
        return Reply.ok(null);
    }

    private JsonObject methodJson(ExchangeArea.PaymentMethod m) {
        JsonObject extra = new JsonObject();
        Object[] raw = rawOpenLinks.get(m.id);
        if (raw != null) {
            JsonObject rawOpenLink = new JsonObject();
            rawOpenLink.addProperty("id", (Integer) raw[0]);
            rawOpenLink.addProperty("para", (String) raw[1]);
            extra.add("rawOpenLink", rawOpenLink);
        }
        if (!m.openLinkTitle.isEmpty()) {
            JsonObject openLink = new JsonObject();
            openLink.addProperty("title", m.openLinkTitle);
            openLink.addProperty("link", m.openLinkLink);
            extra.add("openLink", openLink);
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", m.title);
        info.addProperty("desc", m.desc);
        info.add("extra", extra);
        JsonObject method = new JsonObject();
        method.addProperty("id", m.id);
        method.add("info", info);
        method.addProperty("status", m.status);
        method.addProperty("reason", "");
        return method;
    }

    private JsonObject metaOf(int id) {
        for (JsonElement e : meta) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- amount limits

    /**
     * The user's limit per order of the currency in BTC at the currency's reference price, the
     * next step and what it takes, the state of his last application and the rules.
     */
    private synchronized Reply limitDetail(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        String currencyCode = request.query.get("currencyCode");
        if (!limitSteps.containsKey(currencyCode)) {
            return Reply.fail(REFUSED, "The exchange does not trade in " + currencyCode);
        }
        BigDecimal current = server.exchange.limit(user, currencyCode).buy;
        LimitStep next = nextStep(currencyCode, current);
        String total = current == null ? "No limit" : inCoins(current, currencyCode);
        JsonObject status = new JsonObject();
        status.addProperty("value", state(user, currencyCode));
        status.addProperty("info", next == null || next.kycLevel <= server.kyc.level(user) ? ""
                : next.kycLevel == 1 ? "Real-name verification comes first" : "Video verification comes first");
        JsonObject nextBuy = new JsonObject();
        nextBuy.add("status", status);
        nextBuy.addProperty("amountDesc", next == null ? "Your limit is the highest there is"
                : "Next: " + ExchangeArea.plain(next.total) + " " + currencyCode + " per order");
        JsonObject nextJson = new JsonObject();
        nextJson.add("buy", nextBuy);
        JsonObject currentBuy = new JsonObject();
        currentBuy.addProperty("total", total);
        currentBuy.addProperty("remaining", total);
        JsonObject currentJson = new JsonObject();
        currentJson.add("buy", currentBuy);
        JsonObject data = new JsonObject();
        data.add("next", nextJson);
        data.add("current", currentJson);
        data.addProperty("periodDesc", "order");
        data.addProperty("rules", limitRules);
        return Reply.ok(data);
    }

    /**
     * Raises both of the user's limits of the currency to the next step, when his verification
     * level is the one the step takes.
     */
    private synchronized Reply applyForLimit(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        String currencyCode = StartArea.optString(request.json(), "currencyCode");
        if (!limitSteps.containsKey(currencyCode)) {
            return Reply.fail(REFUSED, "The exchange does not trade in " + currencyCode);
        }
        ExchangeArea.AmountLimit limit = server.exchange.limit(user, currencyCode);
        LimitStep next = nextStep(currencyCode, limit.buy);
        if (next == null) {
            return Reply.fail(REFUSED, "Your limit is the highest there is");
        }
        int level = server.kyc.level(user);
        if (next.kycLevel > level) {
            return next.kycLevel == 1
                    ? Reply.fail(NO_PERMISSION, "A limit of " + ExchangeArea.plain(next.total) + " " + currencyCode
                    + " takes real-name verification. Verify now?")
                    : Reply.fail(NEED_VIDEO, "A limit of " + ExchangeArea.plain(next.total) + " " + currencyCode
                    + " takes video verification. Verify now?");
        }
        synchronized (server.exchange) {
            limit.buy = next.total;
            if (limit.sell != null && limit.sell.compareTo(next.total) < 0) {
                limit.sell = next.total;
            }
        }
        limitStates.put(user.id + "/" + currencyCode, LIMIT_RAISED);
        return Reply.ok(null);
    }

    /**
     * The first step above the limit; null when there is none or the limit is none.
     */
    private LimitStep nextStep(String currencyCode, BigDecimal current) {
        if (current == null) {
            return null;
        }
        for (LimitStep step : limitSteps.get(currencyCode)) {
            if (step.total.compareTo(current) > 0) {
                return step;
            }
        }
        return null;
    }

    private String inCoins(BigDecimal total, String currencyCode) {
        List<ExchangeArea.PriceReference> references = server.exchange.priceReferences(currencyCode);
        if (references.isEmpty()) {
            return ExchangeArea.plain(total) + " " + currencyCode;
        }
        return ExchangeArea.plain(total.divide(references.get(0).price, 4, RoundingMode.DOWN));
    }

    // ---- trader settings

    /**
     * A trader's currency strategies of a role with their ads and completed trades, his rating
     * and fee; for a user who is no trader only the tip to apply, signed for the user.
     */
    private Reply traderInfo(Received request) {
        AccountArea.Account user = server.accounts.userOf(request);
        if (user == null) {
            return AccountArea.signedOut();
        }
        int role = (int) parseLong(request.query.get("role"));
        JsonObject tip = new JsonObject();
        tip.addProperty("url", "");
        JsonObject data = new JsonObject();
        data.addProperty("tonce", ExchangeArea.now());
        data.add("tip", tip);
        synchronized (server.exchange) {
            if (server.exchange.traderTypeOf(user) == null) {
                tip.addProperty("text", applyForTraderTip);
                return Reply.ok(server.accounts.signReply(user, data));
            }
            tip.addProperty("text", "");
            JsonArray currencies = new JsonArray();
            for (ExchangeArea.Strategy s : server.exchange.strategies()) {
                if (s.trader == user && s.role == role) {
                    currencies.add(currencyJson(s));
                }
            }
            JsonObject info = new JsonObject();
            info.add("currencies", currencies);
            info.add("tradeStat", stat(user, -1, null));
            info.addProperty("rate", server.exchange.rate(user));
            info.addProperty("feeRatio", feeRatio);
            data.add("traderInfo", info);
        }
        return Reply.ok(server.accounts.signReply(user, data));
    }

    private JsonObject currencyJson(ExchangeArea.Strategy s) {
        ExchangeArea.PriceReference reference = server.exchange.priceReference(s.priceReferenceId);
        JsonObject ref = new JsonObject();
        ref.addProperty("id", s.priceReferenceId);
        ref.addProperty("name", reference == null ? "" : reference.name);
        JsonObject price = new JsonObject();
        price.add("reference", ref);
        price.addProperty("floatRatio", ExchangeArea.plain(s.floatRatio));
        JsonObject amount = new JsonObject();
        amount.addProperty("moreThan", ExchangeArea.plain(s.moreThan));
        amount.addProperty("lessThan", ExchangeArea.plain(s.lessThan));
        JsonObject conditions = new JsonObject();
        conditions.add("amount", amount);
        JsonObject strategy = new JsonObject();
        strategy.add("price", price);
        strategy.add("conditions", conditions);
        JsonObject currencyStrategy = new JsonObject();
        currencyStrategy.addProperty("id", s.id);
        currencyStrategy.addProperty("enable", s.enabled ? 1 : 0);
        currencyStrategy.addProperty("role", s.role);
        currencyStrategy.addProperty("currencyCode", s.currencyCode);
        currencyStrategy.addProperty("warning", s.role == SELL && server.exchange.methodsOf(s.trader, s.currencyCode).isEmpty()
                ? "Buyers cannot pay you: add a payment method of " + s.currencyCode : "");
        currencyStrategy.add("strategy", strategy);
        ExchangeArea.Ad ad = server.exchange.ad(s.trader, s.currencyCode, s.role);
        JsonObject adJson = new JsonObject();
        adJson.addProperty("title", ad.title);
        adJson.addProperty("desc", ad.desc);
        JsonObject config = new JsonObject();
        config.add("ad", adJson);
        JsonObject currency = new JsonObject();
        currency.addProperty("currencyCode", s.currencyCode);
        currency.add("currencyStrategy", currencyStrategy);
        currency.add("config", config);
        currency.add("stat", stat(s.trader, s.role, s.currencyCode));
        return currency;
    }

    /**
     * The trader's completed orders and their BTC, of a role and currency (-1 and null: all).
     */
    private JsonObject stat(AccountArea.Account trader, int role, String currencyCode) {
        int count = 0;
        BigDecimal coins = BigDecimal.ZERO;
        for (ExchangeArea.Order o : server.exchange.orders()) {
            if (o.phase == ExchangeArea.FINISHED && o.strategy.trader == trader && (role < 0 || o.strategy.role == role)
                    && (currencyCode == null || o.currencyCode.equals(currencyCode))) {
                count++;
                coins = coins.add(o.amount);
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("orderAmount", String.valueOf(count));
        stat.addProperty("btcAmount", ExchangeArea.plain(coins));
        return stat;
    }

    /**
     * The references of a currency, and the exchange's own prices: the best enabled offers to buy
     * (the highest) and to sell (the lowest).
     */
    private Reply priceReference(Received request) {
        String currencyCode = request.query.get("currencyCode");
        JsonArray markets = new JsonArray();
        for (ExchangeArea.PriceReference r : server.exchange.priceReferences(currencyCode)) {
            JsonObject m = new JsonObject();
            m.addProperty("id", r.id);
            m.addProperty("name", r.name);
            m.addProperty("price", ExchangeArea.plain(r.price));
            markets.add(m);
        }
        BigDecimal buy = null;
        BigDecimal sell = null;
        synchronized (server.exchange) {
            for (ExchangeArea.Strategy s : server.exchange.strategies()) {
                if (!s.enabled || !s.currencyCode.equals(currencyCode) || server.exchange.priceReference(s.priceReferenceId) == null) {
                    continue;
                }
                BigDecimal p = server.exchange.price(s);
                if (s.role == BUY && (buy == null || p.compareTo(buy) > 0)) {
                    buy = p;
                } else if (s.role == SELL && (sell == null || p.compareTo(sell) < 0)) {
                    sell = p;
                }
            }
        }
        JsonObject otc = new JsonObject();
        otc.addProperty("buy", buy == null ? "" : ExchangeArea.plain(buy));
        otc.addProperty("sell", sell == null ? "" : ExchangeArea.plain(sell));
        JsonObject data = new JsonObject();
        data.add("bkOtcPrice", otc);
        data.add("markets", markets);
        return Reply.ok(data);
    }

    /**
     * add {"currencyStrategy":{role,currencyCode,enable,strategy}}, modify
     * {"currencyStrategyId","strategy"}, enable {"currencyStrategyId","enable"}, config
     * {"currencyCode","role","config":{"ad":{title,desc}}}: a trader's own, with his security
     * password. A strategy follows a reference of its currency within the float-ratio bound, and
     * its least total is below its largest; a trader has one strategy per role and currency.
     */
    private Reply saveStrategy(Received request, String action) throws Received.BadRequest {
        AccountArea.Account user = securitySigner(request);
        if (user == null) {
            return Reply.fail(USER_VERIFY_FAIL, "The security password is wrong");
        }
        JsonObject data = signedData(request);
        synchronized (server.exchange) {
            if (server.exchange.traderTypeOf(user) == null) {
                return Reply.fail(REFUSED, "Only traders have strategies; apply to be one through customer service");
            }
            if ("config".equals(action)) {
                int role = StartArea.optInt(data, "role");
                String currencyCode = StartArea.optString(data, "currencyCode");
                if (server.exchange.strategyOf(user, role, currencyCode) == null) {
                    return Reply.fail(REFUSED, "You have no strategy of " + currencyCode + " to advertise");
                }
                JsonObject ad = StartArea.optObject(StartArea.optObject(data, "config"), "ad");
                ExchangeArea.Ad kept = server.exchange.ad(user, currencyCode, role);
                kept.title = StartArea.optString(ad, "title").trim();
                kept.desc = StartArea.optString(ad, "desc").trim();
                return Reply.ok(null);
            }
            ExchangeArea.Strategy strategy = null;
            JsonObject s;
            int role;
            String currencyCode;
            if ("add".equals(action)) {
                JsonObject currencyStrategy = StartArea.optObject(data, "currencyStrategy");
                s = StartArea.optObject(currencyStrategy, "strategy");
                role = StartArea.optInt(currencyStrategy, "role");
                currencyCode = StartArea.optString(currencyStrategy, "currencyCode");
                if (role != BUY && role != SELL) {
                    return Reply.fail(REFUSED, "A strategy buys or sells");
                }
                if (server.exchange.strategyOf(user, role, currencyCode) != null) {
                    return Reply.fail(REFUSED, "You already have this strategy of " + currencyCode + "; edit it instead");
                }
            } else {
                strategy = server.exchange.strategy(StartArea.optString(data, "currencyStrategyId"));
                if (strategy == null || strategy.trader != user) {
                    return Reply.fail(REFUSED, "No such strategy of yours");
                }
                if ("enable".equals(action)) {
                    strategy.enabled = StartArea.optInt(data, "enable") == 1;
                    return Reply.ok(null);
                }
                s = StartArea.optObject(data, "strategy");
                role = strategy.role;
                currencyCode = strategy.currencyCode;
            }
            JsonObject price = StartArea.optObject(s, "price");
            String referenceId = StartArea.optString(StartArea.optObject(price, "reference"), "id");
            ExchangeArea.PriceReference reference = server.exchange.priceReference(referenceId);
            BigDecimal ratio = ExchangeArea.number(StartArea.optString(price, "floatRatio"));
            JsonObject amount = StartArea.optObject(StartArea.optObject(s, "conditions"), "amount");
            BigDecimal moreThan = ExchangeArea.number(StartArea.optString(amount, "moreThan"));
            BigDecimal lessThan = ExchangeArea.number(StartArea.optString(amount, "lessThan"));
            if (reference == null || !reference.currencyCode.equals(currencyCode)) {
                return Reply.fail(REFUSED, "Please choose a price reference of " + currencyCode);
            }
            if (ratio == null || ratio.abs().compareTo(maxFloatRatio) > 0) {
                return Reply.fail(REFUSED, "The price may float at most "
                        + ExchangeArea.plain(maxFloatRatio.movePointRight(2)) + "% from its reference");
            }
            if (moreThan == null || moreThan.signum() <= 0 || lessThan == null || lessThan.compareTo(moreThan) <= 0) {
                return Reply.fail(REFUSED, "The largest total must be above the least, which is above zero");
            }
            if (strategy == null) {
                strategy = server.exchange.addStrategy(user, role, currencyCode, referenceId, ratio, moreThan, lessThan);
                strategy.enabled = StartArea.optInt(StartArea.optObject(data, "currencyStrategy"), "enable") == 1;
            } else {
                strategy.priceReferenceId = referenceId;
                strategy.floatRatio = ratio;
                strategy.moreThan = moreThan;
                strategy.lessThan = lessThan;
            }
        }
        return Reply.ok(null);
    }

    // ---- state, for tests

    public synchronized List<Requirement> requirements() {
        return new ArrayList<Requirement>(requirements);
    }

    public synchronized Requirement requirement(String id) {
        for (Requirement r : requirements) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The state of the user's last limit application of the currency (0 none, 2 raised).
     */
    public synchronized int state(AccountArea.Account user, String currencyCode) {
        Integer state = limitStates.get(user.id + "/" + currencyCode);
        return state == null ? LIMIT_NOT_APPLIED : state;
    }

    // ---- helpers

    /**
     * The signer of an envelope that proves his security password (ESHSP), or null.
     */
    private AccountArea.Account securitySigner(Received request) throws Received.BadRequest {
        AccountArea.Account user = server.accounts.signer(request);
        return user != null && server.accounts.checkSecurityPassword(user, AccountArea.signedData(request)) ? user : null;
    }

    private static JsonObject signedData(Received request) throws Received.BadRequest {
        JsonObject data = StartArea.optObject(AccountArea.signedData(request), "data");
        return data == null ? new JsonObject() : data;
    }

    private int finishedOrders(AccountArea.Account account, AccountArea.Account with) {
        int count = 0;
        for (ExchangeArea.Order o : server.exchange.orders()) {
            if (o.phase == ExchangeArea.FINISHED && o.hasParty(account) && (with == null || o.hasParty(with))) {
                count++;
            }
        }
        return count;
    }

    private BigDecimal balance(AccountArea.Account account) {
        synchronized (server.accounts) {
            BigDecimal b = account.balances.get(ExchangeArea.COIN);
            return b == null ? BigDecimal.ZERO : b;
        }
    }

    /**
     * BTC the account sells in open orders.
     */
    private BigDecimal frozen(AccountArea.Account account) {
        BigDecimal frozen = BigDecimal.ZERO;
        for (ExchangeArea.Order o : server.exchange.orders()) {
            if (o.seller == account && (o.phase == ExchangeArea.UNPAID || o.phase == ExchangeArea.UNRELEASED
                    || o.phase == ExchangeArea.ARBITRATING)) {
                frozen = frozen.add(o.amount);
            }
        }
        return frozen;
    }

    private static JsonObject userJson(AccountArea.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(account.id));
        user.addProperty("name", account.name);
        return user;
    }

    private AccountArea.Account account(String identifier) {
        AccountArea.Account account = server.accounts.find(identifier);
        if (account == null) {
            throw new IllegalArgumentException("exchangeSettings seed names no account " + identifier);
        }
        return account;
    }

    private String nextId() {
        lastId++;
        return String.valueOf(lastId);
    }

    private static long parseLong(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
