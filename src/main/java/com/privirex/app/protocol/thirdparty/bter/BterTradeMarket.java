/*
 * Adapts one BterExchange to the BaseTradeMarket contract of the older trading screens. Each
 * execute...Task method starts the exchange load that fills the matching data, then calls the
 * listener with this market, and the getters read that data afterwards. Balances and account info
 * are copied into fields of this class. The order book, orders and transactions are read straight
 * from the exchange and wrapped in the older interfaces on every call, so they reflect its latest
 * completed load. Binding state and the account name live in Config under this market's id.
 */
package com.privirex.app.protocol.thirdparty.bter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.BaseTradeMarket;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.Market;
import com.privirex.app.protocol.thirdparty.MarketCallback;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.PriceAmount;
import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.Coin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older trading screens' Bter market, id "7": it runs the requests of BterExchange and hands
 * their data out in the older interfaces. The listener is called whether or not a refresh worked.
 */
public class BterTradeMarket extends BaseTradeMarket {
    /**
     * All requests and loaded market data come from here; this class itself keeps only the two
     * converted copies below.
     */
    private final BterExchange exchange;

    /**
     * Null until an account load returns account info, and set back to null on unbind; a load that
     * brings no account keeps the previous value.
     */
    private IAccountInfo mAccountInfo;
    /**
     * Filled by executeBalanceTask. Keys are only added or overwritten, never removed, so a
     * currency missing from a later reply keeps its earlier balance.
     */
    private Map<CurrencyType, BalanceItem> mBalance = new HashMap<CurrencyType, BalanceItem>();

    public static BterTradeMarket newInstance() {
        return new BterTradeMarket(BterExchange.create());
    }

    public BterTradeMarket(BterExchange exchange) {
        // The id passed up is the exchange's marketId, so getId() and the Config binding keys
        // match what BterExchange uses; prices use the yunbi package's BTC formatter.
        super(BterExchange.marketId, Coin.BTC, R.string.bter, R.drawable.ic_bter_logo, R.string.bter_desc,
                new com.privirex.app.protocol.thirdparty.yunbi.FormatterBtc());
        this.exchange = exchange;
    }

    @Override
    public boolean isBoundAccount() {
        return Config.getInstance().isTradeMarketBound(getId());
    }

    /**
     * Keys are typed in InputKeyBindActivity; the caller's onActivityResult stores and checks them.
     */
    @Override
    public void bindAccount(Activity context, Fragment fragment) {
        // The base class's binding step runs before the key screen is opened.
        super.bindAccount(context, fragment);

        Intent intent = new Intent(context, InputKeyBindActivity.class);
        intent.putExtra("market_id", getId());
        // With a fragment the result goes to that fragment's onActivityResult, otherwise to the
        // activity's; both use KEY_TYPE_ACCESS as the request code.
        if (fragment != null) {
            fragment.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
        } else {
            context.startActivityForResult(intent, InputKeyBindActivity.KEY_TYPE_ACCESS);
        }
    }

    @Override
    public void unbindAccount() {
        super.unbindAccount();
        // Clears the stored binding for this id and drops the account info, so getAccountInfo
        // returns null until the next account load that brings an account.
        Config.getInstance().clearTradeMarketBoundAccount(getId());
        mAccountInfo = null;
    }

    @Override
    public String getBoundAccountName() {
        return Config.getInstance().getTradeMarketBoundAccountName(getId());
    }

    @Override
    public IOrderBook getOrderBook() {
        final com.privirex.app.protocol.thirdparty.OrderBook book = exchange.getOrderBook();
        // Null when the exchange holds no book. Otherwise the returned view keeps this book object
        // and converts its bids or asks again on each list call.
        if (book == null) {
            return null;
        }
        return new IOrderBook() {
            @Override
            public List<PriceAmount> getBuyList() {
                return toPriceAmounts(book.getBids());
            }

            @Override
            public List<PriceAmount> getSellList() {
                return toPriceAmounts(book.getAsks());
            }
        };
    }

    /**
     * Copies each price level into a new PriceAmount, keeping the level order; a null list gives
     * an empty list, so callers never get null. For example a level at price 100 with amount 0.5
     * becomes a PriceAmount with those same two values.
     */
    private static List<PriceAmount> toPriceAmounts(List<PriceLevel> levels) {
        List<PriceAmount> items = new ArrayList<PriceAmount>();
        if (levels != null) {
            for (PriceLevel level : levels) {
                PriceAmount item = new PriceAmount();
                item.price = level.price;
                item.amount = level.amount;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void executeOrderBookTask(final OnTradeTaskFinished listener) {
        // BterExchange loads the depth in loadBalances.
        exchange.loadBalances(new MarketCallback() {
            @Override
            public void onLoaded(Market market) {
                listener.onTradeTaskFinished(BterTradeMarket.this);
            }
        });
    }

    @Override
    public Map<CurrencyType, BalanceItem> getBalance() {
        return mBalance;
    }

    @Override
    public void executeBalanceTask(final OnTradeTaskFinished listener) {
        // BterExchange loads the funds in loadOrders; only CNY and BTC are kept.
        exchange.loadOrders(new MarketCallback() {
            @Override
            public void onLoaded(Market market) {
                // Each Currency2 entry is matched to the CurrencyType with the same constant name,
                // and a null balance is skipped rather than stored.
                for (Map.Entry<Currency2, AssetBalance> entry : market.getBalances().entrySet()) {
                    AssetBalance b = entry.getValue();
                    if (b != null) {
                        CurrencyType type = CurrencyType.fromString(entry.getKey().name());
                        mBalance.put(type, new BalanceItem(type, b.getAvailable(), b.getTotal(), b.getLabel()));
                    }
                }
                // The listener runs after the map is updated, so getBalance() inside it already
                // sees the new values.
                listener.onTradeTaskFinished(BterTradeMarket.this);
            }
        });
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void executeAccountInfoTask(final OnTradeTaskFinished listener) {
        exchange.loadAccount(new MarketCallback() {
            @Override
            public void onLoaded(Market market) {
                final AccountInfo2 account = market.getAccountInfo();
                // A null account leaves the previous mAccountInfo in place; the wrapper reads the
                // entries from the AccountInfo2 on each getItems call.
                if (account != null) {
                    mAccountInfo = new IAccountInfo() {
                        @Override
                        public List<Pair<String, String>> getItems() {
                            return account.getEntries();
                        }
                    };
                }
                listener.onTradeTaskFinished(BterTradeMarket.this);
            }
        });
    }

    @Override
    public List<IOrder> getUnFilledOrders() {
        // A new list on every call. Each IOrder forwards straight to the exchange's Order, with
        // getTradeType taken from getType and getDate from getCreatedAt.
        List<IOrder> items = new ArrayList<IOrder>();
        for (final com.privirex.app.protocol.thirdparty.Order order : exchange.getOrders()) {
            items.add(new IOrder() {
                @Override
                public double getAveragePrice() {
                    return order.getAveragePrice();
                }

                @Override
                public Date getDate() {
                    return order.getCreatedAt();
                }

                @Override
                public double getFilledAmount() {
                    return order.getFilledAmount();
                }

                @Override
                public String getId() {
                    return order.getId();
                }

                @Override
                public double getPrice() {
                    return order.getPrice();
                }

                @Override
                public OrderStatus getStatus() {
                    return order.getStatus();
                }

                @Override
                public double getTotalAmount() {
                    return order.getTotalAmount();
                }

                @Override
                public TradeType getTradeType() {
                    return order.getType();
                }

                @Override
                public double getUnfilledAmount() {
                    return order.getUnfilledAmount();
                }
            });
        }
        return items;
    }

    @Override
    public void executeUnfilledOrdersTask(final OnTradeTaskFinished listener) {
        // BterExchange loads the open orders in loadTrades.
        exchange.loadTrades(new MarketCallback() {
            @Override
            public void onLoaded(Market market) {
                listener.onTradeTaskFinished(BterTradeMarket.this);
            }
        });
    }

    @Override
    public List<ITransaction> getTransactions() {
        // Built fresh on each call from the exchange's current transactions; getDate is taken from
        // getTime.
        List<ITransaction> items = new ArrayList<ITransaction>();
        for (final Transaction transaction : exchange.getTransactions()) {
            items.add(new ITransaction() {
                @Override
                public String getId() {
                    return transaction.getId();
                }

                @Override
                public Date getDate() {
                    return transaction.getTime();
                }

                @Override
                public TransactionType getType() {
                    return transaction.getType();
                }

                @Override
                public double getAmount(CurrencyType currencyType) {
                    // The older CurrencyType is turned into the Currency2 of the same name before
                    // asking the transaction, so CNY asks for Currency2 CNY.
                    return transaction.getAmount(Currency2.fromString(currencyType.name()));
                }
            });
        }
        return items;
    }

    @Override
    public void executeTransactionsTask(final OnTradeTaskFinished listener) {
        // BterExchange loads the executed trades in loadHistory.
        exchange.loadHistory(new MarketCallback() {
            @Override
            public void onLoaded(Market market) {
                listener.onTradeTaskFinished(BterTradeMarket.this);
            }
        });
    }

    @Override
    public Double getPriceChangeStep() {
        // The exchange's getLastPrice value is passed on unchanged as the step the screen moves a
        // price by.
        return exchange.getLastPrice();
    }

    @Override
    public IResult convertResult(Object result) {
        // The raw task result is parsed once here; the returned IResult just reads success and
        // message from that ActionResult.
        final ActionResult actionResult = exchange.parseResult(result);
        return new IResult() {
            @Override
            public boolean isSuccess() {
                return actionResult.isSuccess();
            }

            @Override
            public String getMessage() {
                return actionResult.getMessage();
            }
        };
    }

    @Override
    public void executeBuyLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount) {
        // Unlike the load tasks there is no listener here; the fragment, tag and request code are
        // passed through to the exchange unchanged.
        exchange.placeBuy(fragment, taskFragmentTag, requestCode, price, amount);
    }

    @Override
    public void executeSellLimitTask(Fragment fragment, String taskFragmentTag, int requestCode, double price, double amount) {
        exchange.placeSell(fragment, taskFragmentTag, requestCode, price, amount);
    }

    @Override
    public void executeCancelOrderTask(Fragment fragment, String taskFragmentTag, int requestCode, String orderId) {
        // BterExchange cancels an order in withdraw.
        exchange.withdraw(fragment, taskFragmentTag, requestCode, orderId);
    }
}
