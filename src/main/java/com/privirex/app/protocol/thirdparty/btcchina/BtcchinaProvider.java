/*
 * Connects the app to the btcchina market. Each load method starts an asynchronous request task.
 * Its listener replaces cached state only when the response is non-null and successful, then
 * always calls callback.onLoaded, so on failure callers keep the previous data. Getters return the
 * cached objects themselves. Order placing and cancelling run inside a non-cancelable
 * TaskFragment. bindAccount opens an OAuth authorization page in a WebView, drives progress
 * dialogs from its page loads, and exchanges the callback's code through TokenExchangeTask.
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

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.BaseMarket;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.MarketCallback;
import com.privirex.app.protocol.thirdparty.Order;
import com.privirex.app.protocol.thirdparty.OrderBook;
import com.privirex.app.protocol.thirdparty.OrderPlacer;
import com.privirex.app.protocol.thirdparty.PriceFormatter;
import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.WebviewBindAccountActivity;
import com.privirex.app.protocol.thirdparty.oidc.OAuthApi;
import com.privirex.app.protocol.thirdparty.oidc.TokenExchangeTask;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.CoinType3;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;
import com.privirex.app.util.UiThread;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BtcchinaProvider extends BaseMarket implements OrderPlacer {
    /**
     * The trade API every btcchina request posts to. Point it at another server, for example a
     * local stand-in, before the first request.
     */
    public static String apiUrl = "https://api.btcchina.com/api_trade_v1.php";

    /**
     * Null until loadAccount gets a successful reply.
     */
    private AccountInfo2 account;
    /**
     * Filled with CNY and BTC entries by loadOrders; empty until then.
     */
    private Map<Currency2, AssetBalance> currencyAssets = new HashMap<>();

    /**
     * Always the same holder; loadBalances replaces its lists, so the OrderBook returned by
     * getOrderBook reflects later loads.
     */
    private OrderBookHolder orderBookHolder = new OrderBookHolder();

    /**
     * Cleared and refilled by loadTrades. getOrders hands out this same list, so callers see later
     * reloads.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Same pattern as orders, filled by loadHistory.
     */
    private List<Transaction> trades = new ArrayList<>();
    /**
     * Shared by the WebView callbacks in bindAccount, which show and dismiss them across page
     * loads.
     */
    private ProgressDialog tokenProgressDialog, loginProgressDialog;

    public static BtcchinaProvider createDefault() {
        // Symbol "0" is the key that isBound, getCurrencyPair and clearCache pass to
        // AppPreferences through getSymbol, the key BtcchinaAuth reads, and the suffix of the bind
        // analytics event.
        return new BtcchinaProvider("0", CoinType3.BTC, R.string.btcchina, R.drawable.ic_btcc_logo, R.string.btcchina_desc, new DisplayFormatter());
    }

    public BtcchinaProvider(String symbol, CoinType3 icon, int nameResId, int iconResId, int descResId, PriceFormatter priceFormatter) {
        super(symbol, icon, nameResId, iconResId, descResId, priceFormatter);
    }

    @Override
    public Map<Currency2, AssetBalance> getBalances() {
        return currencyAssets;
    }

    @Override
    public void loadOrders(final MarketCallback callback) {
        // Fetches account info and turns its balances into AssetBalance entries; the order book
        // and the order list are loaded by other methods.
        AccountInfoRequest accountRequest = new AccountInfoRequest();
        accountRequest.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                BtcchinaAccount response = (BtcchinaAccount) result;

                if (response != null && response.isSuccess()) {
                    // The reply must include CNY and BTC; a missing one makes getBalance return
                    // null, and the next line throws.
                    CurrencyBalance cnyBalance = response.getBalance(Currency2.CNY);
                    CurrencyBalance btcBalance = response.getBalance(Currency2.BTC);
                    // AssetBalance gets the frozen amount and the total, with the "￥" prefix for
                    // CNY and none for BTC.
                    currencyAssets.put(Currency2.CNY, new AssetBalance(Currency2.CNY, cnyBalance.frozen, cnyBalance.total, "￥"));
                    currencyAssets.put(Currency2.BTC, new AssetBalance(Currency2.BTC, btcBalance.frozen, btcBalance.total, ""));
                }

                // Called on failure too, so onLoaded alone does not mean new data arrived.
                callback.onLoaded(BtcchinaProvider.this);
            }
        });
        accountRequest.execute(new Void[0]);
    }

    @Override
    public OrderBook getOrderBook() {
        return orderBookHolder;
    }

    @Override
    public void loadBalances(final MarketCallback callback) {
        // Fetches BTC market depth into orderBookHolder; balances are loaded by loadOrders.
        MarketDepthRequest marketReq = new MarketDepthRequest();
        marketReq.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                MarketDepthResponse response = (MarketDepthResponse) result;

                if (response != null && response.isSuccess()) {
                    orderBookHolder.loadOrderBook(response);
                }

                callback.onLoaded(BtcchinaProvider.this);
            }
        });
        marketReq.execute(new CoinType[]{CoinType.BTC});
    }

    @Override
    public ActionResult parseResult(Object result) {
        // Accepts only ApiResponse results; any other type throws ClassCastException.
        return (ApiResponse) result;
    }

    @Override
    public void placeBuy(Fragment fragment, String tag, int requestCode, double price, double quantity) {
        BuyOrderTask buyTask = new BuyOrderTask();
        // The task is attached to a non-cancelable TaskFragment, shown under the caller's tag and
        // requestCode, before it is executed.
        TaskFragment.newInstance().setTask(buyTask).show(fragment, tag, requestCode).setCancelable(false);
        // A limit order sends four parameters, which BuyOrderTask reads when the type is not
        // MARKET.
        buyTask.execute(new String[]{CoinType.BTC.name(), OrderType.LIMITED.name(), String.valueOf(price), String.valueOf(quantity)});
    }

    @Override
    public void placeBuy(Fragment fragment, String tag, int requestCode, double totalPrice) {
        BuyOrderTask buyTask = new BuyOrderTask();
        TaskFragment.newInstance().setTask(buyTask).show(fragment, tag, requestCode).setCancelable(false);
        // A market buy sends the total price as its only amount, three parameters in all.
        buyTask.execute(new String[]{CoinType.BTC.name(), OrderType.MARKET.name(), String.valueOf(totalPrice)});
    }

    @Override
    public void placeSell(Fragment fragment, String tag, int requestCode, double price, double quantity) {
        // SellOrderRequest gets the same layout as the buy: coin, type, price and quantity.
        SellOrderRequest sellTask = new SellOrderRequest();
        TaskFragment.newInstance().setTask(sellTask).show(fragment, tag, requestCode).setCancelable(false);
        sellTask.execute(new String[]{CoinType.BTC.name(), OrderType.LIMITED.name(), String.valueOf(price), String.valueOf(quantity)});
    }

    @Override
    public void placeSell(Fragment fragment, String tag, int requestCode, double quantity) {
        SellOrderRequest sellTask = new SellOrderRequest();
        TaskFragment.newInstance().setTask(sellTask).show(fragment, tag, requestCode).setCancelable(false);
        // A market sell passes the quantity, not a total price.
        sellTask.execute(new String[]{CoinType.BTC.name(), OrderType.MARKET.name(), String.valueOf(quantity)});
    }

    @Override
    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public void loadTrades(final MarketCallback callback) {
        // Loads open orders into orders, not trades; trades come from loadHistory.
        OrdersRequest ordersReq = new OrdersRequest();

        ordersReq.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                OrdersResponse response = (OrdersResponse) result;

                if (response != null && response.isSuccess()) {
                    orders.clear();
                    orders.addAll(response.getOrders());
                }

                callback.onLoaded(BtcchinaProvider.this);
            }
        });

        // getIcon() is BTC for createDefault, so the request names "BTC".
        ordersReq.execute(new String[]{getIcon().name()});
    }

    @Override
    public void withdraw(Fragment fragment, String tag, int requestCode, String orderId) {
        // Cancels orderId through CancelOrderTask; orders keeps the entry until the next
        // loadTrades.
        CancelOrderTask task = new CancelOrderTask();
        TaskFragment.newInstance().setTask(task).show(fragment, tag, requestCode).setCancelable(false);
        task.execute(new String[]{getIcon().name(), orderId});
    }

    @Override
    public Double getLastPrice() {
        // Fixed value, independent of any loaded data.
        return 1.0;
    }

    @Override
    public void bindAccount(Activity activity, Fragment fragment) {
        super.bindAccount(activity, fragment);

        // OAuth service used for the authorization URL and the code exchange
        final String callbackUrl = "http://www.baidu.com";
        final Uri callbackUri = Uri.parse(callbackUrl);
        // The same service object is later handed to TokenExchangeTask, so the code exchange uses
        // this callback and these credentials.
        final OAuthService service = new ServiceBuilder().provider(OAuthApi.class).apiKey("YOUR_CLIENT_ID")
                .apiSecret("YOUR_CLIENT_SECRET")
                .callback(callbackUrl).build();

        String authorizationUrl = service.getAuthorizationUrl(Token.empty());

        WebviewBindAccountActivity.start(activity, authorizationUrl, new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any page load error ends the flow: both dialogs are dismissed and the host
                // activity closes.
                UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_bind_fail_no_reason, Toast.LENGTH_SHORT);
                AppUtils.dismissDialog(loginProgressDialog);
                AppUtils.dismissDialog(tokenProgressDialog);
                AppUtils.finishHostActivity(view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Uri uri = Uri.parse(url);
                // For a path like "/x/login" the segments are ["x","login"], and the second one is
                // checked. With fewer than two segments it stays empty, and no branch matches.
                String pathSegment = "";

                List<String> pathes = uri.getPathSegments();
                if (pathes.size() >= 2) {
                    pathSegment = pathes.get(1);
                }

                if (pathSegment.toLowerCase().equals("login")) {
                    AppUtils.dismissDialog(loginProgressDialog);
                } else if (pathSegment.toLowerCase().equals("xologin")) {
                    // The login dialog is shown when an xologin page starts. It is dismissed when
                    // a login page starts, an authorize page finishes, the callback code arrives
                    // or a load error occurs.
                    loginProgressDialog = ProgressDialog.show(view.getContext(), "",
                            AppUtils.getAppString(R.string.msg_bind_fetching_id_token), true);
                }

                Set<String> queryNames = AppUtils.getQueryParameterNames(uri);
                // Needs both a code parameter and a matching scheme, host and port, so a code on
                // any other page is ignored.
                if (queryNames.contains("code") && isCallbackUri(uri, callbackUri)) {
                    // Stops the WebView from loading the callback address; only the code from its
                    // URL is needed.
                    view.stopLoading();

                    String code = uri.getQueryParameter("code");

                    AppUtils.dismissDialog(loginProgressDialog);
                    tokenProgressDialog = ProgressDialog.show(view.getContext(), "",
                            AppUtils.getAppString(R.string.msg_bind_fetching_id_token), true);
                    tokenProgressDialog.setCancelable(false);

                    TokenExchangeTask task = new TokenExchangeTask(service);
                    task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            AppUtils.dismissDialog(tokenProgressDialog);

                            // The result is cast to Boolean, so the task must deliver a non-null
                            // Boolean; on false only the activity is closed.
                            if ((Boolean) result) {
                                UiThread.showToast(view.getContext(), R.string.msg_first_refresh_slow, Toast.LENGTH_LONG);
                                AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.tradeBindSuccessPrefix + "0");
                                AppUtils.requireLockSetup(view.getContext());
                            }

                            // Runs on success and failure alike, closing the host activity.
                            AppUtils.finishHostActivity(view);
                        }
                    });
                    task.execute(new String[]{code});
                } else if (queryNames.contains("error")) {
                    String error = uri.getQueryParameter("error");
                    String desc = uri.getQueryParameter("error_description");

                    // access_denied ends the flow. A "failure" error with a blank description is
                    // left alone, and the page keeps loading. Any other error stops loading and
                    // shows the error and description, leaving the activity open.
                    if (error.equals("access_denied")) {
                        UiThread.showToast(PrivirexApplication.getAppContext(), R.string.msg_bind_fail_access_denied, Toast.LENGTH_LONG);
                        AppUtils.finishHostActivity(view);
                    } else if (error.equals("failure") && AppUtils.isBlank(desc)) {
                        // ignore
                    } else {
                        view.stopLoading();
                        UiThread.showToast(PrivirexApplication.getAppContext(), String.format(AppUtils.getAppString(R.string.msg_bind_error_code), error, desc),
                                Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Uri uri = Uri.parse(url);
                String pathSegment = "";

                List<String> pathes = uri.getPathSegments();
                if (pathes.size() >= 2) {
                    pathSegment = pathes.get(1);
                }

                // Dismisses the login dialog once an authorize page has finished loading.
                if (pathSegment.toLowerCase().equals("authorize")) {
                    AppUtils.dismissDialog(loginProgressDialog);
                }

                Set<String> queryNames = AppUtils.getQueryParameterNames(uri);
                // On a page whose URL carries client_id, the script ticks the scope_ptk_access and
                // scope_ptk_secret boxes, only when both exist. These names match the ptk_access
                // and ptk_secret keys that BtcchinaAuth reads.
                if (queryNames.contains("client_id")) {
                    view.loadUrl("javascript:var access = document.getElementById(\"scope_ptk_access\");" +
                            "var secret = document.getElementById(\"scope_ptk_secret\");" +
                            "var submit = document.getElementsByName(\"authorize\")[0];" +
                            "if (access && secret){" +
                            "  access.checked = true;" +
                            "  secret.checked = true;" +
                            "};");
                }
            }
        });
    }

    /**
     * Scheme and host are compared ignoring case, and the port exactly; path and query are
     * ignored. The callback has no explicit port, so getPort is -1, and a redirect to the same
     * host with an explicit :80 does not match. A URL without a scheme gives false.
     */
    private static boolean isCallbackUri(Uri uri, Uri callbackUri) {
        return callbackUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && callbackUri.getHost().equalsIgnoreCase(uri.getHost())
                && callbackUri.getPort() == uri.getPort();
    }

    @Override
    public void clearCache() {
        // Removes the stored binding for this symbol and the cookies of the OIDC site used by
        // bindAccount.
        AppPreferences.getInstance().removeTradeMarketBinding(getSymbol());
        AppUtils.clearCookies("https://oidc.btcchina.com");
    }

    @Override
    public List<Transaction> getTransactions() {
        return trades;
    }

    @Override
    public void loadHistory(final MarketCallback callback) {
        // Fetches the coin's transaction history into trades.
        TransactionsRequest ordersReq = new TransactionsRequest();

        ordersReq.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                TransactionsResponse response = (TransactionsResponse) result;

                if (response != null && response.isSuccess()) {
                    trades.clear();
                    trades.addAll(response.getTransactions());
                }

                callback.onLoaded(BtcchinaProvider.this);
            }
        });

        ordersReq.execute(new String[]{getIcon().name()});
    }

    @Override
    public AccountInfo2 getAccountInfo() {
        return account;
    }

    @Override
    public void loadAccount(final MarketCallback callback) {
        // Fetches account info and keeps the whole parsed reply as account.
        AccountInfoRequest query = new AccountInfoRequest();

        query.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                BtcchinaAccount response = (BtcchinaAccount) result;

                if (response != null && response.isSuccess()) {
                    account = response;
                }

                callback.onLoaded(BtcchinaProvider.this);
            }
        });

        query.execute(new Void[0]);
    }

    @Override
    public boolean isBound() {
        // The bound state comes only from preferences under this symbol, not from any loaded data.
        return AppPreferences.getInstance().hasTradeMarketBinding(getSymbol());
    }

    @Override
    public String getCurrencyPair() {
        // Returns the account value stored for this symbol in preferences.
        return AppPreferences.getInstance().getTradeMarketAccount(getSymbol());
    }

    /**
     * Both lists stay null until loadOrderBook first runs, so getAsks and getBids return null
     * before a successful depth load.
     */
    class OrderBookHolder implements OrderBook {
        List<PriceLevel> bids;
        List<PriceLevel> asks;

        public void loadOrderBook(MarketDepthResponse response) {
            // getBids is passed false and getAsks true, as MarketDepthResponse defines; both lists
            // are replaced together.
            bids = response.getBids(false).getLevels();
            asks = response.getAsks(true).getLevels();
        }

        @Override
        public List<PriceLevel> getAsks() {
            return asks;
        }

        @Override
        public List<PriceLevel> getBids() {
            return bids;
        }
    }
}
