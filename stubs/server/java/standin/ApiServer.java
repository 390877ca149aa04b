// Stands in for the app's own API server (the real one cannot be had): a plain HTTP server on
// 127.0.0.1 that answers the paths the app calls, from state held in memory and seed.json.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in API server. Routes go by method and path (relative to the root, as the app's main
 * host ends with "/" and its Retrofit paths start with "/"); a {name} segment matches any one
 * segment. Unknown paths answer 404. Every request is recorded, so a test can read what the app
 * sent; the methods below the routing set state and read what was received.
 */
public final class ApiServer {
    /**
     * The seed file, unless the system property "standin.seed" names another.
     */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    interface Handler {
        Reply handle(Received request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean bkSigned;
        final Handler handler;

        Route(String method, String pattern, boolean bkSigned, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.bkSigned = bkSigned;
            this.handler = handler;
        }

        boolean matches(Received request) {
            if (!method.equals(request.method)) {
                return false;
            }
            String[] parts = request.path.split("/", -1);
            if (parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                boolean variable = segments[i].startsWith("{") && segments[i].endsWith("}");
                if (variable ? parts[i].isEmpty() : !segments[i].equals(parts[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    request.putParam(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                }
            }
            return true;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<Route>();
    private final List<Received> received = new ArrayList<Received>();
    private final StartArea start;
    /**
     * Accounts and sign-in sessions; the other areas find a request's user through it.
     */
    public final AccountArea accounts;
    /**
     * Bills, deposit addresses and transfers of the wallet.
     */
    public final WalletArea wallet;
    /**
     * Price alerts.
     */
    public final AlertArea alerts;
    /**
     * The third-party exchanges (their own prefixes on this port) and the markets' configs.
     */
    public final ThirdPartyArea thirdParty;
    /**
     * Markets: configs, tickers, custom lists, depth and candlesticks, exchange rates.
     */
    public final MarketArea markets;
    /**
     * News, comments, votes, tips, the inbox, share-to-earn campaigns and invites.
     */
    public final NewsArea news;
    /**
     * Mining pools and their text ad, upgrade information, the customer-service page.
     */
    public final MoreArea more;
    /**
     * Identity verification (KYC): one application per user, and the level it reached.
     */
    public final KycArea kyc;
    /**
     * The person-to-person exchange: traders, orders, messages, chats.
     */
    public final ExchangeArea exchange;
    /**
     * The exchange's requirements and settings: payment methods, amount limits, trader strategies.
     */
    public final ExchangeSettingsArea exchangeSettings;
    private final Map<String, Integer> failures = new HashMap<String, Integer>();

    private ApiServer(HttpServer http, ExecutorService executor, JsonObject seed) {
        this.http = http;
        this.executor = executor;
        this.start = new StartArea(this, seed);
        start.register();
        this.accounts = new AccountArea(this, seed);
        accounts.register();
        this.wallet = new WalletArea(this, seed);
        wallet.register();
        this.alerts = new AlertArea(this, seed);
        alerts.register();
        this.thirdParty = new ThirdPartyArea(this, http, seed);
        thirdParty.register();
        this.markets = new MarketArea(this, seed);
        markets.register();
        this.news = new NewsArea(this, seed);
        news.register();
        this.more = new MoreArea(this, seed);
        more.register();
        this.kyc = new KycArea(this, seed);
        kyc.register();
        this.exchange = new ExchangeArea(this, seed);
        exchange.register();
        this.exchangeSettings = new ExchangeSettingsArea(this, seed);
        exchangeSettings.register();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port. The seed is read from
     * DEFAULT_SEED (relative to the working directory) or the file the property "standin.seed"
     * names.
     */
    public static ApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("standin.seed", DEFAULT_SEED)));
    }

    public static ApiServer start(int port, File seedFile) throws IOException {
        if (!seedFile.isFile()) {
            throw new IOException("seed file not found: " + seedFile.getAbsolutePath()
                    + " (run from the project root or set -Dstandin.seed=<path>)");
        }
        JsonObject seed;
        Reader reader = new InputStreamReader(Files.newInputStream(seedFile.toPath()), UTF_8);
        try {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-api");
                t.setDaemon(true);
                return t;
            }
        });
        final ApiServer server = new ApiServer(http, executor, seed);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        http.setExecutor(executor);
        startAsDaemon(http);
        return server;
    }

    /**
     * HttpServer's dispatcher thread takes the daemon flag of the thread that starts it; started
     * from a daemon thread, a server a test forgot to stop does not keep the JVM alive.
     */
    private static void startAsDaemon(final HttpServer http) throws IOException {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        }, "standin-api-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT/", with the trailing slash the app's main host has.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- routing

    /**
     * A route of the app's HttpClient tasks: their POSTs carry BK-SIGN, which is checked.
     */
    void routeSigned(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /**
     * A route whose requests carry no BK-SIGN (GETs, and the Retrofit calls).
     */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            Received request = new Received(exchange.getRequestMethod().toUpperCase(), path,
                    uri.getRawQuery(), headers, readAll(exchange.getRequestBody()));
            synchronized (received) {
                received.add(request);
            }
            reply = dispatch(request);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }

        byte[] bytes = reply.raw != null ? reply.raw : reply.body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private Reply dispatch(Received request) throws Exception {
        synchronized (failures) {
            Integer status = failures.remove(request.path);
            if (status != null) {
                return Reply.error(status, "failure asked for by a test");
            }
        }
        for (Route route : routes) {
            if (route.matches(request)) {
                if (route.bkSigned && "POST".equals(request.method)) {
                    String problem = AppSign.checkBkSign(request);
                    if (problem != null) {
                        return Reply.error(403, problem);
                    }
                }
                try {
                    return route.handler.handle(request);
                } catch (Received.BadRequest e) {
                    return Reply.error(400, e.getMessage());
                }
            }
        }
        return Reply.error(404, "not found: " + request.method + " /" + request.path);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- for tests: what was received

    /**
     * Every request received so far, in order.
     */
    public List<Received> received() {
        synchronized (received) {
            return Collections.unmodifiableList(new ArrayList<Received>(received));
        }
    }

    /**
     * The requests received on one method and path, e.g. ("POST", "account/m_system_message").
     */
    public List<Received> received(String method, String path) {
        List<Received> list = new ArrayList<Received>();
        for (Received request : received()) {
            if (request.method.equals(method) && request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    // ---- for tests: app start

    /**
     * Adds a server notice of level "critical", "important" or "info" and returns its id. A
     * critical notice replaces the one before; link type and id are the notice's deep link.
     */
    public int addNotice(String level, String text) {
        return start.addNotice(level, text, "", "");
    }

    public int addNotice(String level, String text, String linkType, String linkId) {
        return start.addNotice(level, text, linkType, linkId);
    }

    /**
     * The next request to path (no leading '/') answers with this HTTP status instead.
     */
    public void failNext(String path, int status) {
        synchronized (failures) {
            failures.put(path, status);
        }
    }

    /**
     * The push devices registered so far, by push device id: the data of each registration.
     */
    public Map<String, JsonObject> pushDevices() {
        return start.pushDevices();
    }

    /**
     * Lifts the critical notice, so starts after it go on as usual.
     */
    public void clearCritical() {
        start.clearCritical();
    }

    /**
     * The host that m_system_message names in data.domain.main; by default this server's base URL.
     */
    public void setMainDomain(String url) {
        start.setMainDomain(url);
    }

    /**
     * Sets one word of the wordbook; its category's version and the global version go up by one.
     */
    public void putWord(String category, String item, String attribute, String text) {
        start.putWord(category, item, attribute, text);
    }

    public String wordbookVersion() {
        return start.wordbookVersion();
    }

    /**
     * Sets the OTC currency list ({"ver":ver,"list":[codes]}).
     */
    public void setOtcCurrencies(String ver, String... codes) {
        start.setOtcCurrencies(ver, codes);
    }

    /**
     * The push platform ids the app is told not to use.
     */
    public void setDisabledPushPlatforms(Integer... ids) {
        start.setDisabledPushPlatforms(ids);
    }

    /**
     * The crash reports received (the form fields of each).
     */
    public List<Map<String, String>> crashReports() {
        return start.crashReports();
    }

    /**
     * The top market of each coin group (btc, ltc, altcoin) as the app last uploaded it.
     */
    public Map<String, String> topMarkets() {
        return start.topMarkets();
    }

    /**
     * Queues a share-pay notification; m_share_pay_notification hands each one out once.
     */
    public void addSharePayNotification(String sharePayId, String title, double volume) {
        start.addSharePayNotification(sharePayId, title, volume);
    }
}
