// Stands in for the app's own API server (the real one cannot be had): accounts, sign-up and sign-in
// sessions, profiles, verification codes, phone binding, the login and security passwords, and the
// checks of what the app signs with an account's key.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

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
         * The uploaded avatar picture, null until one is uploaded; avatarVersion counts uploads.
         */
        byte[] avatar;
        int avatarVersion;
        /**
         * The security questions' answers by question id, as their digests (HmacSHA256 of the
         * answer under the app id), in the order they were set up.
         */
        final Map<String, String> answers = new LinkedHashMap<String, String>();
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

    /**
     * The identifier types of protocol/common/AccessType.
     */
    private static final int ACCESS_EMAIL = 1;
    private static final int ACCESS_PHONE = 2;

    private final ApiServer server;
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private int lastId = 1000;
    /**
     * The verification codes sent and not yet used, by where they went: a phone as "00" + area code
     * + number, or an e-mail address in lower case.
     */
    private final Map<String, SentCode> codes = new LinkedHashMap<String, SentCode>();
    private final Random random = new Random();
    /**
     * The security questions a user picks from: id and text.
     */
    private final Map<String, String> questions = new LinkedHashMap<String, String>();

    private static final class SentCode {
        final String code;
        /**
         * For a phone: its area code (without "00") and number.
         */
        final String areaCode;
        final String number;

        SentCode(String code, String areaCode, String number) {
            this.code = code;
            this.areaCode = areaCode;
            this.number = number;
        }
    }

    AccountArea(ApiServer server, JsonObject seed) {
        this.server = server;
        seedQuestions(seed);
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

    private void seedQuestions(JsonObject seed) {
        JsonArray list = seed.getAsJsonArray("securityQuestions");
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject q = e.getAsJsonObject();
                questions.put(q.get("id").getAsString(), q.get("desc").getAsString());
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
        // protocol/account/LogoutRequest, from UserPanelActivity: ends the session.
        server.route("GET", "account/m_logout", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                if (userOf(request) == null) {
                    return signedOut();
                }
                endSession(request);
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/UserProfileTask, from the More tab and UserPanelActivity.
        server.route("GET", "account/m_profile", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = userOf(request);
                return account == null ? signedOut() : Reply.ok(profile(account));
            }
        });
        // protocol/privirex/GetAvatarTask, from the More tab: the URL of a user's avatar picture.
        server.route("GET", "v1/account/m_avatar/{userId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = account(request.param("userId"));
                if (account == null) {
                    return Reply.fail(1, "No such user");
                }
                JsonObject data = new JsonObject();
                data.addProperty("avatar", avatarUrl(account, request.query.get("size")));
                return Reply.ok(data);
            }
        });
        // The avatar picture itself, at the URL that m_avatar and m_profile name (and that
        // MoreFragment builds when it has none cached).
        server.route("GET", "v1/account/avatar/{userId}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = account(request.param("userId"));
                byte[] picture;
                synchronized (AccountArea.this) {
                    picture = account == null ? null : account.avatar;
                }
                return picture == null ? Reply.error(404, "no avatar") : Reply.bytes("image/png", picture);
            }
        });
        // protocol/privirex/UploadAvatarTask, from AvatarActivity: a multipart part "avatar_file".
        server.route("POST", "v1/account/m_upload_avatar", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                byte[] picture = part(request, "avatar_file");
                if (picture == null || picture.length == 0) {
                    return Reply.fail(1, "No picture received");
                }
                synchronized (AccountArea.this) {
                    account.avatar = picture;
                    account.avatarVersion++;
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/ModifyNameTask, from UserPanelActivity: {"name":...}.
        server.route("POST", "v1/account/m_modify_name", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                String name = StartArea.optString(request.json(), "name").trim();
                if (name.isEmpty()) {
                    return Reply.fail(1, "The name must not be empty");
                }
                synchronized (AccountArea.this) {
                    account.name = name;
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/account/VerifyPhoneRequest, from SignupPhoneFragment: a number not yet taken
        // gets an SMS code, which sign-up then brings back.
        server.routeSigned("POST", "v1/account/m_verify_phone", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject phoneNumber = StartArea.optObject(data(request.json()), "phoneNumber");
                String area = stripZeros(StartArea.optString(phoneNumber, "country"));
                String number = StartArea.optString(phoneNumber, "number");
                if (area.isEmpty() || number.isEmpty()) {
                    return Reply.fail(1, "Please enter the phone number");
                }
                if (find("00" + area + number) != null) {
                    return Reply.fail(1, "This phone number is already registered");
                }
                sendCode(area, number);
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/SignupTask, from SignupEmailFragment and SignupAdditionInfoActivity:
        // {identifier:{type,id}, name, EHUP[, verify:{way,code}]}; a phone needs the code sent to it.
        server.route("POST", "v1/account/m_signup", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return signup(data(request.json()));
            }
        });
        // protocol/account/ResetPasswordRequest, from ResetPasswordActivity: a code to the phone of
        // the account named.
        server.routeSigned("POST", "v1/account/m_forgot_password", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject identifier = StartArea.optObject(data(request.json()), "identifier");
                Account account = find(StartArea.optString(identifier, "id"));
                if (account == null || isBlank(account.phone)) {
                    return Reply.fail(1, "No account with this phone number");
                }
                sendCode(account.areaCode, account.phone);
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/account/ForgotPasswordRequest, from LoginEmailFragment's "forgot": a reset code
        // mailed to the account's e-mail.
        server.routeSigned("POST", "account/m_forgot_password", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                String email = request.form().get("email");
                Account account = isBlank(email) ? null : find(email.trim());
                if (account == null || isBlank(account.email)) {
                    return Reply.fail(1, "No account with this e-mail");
                }
                synchronized (AccountArea.this) {
                    codes.put(account.email.toLowerCase(), new SentCode(newCode(), null, null));
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/ResetPasswordTask: {identifier, EHUP, verify}; the code sent to the
        // identifier sets the new password's digest.
        server.route("POST", "v1/account/m_reset_password", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject data = data(request.json());
                String identifier = StartArea.optString(StartArea.optObject(data, "identifier"), "id");
                Account account = find(identifier);
                if (account == null) {
                    return Reply.fail(1, "No account with this phone number");
                }
                String code = StartArea.optString(StartArea.optObject(data, "verify"), "code");
                if (useCode(target(account, identifier), code) == null) {
                    return Reply.fail(4, "Wrong verification code");
                }
                return setPassword(account, StartArea.optString(data, "EHUP"));
            }
        });
        // protocol/privirex/ModifyPasswordTask, from ModifyPasswordActivity: "sign"ed with the old
        // password, EHUP the new one's digest.
        server.route("POST", "v1/account/m_modify_password", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = signer(request);
                if (account == null) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "Wrong password");
                }
                return setPassword(account, StartArea.optString(data(signedData(request)), "EHUP"));
            }
        });
        // protocol/account/SendCodeRequest (UserPanelActivity, VerifyCodeActivity, BindPhoneActivity)
        // and SendCodeTask (UnBindPhoneActivity): a code by SMS or voice to the number in the form
        // (area as "00" + code), else to the signed-in user's phone.
        server.routeSigned("POST", "account/m_send_code/", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                Map<String, String> form = request.form();
                String area = form.containsKey("area") ? stripZeros(form.get("area")) : account.areaCode;
                String number = form.containsKey("phone") ? form.get("phone").trim() : account.phone;
                if (isBlank(area) || isBlank(number)) {
                    return Reply.fail(WalletArea.NEED_BIND_PHONE, "No phone number is bound");
                }
                sendCode(area, number);
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/account/BindPhoneRequest, from BindPhoneActivity: code, area ("00" + code), phone.
        server.routeSigned("POST", "account/m_bind_phone", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                Map<String, String> form = request.form();
                String area = stripZeros(String.valueOf(form.get("area")));
                String number = String.valueOf(form.get("phone")).trim();
                Account holder = find("00" + area + number);
                if (holder != null && holder != account) {
                    return Reply.fail(1, "This phone number is bound to another account");
                }
                if (useCode("00" + area + number, form.get("code")) == null) {
                    return Reply.fail(4, "Wrong verification code");
                }
                synchronized (AccountArea.this) {
                    account.areaCode = area;
                    account.phone = number;
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/account/UnbindPhoneRequest (UserPanelActivity) and UnbindPhoneTask
        // (UnBindPhoneActivity): the code sent to the bound phone.
        server.routeSigned("POST", "account/m_unbind_phone", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                if (isBlank(account.phone)) {
                    return Reply.fail(1, "No phone number is bound");
                }
                if (useCode("00" + account.areaCode + account.phone, request.form().get("code")) == null) {
                    return Reply.fail(4, "Wrong verification code");
                }
                synchronized (AccountArea.this) {
                    account.areaCode = "";
                    account.phone = "";
                }
                return Reply.ok(new JsonObject());
            }
        });
        // protocol/privirex/GetAllSecurityQuestionsTask, from SetupSecurityQuestionsActivity: the
        // questions to pick from, signed for the user.
        server.route("GET", "v1/account/m_get_all_security_questions", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) {
                Account account = userOf(request);
                if (account == null) {
                    return signedOut();
                }
                return Reply.ok(signReply(account, questionList(new ArrayList<String>(questions.keySet()))));
            }
        });
        // protocol/privirex/GetSecurityQuestionsTask, from ForgotSecurityPasswordActivity: the
        // user's own three questions.
        server.route("POST", "v1/account/m_get_security_questions", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = signer(request);
                if (account == null) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "The request's signature does not match");
                }
                List<String> ids;
                synchronized (AccountArea.this) {
                    ids = new ArrayList<String>(account.answers.keySet());
                }
                if (ids.isEmpty()) {
                    return Reply.fail(1, "No security questions are set up");
                }
                return Reply.ok(signReply(account, questionList(ids)));
            }
        });
        // protocol/privirex/SetSecurityPasswordTask (msgId 10), esign'd with the login password:
        // EHSP and the EHSAs of three questions.
        server.route("POST", "v1/account/m_set_security_password", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return setUpSecurityPassword(request);
            }
        });
        // protocol/privirex/ModifySecurityPasswordWithSpTask (msgId 12): ESHSP proves the old
        // security password, EHSP carries the new one.
        server.route("POST", "v1/account/m_modify_security_password_with_sp", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = signer(request);
                if (account == null) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "The request's signature does not match");
                }
                JsonObject signedData = signedData(request);
                if (!checkSecurityPassword(account, signedData)) {
                    return Reply.fail(WalletArea.WRONG_SECURITY_PASSWORD, "Wrong security password");
                }
                return newSecurityPassword(account, StartArea.optString(data(signedData), "EHSP"));
            }
        });
        // protocol/privirex/ModifySecurityPasswordWithAnswersTask (msgId 13): ESHSAs prove the
        // answers, EHSP carries the new security password.
        server.route("POST", "v1/account/m_modify_security_password_with_answers", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Account account = signer(request);
                if (account == null) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "The request's signature does not match");
                }
                JsonObject signedData = signedData(request);
                if (!checkAnswers(account, signedData)) {
                    return Reply.fail(WalletArea.USER_VERIFY_FAIL, "The answers do not match");
                }
                return newSecurityPassword(account, StartArea.optString(data(signedData), "EHSP"));
            }
        });
    }

    private Reply login(Received request) throws Received.BadRequest {
        Account account = signer(request);
        if (account == null) {
            return Reply.fail(WalletArea.USER_VERIFY_FAIL, "Wrong account or password");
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

    /**
     * A new account from the sign-up's identifier (an e-mail, or a phone with the code sent to it),
     * name and EHUP; answered with {"user":{"id","name"}} as SignupResultDao reads it.
     */
    private synchronized Reply signup(JsonObject data) {
        JsonObject identifier = StartArea.optObject(data, "identifier");
        int type = StartArea.optInt(identifier, "type");
        String id = StartArea.optString(identifier, "id").trim();
        String name = StartArea.optString(data, "name").trim();
        String hup = AppSign.decrypt("", StartArea.optString(data, "EHUP"));
        if (id.isEmpty() || name.isEmpty() || hup == null) {
            return Reply.fail(1, "Please fill in every field");
        }
        if (find(id) != null) {
            return Reply.fail(1, "This account is already registered");
        }
        Account account;
        if (type == ACCESS_PHONE) {
            SentCode sent = useCode(id, StartArea.optString(StartArea.optObject(data, "verify"), "code"));
            if (sent == null) {
                return Reply.fail(4, "Wrong verification code");
            }
            account = addAccount(name, "", sent.areaCode, sent.number, hup);
        } else if (type == ACCESS_EMAIL && id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            account = addAccount(name, id, "", "", hup);
        } else {
            return Reply.fail(1, "Not a valid e-mail address");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        JsonObject result = new JsonObject();
        result.add("user", user);
        return Reply.ok(result);
    }

    /**
     * Sets the account's password digest from the EHUP that reset and change send.
     */
    private Reply setPassword(Account account, String ehup) {
        String hup = AppSign.decrypt("", ehup);
        if (hup == null) {
            return Reply.fail(1, "No new password received");
        }
        synchronized (this) {
            account.hup = hup;
        }
        return Reply.ok(new JsonObject());
    }

    /**
     * The set-up of msgId 10: the login password's signature, three answers of known questions
     * (each EHSA carries the login password under the answer's digest), and the security password
     * (EHSP). A security password already set is changed only by the other two paths.
     */
    private Reply setUpSecurityPassword(Received request) throws Received.BadRequest {
        Account account = signer(request);
        if (account == null) {
            return Reply.fail(WalletArea.USER_VERIFY_FAIL, "Wrong login password");
        }
        if (account.spEnabled) {
            return Reply.fail(1, "The security password is already set");
        }
        JsonObject data = data(signedData(request));
        Map<String, String> answers = new LinkedHashMap<String, String>();
        JsonArray ehsas = data.has("EHSAs") && data.get("EHSAs").isJsonArray() ? data.getAsJsonArray("EHSAs") : new JsonArray();
        for (JsonElement e : ehsas) {
            String id = StartArea.optString(e.getAsJsonObject(), "id");
            String[] opened = open(StartArea.optString(e.getAsJsonObject(), "EHSA"));
            if (!questions.containsKey(id) || opened == null || !isPassword(account, opened[1])) {
                return Reply.fail(1, "Please answer the questions");
            }
            answers.put(id, opened[0]);
        }
        if (answers.size() != 3) {
            return Reply.fail(1, "Please answer three different questions");
        }
        String hs = securityDigest(StartArea.optString(data, "EHSP"));
        if (hs == null) {
            return Reply.fail(1, "No security password received");
        }
        synchronized (this) {
            account.answers.clear();
            account.answers.putAll(answers);
        }
        setSecurityPassword(account, hs);
        return Reply.ok(new JsonObject());
    }

    private Reply newSecurityPassword(Account account, String ehsp) {
        String hs = securityDigest(ehsp);
        if (hs == null) {
            return Reply.fail(1, "No security password received");
        }
        setSecurityPassword(account, hs);
        return Reply.ok(new JsonObject());
    }

    /**
     * HS of the security password that EHSP carries: the text it encrypts.
     */
    private static String securityDigest(String ehsp) {
        String[] opened = open(ehsp);
        return opened == null || opened[1].isEmpty() ? null : AppSign.hmacSha256(opened[1], AppSign.APP_ID);
    }

    /**
     * Whether auth.ESHSAs answer each of the account's questions: each ESHSA is the login password
     * encrypted under HmacSHA256(tonce) keyed with the answer's digest.
     */
    private boolean checkAnswers(Account account, JsonObject signedData) {
        JsonObject auth = StartArea.optObject(signedData, "auth");
        JsonElement list = auth == null ? null : auth.get("ESHSAs");
        if (list == null || !list.isJsonArray() || !auth.has("tonce")) {
            return false;
        }
        Map<String, String> sent = new LinkedHashMap<String, String>();
        for (JsonElement e : list.getAsJsonArray()) {
            sent.put(StartArea.optString(e.getAsJsonObject(), "id"), StartArea.optString(e.getAsJsonObject(), "ESHSA"));
        }
        Map<String, String> answers;
        synchronized (this) {
            answers = new LinkedHashMap<String, String>(account.answers);
        }
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            String eshsa = sent.get(answer.getKey());
            String key = AppSign.hmacSha256(auth.get("tonce").getAsString(), answer.getValue());
            if (eshsa == null || !isPassword(account, AppSign.decrypt(key, eshsa.split(":", 2)[0]))) {
                return false;
            }
        }
        return !answers.isEmpty();
    }

    private boolean isPassword(Account account, String loginPassword) {
        return loginPassword != null && AppSign.hmacSha256(AppSign.md5(loginPassword), AppSign.APP_ID).equals(account.hup);
    }

    /**
     * A field that SignUtil.encryptString made with a key: the text under the server's key and
     * the key, then ":" and the key under the server's key alone. Returns {key, text}, or null.
     */
    static String[] open(String field) {
        int colon = field == null ? -1 : field.indexOf(':');
        String key = colon < 0 ? null : AppSign.decrypt("", field.substring(colon + 1));
        String text = key == null ? null : AppSign.decrypt(key, field.substring(0, colon));
        return text == null ? null : new String[]{key, text};
    }

    /**
     * {"questions":[{"id","desc"}],"tonce"} as GetAllSecurityQuestionsTask.QuestionsDao reads it.
     */
    private JsonObject questionList(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject q = new JsonObject();
            q.addProperty("id", id);
            q.addProperty("desc", questions.get(id));
            list.add(q);
        }
        JsonObject data = new JsonObject();
        data.add("questions", list);
        data.addProperty("tonce", System.currentTimeMillis());
        return data;
    }

    // ---- verification codes

    synchronized void sendCode(String areaCode, String number) {
        codes.put("00" + areaCode + number, new SentCode(newCode(), areaCode, number));
    }

    private synchronized String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /**
     * The code sent to target when it matches (it is then used up), else null.
     */
    synchronized SentCode useCode(String target, String code) {
        SentCode sent = codes.get(target);
        if (sent == null || code == null || !sent.code.equals(code.trim())) {
            return null;
        }
        codes.remove(target);
        return sent;
    }

    /**
     * Where a code for the account named by identifier went: its e-mail when that names it, else
     * its phone.
     */
    private static String target(Account account, String identifier) {
        return identifier.equalsIgnoreCase(account.email) ? account.email.toLowerCase()
                : "00" + account.areaCode + account.phone;
    }

    private static JsonObject data(JsonObject body) {
        JsonObject data = StartArea.optObject(body, "data");
        return data == null ? new JsonObject() : data;
    }

    /**
     * An area code as the forms send it ("0086", "+86") without its prefix.
     */
    private static String stripZeros(String area) {
        return area.trim().replaceFirst("^(00|\\+)", "");
    }

    /**
     * The profile as UserProfileTask.ProfileDao reads it.
     */
    private synchronized JsonObject profile(Account account) {
        JsonObject securityConfig = new JsonObject();
        securityConfig.addProperty("SPEnabled", account.spEnabled ? 1 : 0);
        securityConfig.addProperty("emailExist", isBlank(account.email) ? 0 : 1);
        securityConfig.addProperty("emailVerified", isBlank(account.email) ? 0 : 1);
        securityConfig.addProperty("phoneVerified", isBlank(account.phone) ? 0 : 1);
        JsonObject kyc = new JsonObject();
        kyc.addProperty("level", server.kyc.level(account));
        JsonObject data = new JsonObject();
        data.addProperty("id", account.id);
        data.addProperty("name", account.name);
        data.addProperty("email", account.email == null ? "" : account.email);
        data.addProperty("phone_num", isBlank(account.phone) ? "" : "+" + account.areaCode + " " + account.phone);
        data.addProperty("avatar", avatarUrl(account, "large"));
        data.addProperty("active", 1);
        data.add("kyc", kyc);
        data.add("securityConfig", securityConfig);
        return data;
    }

    /**
     * The picture's URL on this server; it changes with each upload, so no cached picture is shown
     * for a new one.
     */
    private synchronized String avatarUrl(Account account, String size) {
        return server.getBaseUrl() + "v1/account/avatar/" + account.id + "?size="
                + (size == null ? "large" : size) + "&v=" + account.avatarVersion;
    }

    /**
     * The bytes of a multipart/form-data part by its name, or null.
     */
    static byte[] part(Received request, String name) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // The body was read as ISO-8859-1 (no charset in the type), which keeps every byte.
        String body = request.body;
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        for (String section : body.split(Pattern.quote(boundary))) {
            int headEnd = section.indexOf("\r\n\r\n");
            if (headEnd >= 0 && section.substring(0, headEnd).contains("name=\"" + name + "\"")) {
                String content = section.substring(headEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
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
     * RequestBuilder.putEncryptedPayload; the part before the ":" that SignUtil.encryptString puts
     * before the key), and the login password must match the account's HUP.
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
        String loginPassword = AppSign.decrypt(AppSign.hmacSha256(auth.get("tonce").getAsString(), hs), eshsp.split(":", 2)[0]);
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

    /**
     * The verification code last sent to a phone ("00" + area code + number) or e-mail address,
     * and not yet used; null when none.
     */
    public synchronized String codeSentTo(String target) {
        SentCode sent = codes.get(target.toLowerCase());
        return sent == null ? null : sent.code;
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
