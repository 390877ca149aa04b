// Stands in for the app's own API server (the real one cannot be had): one HTTP request as the
// stand-in received it, kept so that tests can read what the app sent.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Method, path (without the leading "/"), query, headers and body of one request. The body text is
 * decoded with the charset that the Content-Type names, else ISO-8859-1, which is what the app's
 * HttpClient (EntityUtils) assumes when it signs the body.
 */
public final class Received {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> headers;
    public final String body;

    private final Map<String, String> pathParams = new LinkedHashMap<String, String>();

    Received(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(decodeForm(rawQuery));
        Map<String, String> h = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(headers);
        this.headers = Collections.unmodifiableMap(h);
        this.body = new String(body, bodyCharset(h.get("Content-Type")));
    }

    public String header(String name) {
        return headers.get(name);
    }

    /**
     * A {name} segment of the route that matched, e.g. the user id of "v1/account/m_avatar/{userId}".
     */
    public String param(String name) {
        return pathParams.get(name);
    }

    void putParam(String name, String value) {
        pathParams.put(name, value);
    }

    /**
     * The body as an url-encoded form (UTF-8, as the app's UrlEncodedFormEntity writes it).
     */
    public Map<String, String> form() {
        return decodeForm(body);
    }

    /**
     * The body as a JSON object; an empty body is an empty object.
     */
    public JsonObject json() throws BadRequest {
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = new JsonParser().parse(body);
            if (!element.isJsonObject()) {
                throw new BadRequest("body is not a JSON object");
            }
            return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("body is not JSON: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return method + " /" + path + (body.isEmpty() ? "" : " " + body);
    }

    private static Charset bodyCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring("charset=".length()).replace("\"", "").trim());
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("ISO-8859-1");
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(name), urlDecode(value));
        }
        return map;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * A request the stand-in cannot read; answered with HTTP 400.
     */
    public static class BadRequest extends Exception {
        public BadRequest(String message) {
            super(message);
        }
    }
}
