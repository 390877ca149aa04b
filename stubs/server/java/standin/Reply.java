// Stands in for the app's own API server (the real one cannot be had): the reply shapes that the
// app parses.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP status and a JSON body. The app reads two shapes of the same reply:
 * protocol/Result.java and ResultTypeAdapterFactory take the numeric "code" with "message" and
 * "data", while protocol/account/SystemStatus.java (and the older tasks) read "result" ("success")
 * and "error". A success therefore carries both "code":0 and "result":"success", and a failure both
 * its code and "result":"fail" with "error".
 */
public final class Reply {
    public final int status;
    public final JsonObject body;
    /**
     * Response headers besides Content-Type, e.g. the session cookie of a sign-in.
     */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * A body of other bytes than JSON (e.g. an image), sent with its own Content-Type; null for JSON.
     */
    public byte[] raw;

    public Reply(int status, JsonObject body) {
        this.status = status;
        this.body = body;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Bytes of the given type, e.g. a picture the app loads by its URL.
     */
    public static Reply bytes(String contentType, byte[] data) {
        Reply reply = new Reply(200, new JsonObject());
        reply.raw = data;
        return reply.header("Content-Type", contentType);
    }

    /**
     * {"code":0,"message":"","result":"success","data":{...}}; a null data leaves "data" out.
     */
    public static Reply ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "");
        body.addProperty("result", "success");
        if (data != null) {
            body.add("data", data);
        }
        return new Reply(200, body);
    }

    /**
     * A refusal the app's screens know by its code (e.g. 11 user verify fail), with HTTP 200 as the
     * app expects for answers it parses.
     */
    public static Reply fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("result", "fail");
        body.addProperty("error", message);
        return new Reply(200, body);
    }

    /**
     * A request-level refusal (unknown path, unreadable body, bad request signature): the
     * {"result":"error","error":...} shape with an HTTP error status.
     */
    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("result", "error");
        body.addProperty("error", message);
        return new Reply(status, body);
    }
}
