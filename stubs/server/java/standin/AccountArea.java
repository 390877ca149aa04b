// Stands in for the app's own API server (the real one cannot be had): accounts, sign-in sessions,
// and the checks of what the app signs with an account's key.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An account is known by its id, e-mail or phone (area code and number). The stand-in holds no
 * password, only its digest HUP (HmacSHA256 of the password's md5 under the app id), which sign-up
 * sends encrypted as EHUP: every request signature (the "sign" of a login, the "esign" of the
 * signed envelopes) is HmacSHA256 of signedData keyed with HUP. A sign-in opens a session, kept in
 * the "session" cookie, by which the unsigned requests of a signed-in user are known.
 */
public final class AccountArea {
    public static final class Account {
        public final String id;
        public String name;
        public String email;
        public String areaCode;
        public String phone;
        String hup;
        public boolean spEnabled;
        /**
         * The security password's digest HS (HmacSHA256 of the security password under the app id).
         */
        String hs;
        /**
         * Balances by coin code in upper case ("BTC", "CNY", ...).
         */
        public final Map<String, BigDecimal> balances = new LinkedHashMap<String, BigDecimal>();

        Account(String id, String name, String email, String areaCode, String phone, String hup) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.areaCode = areaCode;
            this.phone = phone;
            this.hup = hup;
        }

        /**
         * Whether the identifier the app sends names this account: its id, e-mail, or phone as the
         * app writes it (area code with "+" as "00", then the number) or without the "00".
         */
        boolean isKnownBy(String identifier) {
            if (identifier == null || identifier.isEmpty()) {
                return false;
            }
            return identifier.equals(id) || identifier.equalsIgnoreCase(email)
                    || (phone != null && !phone.isEmpty()
                    && (identifier.equals("00" + areaCode + phone) || identifier.equals(areaCode + phone)));
        }
    }

    private final ApiServer server;
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private int lastId = 1000;

    AccountArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonArray list = seed.getAsJsonArray("accounts");
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                Account account = addAccount(a.get("name").getAsString(), StartArea.optString(a, "email"),
                        StartArea.optString(a, "areaCode"), StartArea.optString(a, "phone"), a.get("hup").getAsString());
                account.spEnabled = a.has("spEnabled") && a.get("spEnabled").getAsBoolean();
                JsonObject balances = StartArea.optObject(a, "balances");
                if (balances != null) {
                    for (Map.Entry<String, JsonElement> b : balances.entrySet()) {
                        account.balances.put(b.getKey(), b.getValue().getAsBigDecimal());
                    }
                }
            }
        }
    }

    void register() {
        // protocol/account/LoginRequest and PhoneLoginRequest: a "sign"ed envelope whose access id
        // is the e-mail or phone; the signature is checked with the account's HUP.
        server.routeSigned("POST", "v1/account/m_login", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return login(request);
            }
        });
    }

    private Reply login(Received request) throws Received.BadRequest {
        Account account = signer(request);
        if (account == null) {
            return Reply.fail(11, "Wrong account or password");
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            sessions.put(token, account.id);
        }
        return Reply.ok(accountData(account)).header("Set-Cookie", "session=" + token + "; Path=/");
    }

    /**
     * {"user":{"id","name"},"securityConfig":{"SPEnabled":0|1}}, as AccountInfoV3 reads it.
     */
    JsonObject accountData(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        JsonObject securityConfig = new JsonObject();
        securityConfig.addProperty("SPEnabled", account.spEnabled ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("securityConfig", securityConfig);
        return data;
    }

    // ---- for the other areas

    /**
     * The signed-in account of a request, by its session cookie; null when it has none.
     */
    public synchronized Account userOf(Received request) {
        String cookies = request.header("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String c = cookie.trim();
            if (c.startsWith("session=")) {
                String id = sessions.get(c.substring("session=".length()));
                if (id != null) {
                    return account(id);
                }
            }
        }
        return null;
    }

    /**
     * Ends the session of the request, if any.
     */
    public synchronized void endSession(Received request) {
        Account account = userOf(request);
        if (account != null) {
            sessions.values().removeIf(account.id::equals);
        }
    }

    /**
     * The account whose key signed the request's envelope ({"sign"|"esign","signedData"}, the
     * access id in signedData.auth naming the account), or null when none did. An "esign" is the
     * signature encrypted under the server's key.
     */
    public Account signer(Received request) throws Received.BadRequest {
        JsonObject envelope = request.json();
        if (!envelope.has("signedData")) {
            throw new Received.BadRequest("no signedData");
        }
        String signedData = envelope.get("signedData").getAsString();
        String sign;
        if (envelope.has("esign")) {
            sign = AppSign.decrypt("", envelope.get("esign").getAsString());
        } else if (envelope.has("sign")) {
            sign = envelope.get("sign").getAsString();
        } else {
            return null;
        }
        JsonObject auth = new JsonParser().parse(signedData).getAsJsonObject().getAsJsonObject("auth");
        JsonObject access = auth == null ? null : auth.getAsJsonObject("access");
        Account account = access == null ? null : find(StartArea.optString(access, "id"));
        if (account == null || sign == null || !AppSign.hmacSha256(signedData, account.hup).equals(sign)) {
            return null;
        }
        return account;
    }

    /**
     * Whether the envelope's auth.ESHSP proves the account's security password: it is the login
     * password encrypted under HmacSHA256(tonce) keyed with HS (SignUtil.buildRequestBody,
     * RequestBuilder.putEncryptedPayload), and the login password must match the account's HUP.
     */
    public boolean checkSecurityPassword(Account account, JsonObject signedData) {
        JsonObject auth = StartArea.optObject(signedData, "auth");
        String eshsp = auth == null ? "" : StartArea.optString(auth, "ESHSP");
        String hs;
        synchronized (this) {
            hs = account.hs;
        }
        if (hs == null || eshsp.isEmpty() || !auth.has("tonce")) {
            return false;
        }
        String loginPassword = AppSign.decrypt(AppSign.hmacSha256(auth.get("tonce").getAsString(), hs), eshsp);
        return loginPassword != null && AppSign.hmacSha256(AppSign.md5(loginPassword), AppSign.APP_ID).equals(account.hup);
    }

    /**
     * Sets the account's security password by its digest HS and marks it enabled.
     */
    public synchronized void setSecurityPassword(Account account, String hs) {
        account.hs = hs;
        account.spEnabled = true;
    }

    /**
     * The signedData of a request's envelope, parsed.
     */
    public static JsonObject signedData(Received request) throws Received.BadRequest {
        JsonObject envelope = request.json();
        if (!envelope.has("signedData")) {
            throw new Received.BadRequest("no signedData");
        }
        return new JsonParser().parse(envelope.get("signedData").getAsString()).getAsJsonObject();
    }

    /**
     * A signed reply for the account ({"signedData","esign"}, as SignUtil.verifySignedData checks
     * it): the data as text, and its signature under the account's HUP encrypted under the server's
     * key.
     */
    public JsonObject signReply(Account account, JsonElement data) {
        String text = data.toString();
        JsonObject signed = new JsonObject();
        signed.addProperty("signedData", text);
        signed.addProperty("esign", AppSign.encrypt("", AppSign.hmacSha256(text, account.hup)));
        return signed;
    }

    /**
     * The reply to a request that needs a signed-in user and has none: the "session":"fail" that
     * the app's clients take for an expired session.
     */
    public static Reply signedOut() {
        Reply reply = Reply.fail(1, "Please sign in");
        reply.body.addProperty("session", "fail");
        return reply;
    }

    // ---- state

    public synchronized Account find(String identifier) {
        for (Account account : accounts) {
            if (account.isKnownBy(identifier)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account account(String id) {
        for (Account account : accounts) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Adds an account; hup is the password's digest as the app derives it. Returns the account.
     */
    public synchronized Account addAccount(String name, String email, String areaCode, String phone, String hup) {
        lastId++;
        Account account = new Account(String.valueOf(lastId), name, email, areaCode, phone, hup);
        accounts.add(account);
        return account;
    }
}
