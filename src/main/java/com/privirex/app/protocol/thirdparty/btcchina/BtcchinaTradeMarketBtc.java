/*
 * Adapts one exchange's BTC/CNY market to the app's BaseTradeMarket contract. Each refresh method
 * starts an HTTP task and, when it ends, copies a successful result into a cached field (balance
 * map, order book, unfilled orders, transactions, account info) that the matching getter returns.
 * The listener is then told in every case, so callers can stop waiting even after a failed fetch.
 * Order placing and cancelling instead run inside a non-cancelable TaskFragment shown against the
 * caller's fragment with its tag and request code. Account binding drives an authorization page in
 * WebviewBindAccountActivity, watches its page loads for a returned code or error, and shares two
 * progress dialogs between those callbacks.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.BaseTradeMarket;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.protocol.thirdparty.IFormatter;
import com.privirex.app.protocol.thirdparty.IMarketPriceOrder;
import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.PriceAmount;
import com.privirex.app.protocol.thirdparty.WebviewBindAccountActivity;
import com.privirex.app.protocol.thirdparty.oidc.OidcConfig;
import com.privirex.app.protocol.thirdparty.btcchina.oidc.RequestIdTokenTask;
import com.privirex.app.util.Coin;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;
import com.privirex.app.util.OidcUtils;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.UiThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BtcchinaTradeMarketBtc extends BaseTradeMarket implements IMarketPriceOrder {
    /**
     * Page-load dialog of the bind flow: opened when an xologin page starts and force-closed on a
     * login page, when the authorize page finishes, when a code arrives, or on a load error.
     */
    private ProgressDialog mProgress;
    /**
     * Non-cancelable dialog shown while the authorization code is exchanged for an ID token;
     * closed when that task finishes or on a load error.
     */
    private ProgressDialog mIdTokenProgress;

    /**
     * Last successful account-info result; null until executeAccountInfoTask first succeeds, and
     * an unsuccessful refresh keeps the previous value.
     */
    private IAccountInfo mAccountInfo;

    /**
     * Market id "0" is also the suffix of the analytics event sent after a successful bind, so
     * both must agree.
     */
    public static BtcchinaTradeMarketBtc newInstance() {
        return new BtcchinaTradeMarketBtc(
            "0",
            com.privirex.app.util.Coin.BTC,
            R.string.btcchina,
            R.drawable.ic_btcc_logo,
            R.string.btcchina_desc,
            new Formatter()
        );
    }

    public BtcchinaTradeMarketBtc(
        String marketId,
        Coin coin,
        int marketName,
        int marketLogo,
        int marketDesc,
        IFormatter formatter
    )
    {
        super(marketId, coin, marketName, marketLogo, marketDesc, formatter);
    }

    /**
     * Filled only by executeBalanceTask, so it stays empty until the first successful refresh;
     * later refreshes replace the CNY and BTC entries and never remove any. getBalance returns
     * this same map, not a copy.
     */
    private Map<CurrencyType, BalanceItem> mBalance = new HashMap<CurrencyType, BalanceItem>();

    @Override
    public Map<CurrencyType, BalanceItem> getBalance() {
        return mBalance;
    }

    @Override
    public void executeBalanceTask(final OnTradeTaskFinished listener) {
        GetAccountInfoTask task = new GetAccountInfoTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<AccountInfo>() {
            @Override
            public void onTaskFinished(AccountInfo accountInfo) {
                if (accountInfo != null && accountInfo.isSuccess()) {
                    // Assumes a successful result holds both CNY and BTC balances, since both are
                    // dereferenced below without a null check.
                    Balance cny = accountInfo.getBalance(CurrencyType.CNY);
                    Balance btc = accountInfo.getBalance(CurrencyType.BTC);

                    mBalance.put(CurrencyType.CNY, new BalanceItem(CurrencyType.CNY, cny.frozen, cny.total, "￥"));
                    mBalance.put(CurrencyType.BTC, new BalanceItem(CurrencyType.BTC, btc.frozen, btc.total, ""));
                }

                // Runs whether or not the fetch succeeded; on failure the old balances stay in the
                // map.
                listener.onTradeTaskFinished(BtcchinaTradeMarketBtc.this);
            }
        });
        task.execute();
    }

    /**
     * Holds the two sides of the latest depth snapshot; both lists stay null until the first
     * successful executeOrderBookTask.
     */
    class OrderBook implements IOrderBook {
        List<PriceAmount> mBuyList;
        List<PriceAmount> mSellList;

        /**
         * The sides are fetched with opposite boolean arguments (false for buys, true for sells),
         * and the lists returned by getItems are kept by reference rather than copied.
         */
        public void setValue(MarketDepth marketDepth) {
            mBuyList = marketDepth.getBuyList(false).getItems();
            mSellList = marketDepth.getSellList(true).getItems();
        }
        @Override
        public List<PriceAmount> getBuyList() {
            return mBuyList;
        }

        @Override
        public List<PriceAmount> getSellList() {
            return mSellList;
        }
    }

    /**
     * One OrderBook reused across refreshes; getOrderBook hands out this same object, so anyone
     * holding it sees new values after setValue.
     */
    private OrderBook mOrder = new OrderBook();

    @Override
    public IOrderBook getOrderBook() {
        return mOrder;
    }

    @Override
    public void executeOrderBookTask(final OnTradeTaskFinished listener) {
        GetMarketDepth2Task taskDepth = new GetMarketDepth2Task();
        taskDepth.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<MarketDepth>() {
            @Override
            public void onTaskFinished(MarketDepth marketDepth) {
                if (marketDepth != null && marketDepth.isSuccess()) {
                    mOrder.setValue(marketDepth);
                }

                listener.onTradeTaskFinished(BtcchinaTradeMarketBtc.this);
            }
        });
        taskDepth.execute(CoinType.BTC);
    }

    @Override
    public IResult convertResult(Object result) {
        // Casts the raw task output to this package's Result; any other type throws
        // ClassCastException.
        return (Result) result;
    }

    /**
     * BuyOrder2Task reads its string parameters by position: coin, order type, price, amount. For
     * example String.valueOf(2500.0) sends "2500.0", which the task passes through Misc.trimZero.
     */
    @Override
    public void executeBuyLimitTask(Fragment targetFragment, String taskFragmentTag, int requestCode, double price, double amount) {
        BuyOrder2Task task = new BuyOrder2Task();

        // The TaskFragment is built and shown before execute, and setCancelable(false) keeps the
        // user from dismissing it while the order is in flight.
        TaskFragment.newInstance()
            .setTask(task)
            .show(targetFragment, taskFragmentTag, requestCode)
            .setCancelable(false);

        task.execute(
            CoinType.BTC.name(),
            OrderType.LIMITED.name(),
            String.valueOf(price),
            String.valueOf(amount)
        );
    }

    /**
     * Market orders send only three parameters, putting the amount in the third slot where a limit
     * order puts the price; BuyOrder2Task branches on the order type to read it.
     */
    @Override
    public void executeBuyMarketTask(Fragment targetFragment, String taskFragmentTag, int requestCode, double amount) {
        BuyOrder2Task task = new BuyOrder2Task();

        TaskFragment.newInstance()
            .setTask(task)
            .show(targetFragment, taskFragmentTag, requestCode)
            .setCancelable(false);

        task.execute(
            CoinType.BTC.name(),
            OrderType.MARKET.name(),
            String.valueOf(amount)
        );
    }

    /**
     * Same parameter layout as the buy limit order, run through SellOrder2Task instead.
     */
    @Override
    public void executeSellLimitTask(Fragment targetFragment, String taskFragmentTag, int requestCode, double price, double amount) {
        SellOrder2Task task = new SellOrder2Task();

        TaskFragment.newInstance()
            .setTask(task)
            .show(targetFragment, taskFragmentTag, requestCode)
            .setCancelable(false);

        task.execute(
            CoinType.BTC.name(),
            OrderType.LIMITED.name(),
            String.valueOf(price),
            String.valueOf(amount)
        );
    }

    @Override
    public void executeSellMarketTask(Fragment targetFragment, String taskFragmentTag, int requestCode, double amount) {
        SellOrder2Task task = new SellOrder2Task();

        TaskFragment.newInstance()
            .setTask(task)
            .show(targetFragment, taskFragmentTag, requestCode)
            .setCancelable(false);

        task.execute(
            CoinType.BTC.name(),
            OrderType.MARKET.name(),
            String.valueOf(amount)
        );
    }

    /**
     * Replaced in place by executeUnfilledOrdersTask; empty until the first successful fetch.
     */
    private List<IOrder> mUnfilledOrders = new ArrayList<IOrder>();

    @Override
    public List<IOrder> getUnFilledOrders() {
        return mUnfilledOrders;
    }

    @Override
    public void executeUnfilledOrdersTask(final OnTradeTaskFinished listener) {
        GetOrdersTask taskOrders = new GetOrdersTask();
        taskOrders.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Orders>() {
            @Override
            public void onTaskFinished(Orders orders) {
                if (orders != null && orders.isSuccess()) {
                    // Clearing and refilling keeps the same list instance that getUnFilledOrders
                    // has handed out, so holders see the refresh.
                    mUnfilledOrders.clear();
                    mUnfilledOrders.addAll(orders.getItems());
                }

                listener.onTradeTaskFinished(BtcchinaTradeMarketBtc.this);
            }
        });
        // Uses getCoin(), which newInstance sets to BTC, while the order tasks pass a fixed
        // CoinType.BTC.
        taskOrders.execute(getCoin().name());
    }

    @Override
    public void executeCancelOrderTask(Fragment targetFragment, String taskFragmentTag, int requestCode, String orderId) {
        CancelOrderTask task = new CancelOrderTask();

        TaskFragment.newInstance()
            .setTask(task)
            .show(targetFragment, taskFragmentTag, requestCode)
            .setCancelable(false);

        // CancelOrderTask takes the coin name first and the order id second.
        task.execute(
            getCoin().name(),
            orderId
        );
    }

    @Override
    public Double getPriceChangeStep() {
        // Price inputs step by 1.0 per change.
        return 1.0;
    }

    @Override
    public void bindAccount(Activity context, Fragment fragment) {
        // The base class runs first, before the authorization page is opened.
        super.bindAccount(context, fragment);
        // Builds the authorization page URL from the OidcConfig endpoints, redirect and scopes
        // plus this app's client credentials.
        String url = OidcUtils.newAuthorizationUrl(
            OidcConfig.authorizeUrl,
            OidcConfig.tokenUrl,
            OidcConfig.redirectUrl,
            "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET",
            OidcConfig.scopes
        );

        // This client drives the whole bind flow: page starts and finishes manage the dialogs,
        // catch the returned code or error, and pre-tick the permission boxes.
        WebviewBindAccountActivity.start(context, url, new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error ends binding: both dialogs are force-closed because either may be
                // open at this point, then the hosting activity closes.
                UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_bind_fail_no_reason, Toast.LENGTH_SHORT);
                Misc.forceCloseDialog(mProgress);
                Misc.forceCloseDialog(mIdTokenProgress);
                Misc.closeOwnerActivityByView(view);
            }

            @Override
            public void onPageStarted(final WebView view, String urlString, Bitmap favicon) {
                super.onPageStarted(view, urlString, favicon);

                Uri url = Uri.parse(urlString);
                List<String> pathSegments = url.getPathSegments();

                // Second path segment, or "" when the path is shorter; for example /oauth/login
                // gives "login" and /login gives "".
                String secondPath =
                    pathSegments.size() >= 2
                        ? pathSegments.get(1)
                        : "";

                if (secondPath.toLowerCase().equals("login")) {
                    Misc.forceCloseDialog(mProgress);
                }
                else if (secondPath.toLowerCase().equals("xologin")) {
                    mProgress = ProgressDialog.show(
                        view.getContext(),
                        "",
                        Misc.getStringAnyWhere(R.string.msg_bind_fetching_id_token),
                        true
                    );
                }

                // The code and error branches run only when the redirect actually carries those
                // query parameters.
                Set<String> params = Misc.getQueryParameterNames(url);

                if (params.contains("code")) {
                    // we got auth_grant
                    view.stopLoading();

                    // The code is read after loading stops and handed to RequestIdTokenTask, which
                    // performs the exchange.
                    String authToken = url.getQueryParameter("code");

                    // request id token
                    Misc.forceCloseDialog(mProgress);

                    // The page-load dialog is swapped for a non-cancelable token dialog, so the
                    // user cannot leave while the exchange runs.
                    mIdTokenProgress = ProgressDialog.show(
                        view.getContext(),
                        "",
                        Misc.getStringAnyWhere(R.string.msg_bind_fetching_id_token),
                        true
                    );
                    mIdTokenProgress.setCancelable(false);
                    RequestIdTokenTask task = new RequestIdTokenTask();
                    task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Boolean>() {
                        @Override
                        public void onTaskFinished(Boolean success) {
                            // The token dialog closes on both outcomes. On success the user is
                            // warned the first refresh is slow, a bind event tagged "0" is sent
                            // and lock-screen setup is checked; the activity closes either way, so
                            // a failed exchange shows no message here.
                            Misc.forceCloseDialog(mIdTokenProgress);

                            if (success) {
                                UiThread.showToast(view.getContext(), R.string.msg_first_refresh_slow, Toast.LENGTH_LONG);

                                GoogleAnalystics.sendEvent(
                                    GoogleAnalystics.CATEGORY_UI,
                                    GoogleAnalystics.ACTION_SELECT,
                                    GoogleAnalystics.TRADE_BIND_SUCCESS_PREFIX + "0"
                                );

                                Misc.checkLockScreenSetup(view.getContext());
                            }

                            Misc.closeOwnerActivityByView(view);
                        }
                    });
                    task.execute(authToken);
                }
                else if (params.contains("error")) {
                    // OAuth error response

                    String error = url.getQueryParameter("error");
                    // error_description may be absent; it is tested only in the failure branch and
                    // otherwise formatted as it is.
                    String errorDescription = url.getQueryParameter("error_description");

                    //  The resource owner or authorization server denied the request
                    if (error.equals("access_denied")) {
                        // A denial shows a message and closes the activity without stopping the
                        // page load.
                        UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_bind_fail_access_denied, Toast.LENGTH_LONG);
                        Misc.closeOwnerActivityByView(view);
                    }
                    else if (error.equals("failure") && Misc.isEmptyOrNull(errorDescription)) {
                        // ignored
                    }
                    else {
                        // any other error: show its code and description
                        view.stopLoading();
                        // Any other error stops the page and shows code and description, but the
                        // activity stays open.
                        UiThread.showToast(
                            PrivirexApplication.getAppContext(),
                            String.format(Misc.getStringAnyWhere(R.string.msg_bind_error_code), error, errorDescription),
                            Toast.LENGTH_LONG
                        );
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String urlString) {
                super.onPageFinished(view, urlString);

                Uri url = Uri.parse(urlString);
                List<String> pathSegments = url.getPathSegments();

                String secondPath =
                    pathSegments.size() >= 2
                        ? pathSegments.get(1)
                        : "";

                // The page-load dialog closes once the authorize page has finished loading.
                if (secondPath.toLowerCase().equals("authorize")) {
                    Misc.forceCloseDialog(mProgress);
                }

                Set<String> params = Misc.getQueryParameterNames(url);
                // On any page whose URL has a client_id parameter, the injected script ticks both
                // permission checkboxes when both exist; if either is missing, nothing is changed.
                if (params.contains("client_id")) {
                    view.loadUrl(
                        "javascript:" +
                            "var access = document.getElementById(\"scope_ptk_access\");" +
                            "var secret = document.getElementById(\"scope_ptk_secret\");" +
                            "var submit = document.getElementsByName(\"authorize\")[0];" +
                            "if (access && secret){" +
                            "  access.checked = true;" +
                            "  secret.checked = true;" +
                            "};"
                    );
                }
            }
        });
    }

    @Override
    public void unbindAccount() {
        // Clears the stored binding for this market id and the authorization host's cookies, so a
        // later bind starts from a fresh login.
        Config.getInstance().clearTradeMarketBoundAccount(getId());
        Misc.clearCookieByUrl("https://oidc.btcchina.com");
    }

    /**
     * Replaced in place by executeTransactionsTask with clear and addAll, so getTransactions
     * always returns this same list.
     */
    private List<ITransaction> mTransactions = new ArrayList<ITransaction>();
    @Override
    public List<ITransaction> getTransactions() {
        return mTransactions;
    }

    @Override
    public void executeTransactionsTask(final OnTradeTaskFinished listener) {
        GetTransactionsTask task = new GetTransactionsTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<Transactions>() {
            @Override
            public void onTaskFinished(Transactions transactions) {
                if (transactions != null && transactions.isSuccess()) {
                    mTransactions.clear();
                    mTransactions.addAll(transactions.getItems());
                }

                listener.onTradeTaskFinished(BtcchinaTradeMarketBtc.this);
            }
        });
        task.execute(getCoin().name());
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void executeAccountInfoTask(final OnTradeTaskFinished listener) {
        GetAccountInfoTask task = new GetAccountInfoTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener<AccountInfo>() {
            @Override
            public void onTaskFinished(AccountInfo accountInfo) {
                if (accountInfo != null && accountInfo.isSuccess()) {
                    mAccountInfo = accountInfo;
                }

                listener.onTradeTaskFinished(BtcchinaTradeMarketBtc.this);
            }
        });
        task.execute();
    }

    @Override
    public boolean isBoundAccount() {
        // Binding state lives in Config under this market's id, not in this object, so it survives
        // new instances.
        return Config.getInstance().isTradeMarketBound(getId());
    }

    @Override
    public String getBoundAccountName() {
        return Config.getInstance().getTradeMarketBoundAccountName(getId());
    }
}
