package com.privirex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Holds the two HTTP clients of the app: the HttpClient one that the request tasks run on and the
 * OkHttp one behind Retrofit. Both keep their cookies in one store, so the session that a login
 * made on either client is sent by the other too.
 */
public class HttpManager {

    /**
     * Raised when the server answers that the session has expired; PrivirexClient reports it as a
     * relogin failure.
     */
    public static class ApiException extends IOException {
        public ApiException(String message) {
            super(message);
        }
    }

    private static HttpManager sInstance;

    private final DefaultHttpClient mHttpClient;
    private final OkHttpClient mClient;

    public static synchronized HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    private HttpManager() {
        // A thread-safe connection manager, since tasks on several threads share the client.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);

        mClient = new OkHttpClient.Builder()
                .cookieJar(new SharedCookieJar(mHttpClient.getCookieStore()))
                .addInterceptor(new SessionInterceptor())
                .build();
    }

    public DefaultHttpClient getHttpClient() {
        return mHttpClient;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same rule as SimpleReloginHttpTask: a JSON body whose "session" is "fail" (any case) or
     * "1" means the session has expired.
     */
    private static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            String type = response.header("Content-Type", "");
            if (type.contains("json") || type.startsWith("text/")) {
                String content = response.peekBody(Long.MAX_VALUE).string().trim();
                if (content.startsWith("{")) {
                    try {
                        String session = new JSONObject(content).optString("session", "");
                        if (session.trim().equalsIgnoreCase("fail") || session.equals("1")) {
                            response.body().close();
                            throw new ApiException("session fail");
                        }
                    } catch (org.json.JSONException e) {
                        // Not a JSON object: left to the converter.
                    }
                }
            }
            return response;
        }
    }

    /**
     * Lets OkHttp read and write the cookie store of the HttpClient.
     */
    private static class SharedCookieJar implements CookieJar {
        private final CookieStore mStore;

        SharedCookieJar(CookieStore store) {
            mStore = store;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                BasicClientCookie stored = new BasicClientCookie(cookie.name(), cookie.value());
                stored.setDomain(cookie.domain());
                stored.setPath(cookie.path());
                stored.setSecure(cookie.secure());
                if (cookie.persistent()) {
                    stored.setExpiryDate(new Date(cookie.expiresAt()));
                }
                mStore.addCookie(stored);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<Cookie>();
            mStore.clearExpired(new Date());
            for (org.apache.http.cookie.Cookie stored : mStore.getCookies()) {
                if (stored.getDomain() == null) {
                    continue;
                }
                Cookie.Builder builder = new Cookie.Builder()
                        .name(stored.getName())
                        .value(stored.getValue())
                        .domain(stored.getDomain().startsWith(".") ? stored.getDomain().substring(1) : stored.getDomain())
                        .path(stored.getPath() == null ? "/" : stored.getPath());
                if (stored.getExpiryDate() != null) {
                    builder.expiresAt(stored.getExpiryDate().getTime());
                }
                if (stored.isSecure()) {
                    builder.secure();
                }
                Cookie cookie = builder.build();
                if (cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }
}
