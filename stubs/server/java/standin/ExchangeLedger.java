// Stands in for the trading engine behind each third-party exchange (btcchina, bter, yunbi; their
// servers cannot be had): accounts with their funds, the orders they place, and a book of other
// traders' orders that a new order is filled against.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The coin/fiat pairs of one exchange, all priced in one fiat currency. A limit order takes the
 * book's levels that its price reaches and rests with the rest, its funds locked; a market order
 * takes what the book holds and drops the rest. Resting orders show in the depth beside the book's
 * own levels. The seed gives the accounts ({"key", "secret", "name", "funds": {"CNY": "...",
 * "BTC": "..."}}) and a book per coin ({"books": {"BTC": {"asks": [[price, amount], ...],
 * "bids": [...]}}}).
 */
final class ExchangeLedger {
    static final String BUY = "buy";
    static final String SELL = "sell";
    static final String OPEN = "open";
    static final String CLOSED = "closed";
    static final String CANCELLED = "cancelled";

    /**
     * Why an order or a cancel was refused.
     */
    enum Problem { BALANCE, AMOUNT, PRICE, NO_ORDER, DEPTH }

    static final class Refused extends Exception {
        final Problem problem;

        Refused(Problem problem) {
            super(problem.name());
            this.problem = problem;
        }
    }

    static final class Account {
        final String key;
        final String secret;
        final String name;
        /**
         * Per currency: {available, locked}.
         */
        final Map<String, BigDecimal[]> funds = new LinkedHashMap<String, BigDecimal[]>();

        Account(String key, String secret, String name) {
            this.key = key;
            this.secret = secret;
            this.name = name;
        }

        BigDecimal available(String currency) {
            return fund(currency)[0];
        }

        BigDecimal locked(String currency) {
            return fund(currency)[1];
        }

        private BigDecimal[] fund(String currency) {
            BigDecimal[] fund = funds.get(currency);
            if (fund == null) {
                fund = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
                funds.put(currency, fund);
            }
            return fund;
        }

        private void move(String currency, BigDecimal toAvailable, BigDecimal toLocked) {
            BigDecimal[] fund = fund(currency);
            fund[0] = fund[0].add(toAvailable);
            fund[1] = fund[1].add(toLocked);
        }
    }

    static final class Order {
        final long id;
        final Account account;
        final String coin;
        final String side;
        /**
         * Null for a market order.
         */
        final BigDecimal price;
        final BigDecimal amount;
        final long created;
        BigDecimal filled = BigDecimal.ZERO;
        /**
         * The fiat paid or received for what was filled.
         */
        BigDecimal value = BigDecimal.ZERO;
        String state = OPEN;

        Order(long id, Account account, String coin, String side, BigDecimal price, BigDecimal amount) {
            this.id = id;
            this.account = account;
            this.coin = coin;
            this.side = side;
            this.price = price;
            this.amount = amount;
            this.created = System.currentTimeMillis() / 1000;
        }

        BigDecimal remaining() {
            return amount.subtract(filled);
        }

        /**
         * The average price of what was filled; zero when nothing was.
         */
        BigDecimal averagePrice() {
            return filled.signum() == 0 ? BigDecimal.ZERO : value.divide(filled, 8, RoundingMode.HALF_UP);
        }
    }

    final String fiat;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /**
     * Per coin: its asks, lowest first, and its bids, highest first.
     */
    private final Map<String, TreeMap<BigDecimal, BigDecimal>> asks = new LinkedHashMap<String, TreeMap<BigDecimal, BigDecimal>>();
    private final Map<String, TreeMap<BigDecimal, BigDecimal>> bids = new LinkedHashMap<String, TreeMap<BigDecimal, BigDecimal>>();
    private final List<Order> orders = new ArrayList<Order>();
    private long lastId = 1000;

    ExchangeLedger(String fiat, JsonObject seed) {
        this.fiat = fiat;
        if (seed == null) {
            return;
        }
        JsonArray seedAccounts = seed.getAsJsonArray("accounts");
        if (seedAccounts != null) {
            for (JsonElement e : seedAccounts) {
                JsonObject a = e.getAsJsonObject();
                Account account = addAccount(a.get("key").getAsString(), a.get("secret").getAsString(),
                        a.has("name") ? a.get("name").getAsString() : "");
                for (Map.Entry<String, JsonElement> fund : a.getAsJsonObject("funds").entrySet()) {
                    account.move(fund.getKey(), fund.getValue().getAsBigDecimal(), BigDecimal.ZERO);
                }
            }
        }
        JsonObject books = seed.has("books") ? seed.getAsJsonObject("books") : new JsonObject();
        for (Map.Entry<String, JsonElement> book : books.entrySet()) {
            TreeMap<BigDecimal, BigDecimal> coinAsks = new TreeMap<BigDecimal, BigDecimal>();
            TreeMap<BigDecimal, BigDecimal> coinBids = new TreeMap<BigDecimal, BigDecimal>(Collections.<BigDecimal>reverseOrder());
            for (JsonElement e : book.getValue().getAsJsonObject().getAsJsonArray("asks")) {
                addLevel(coinAsks, e.getAsJsonArray());
            }
            for (JsonElement e : book.getValue().getAsJsonObject().getAsJsonArray("bids")) {
                addLevel(coinBids, e.getAsJsonArray());
            }
            asks.put(book.getKey(), coinAsks);
            bids.put(book.getKey(), coinBids);
        }
    }

    /**
     * Whether the exchange trades the coin (a currency code such as "BTC").
     */
    synchronized boolean trades(String coin) {
        return asks.containsKey(coin);
    }

    private static void addLevel(TreeMap<BigDecimal, BigDecimal> side, JsonArray level) {
        side.put(level.get(0).getAsBigDecimal(), level.get(1).getAsBigDecimal());
    }

    synchronized Account addAccount(String key, String secret, String name) {
        Account account = new Account(key, secret, name);
        accounts.put(key, account);
        return account;
    }

    /**
     * Null for an unknown key.
     */
    synchronized Account account(String key) {
        return key == null ? null : accounts.get(key);
    }

    /**
     * A limit order when price is given, else a market order.
     */
    synchronized Order place(Account account, String coin, String side, BigDecimal price, BigDecimal amount) throws Refused {
        if (amount == null || amount.signum() <= 0) {
            throw new Refused(Problem.AMOUNT);
        }
        if (price != null && price.signum() <= 0) {
            throw new Refused(Problem.PRICE);
        }
        boolean buy = BUY.equals(side);
        TreeMap<BigDecimal, BigDecimal> other = (buy ? asks : bids).get(coin);

        // What the book gives at the price, before anything is changed.
        BigDecimal filled = BigDecimal.ZERO;
        BigDecimal value = BigDecimal.ZERO;
        Map<BigDecimal, BigDecimal> taken = new LinkedHashMap<BigDecimal, BigDecimal>();
        for (Map.Entry<BigDecimal, BigDecimal> level : other.entrySet()) {
            BigDecimal left = amount.subtract(filled);
            if (left.signum() <= 0 || (price != null && (buy ? level.getKey().compareTo(price) > 0 : level.getKey().compareTo(price) < 0))) {
                break;
            }
            BigDecimal take = left.min(level.getValue());
            taken.put(level.getKey(), take);
            filled = filled.add(take);
            value = value.add(take.multiply(level.getKey()));
        }
        if (price == null && filled.signum() == 0) {
            throw new Refused(Problem.DEPTH);
        }
        BigDecimal rest = price == null ? BigDecimal.ZERO : amount.subtract(filled);
        BigDecimal needed = buy ? value.add(price == null ? BigDecimal.ZERO : rest.multiply(price)) : filled.add(rest);
        if (account.available(buy ? fiat : coin).compareTo(needed) < 0) {
            throw new Refused(Problem.BALANCE);
        }

        for (Map.Entry<BigDecimal, BigDecimal> take : taken.entrySet()) {
            BigDecimal left = other.get(take.getKey()).subtract(take.getValue());
            if (left.signum() == 0) {
                other.remove(take.getKey());
            } else {
                other.put(take.getKey(), left);
            }
        }
        Order order = new Order(++lastId, account, coin, side, price, price == null ? filled : amount);
        order.filled = filled;
        order.value = value;
        if (buy) {
            account.move(fiat, value.negate(), BigDecimal.ZERO);
            account.move(coin, filled, BigDecimal.ZERO);
            if (price != null) {
                account.move(fiat, rest.multiply(price).negate(), rest.multiply(price));
            }
        } else {
            account.move(coin, filled.negate(), BigDecimal.ZERO);
            account.move(fiat, value, BigDecimal.ZERO);
            account.move(coin, rest.negate(), rest);
        }
        order.state = rest.signum() > 0 ? OPEN : CLOSED;
        orders.add(order);
        return order;
    }

    /**
     * Cancels an open order of the account and frees what it still holds.
     */
    synchronized Order cancel(Account account, long id) throws Refused {
        Order order = find(account, id);
        if (order == null || !OPEN.equals(order.state)) {
            throw new Refused(Problem.NO_ORDER);
        }
        BigDecimal rest = order.remaining();
        if (BUY.equals(order.side)) {
            account.move(fiat, rest.multiply(order.price), rest.multiply(order.price).negate());
        } else {
            account.move(order.coin, rest, rest.negate());
        }
        order.state = CANCELLED;
        return order;
    }

    synchronized Order find(Account account, long id) {
        for (Order order : orders) {
            if (order.id == id && order.account == account) {
                return order;
            }
        }
        return null;
    }

    /**
     * The account's orders in the coin, oldest first; only the open ones when openOnly.
     */
    synchronized List<Order> orders(Account account, String coin, boolean openOnly) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.account == account && order.coin.equals(coin) && (!openOnly || OPEN.equals(order.state))) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Up to limit levels of one side, best first (asks low to high, bids high to low), the book's
     * own levels and the resting orders together.
     */
    synchronized List<BigDecimal[]> depth(String coin, String side, int limit) {
        boolean ask = SELL.equals(side);
        TreeMap<BigDecimal, BigDecimal> levels = new TreeMap<BigDecimal, BigDecimal>((ask ? asks : bids).get(coin));
        for (Order order : orders) {
            if (OPEN.equals(order.state) && order.coin.equals(coin) && order.side.equals(side)) {
                BigDecimal had = levels.get(order.price);
                levels.put(order.price, had == null ? order.remaining() : had.add(order.remaining()));
            }
        }
        List<BigDecimal[]> list = new ArrayList<BigDecimal[]>();
        for (Map.Entry<BigDecimal, BigDecimal> level : levels.entrySet()) {
            if (list.size() == limit) {
                break;
            }
            list.add(new BigDecimal[]{level.getKey(), level.getValue()});
        }
        return list;
    }
}
