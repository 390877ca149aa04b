// Stands in for the app's own API server (the real one cannot be had): identity verification (KYC),
// i.e. the application for a level, its pictures and info, its completion and the state reported.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One application per user. The user applies for a level (m_apply: 1 real-name with certificate
 * pictures, 2 video, which needs level 1 passed) and is offered the seed's certificate types and
 * video ways. Level 1 takes one picture per step of the chosen certificate type (an ID card,
 * type 0, has front, back and the user holding it: steps 1 to 3; other types have no back side:
 * steps 1 and 2), each after the steps before it, and the holder's name and certificate number;
 * level 2 takes the video way and its account. Completion (m_upload_complete) puts a whole
 * application under review; a test passes it, and the user's level is the highest level passed.
 * States as the seed's wordbook ("kyc" "status") numbers them.
 */
public final class KycArea {
    static final int NOT_SUBMITTED = 0;
    static final int UNDER_REVIEW = 1;
    static final int PASSED = 2;

    static final int L1 = 1;
    static final int L2 = 2;
    static final int ID_CARD = 0;

    static final int BAD_REQUEST = 8;
    static final int NO_PERMISSION = 21;

    /**
     * One picture received: level, step and certificate type as the parts named them, and its size.
     */
    public static final class Picture {
        public final int level;
        public final int step;
        public final int certificateType;
        public final int size;

        Picture(int level, int step, int certificateType, int size) {
            this.level = level;
            this.step = step;
            this.certificateType = certificateType;
            this.size = size;
        }
    }

    /**
     * A user's application: the level applied for last, the pictures (all of level 1) and the info
     * of each level, and the state of each level.
     */
    static final class Application {
        int level;
        final List<Picture> pictures = new ArrayList<Picture>();
        final Map<Integer, JsonObject> info = new LinkedHashMap<Integer, JsonObject>();
        final Map<Integer, Integer> states = new LinkedHashMap<Integer, Integer>();

        int state(int level) {
            Integer state = states.get(level);
            return state == null ? NOT_SUBMITTED : state;
        }
    }

    private final ApiServer server;
    private final JsonArray certificates;
    private final JsonArray videoWays;
    private final JsonObject levelNames;
    private final JsonObject stateNames;
    private final String reviewTip;
    private final Map<String, Application> applications = new LinkedHashMap<String, Application>();

    KycArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject kyc = StartArea.optObject(seed, "kyc");
        if (kyc == null) {
            kyc = new JsonObject();
        }
        certificates = kyc.has("certificates") ? kyc.getAsJsonArray("certificates") : new JsonArray();
        videoWays = kyc.has("videoWays") ? kyc.getAsJsonArray("videoWays") : new JsonArray();
        levelNames = kyc.has("levels") ? kyc.getAsJsonObject("levels") : new JsonObject();
        stateNames = kyc.has("states") ? kyc.getAsJsonObject("states") : new JsonObject();
        reviewTip = StartArea.optString(kyc, "reviewTip");
    }

    void register() {
        // protocol/privirex/GetKycDetailTask, from IdentityAuthenticationActivity.
        server.route("GET", "kyc/m_detail", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : detail(user);
            }
        });
        // protocol/privirex/GetKycApplyListTask: {"level","countryCode"}.
        server.route("POST", "kyc/m_apply", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : apply(user, request.json());
            }
        });
        // protocol/privirex/UploadKycPicTask: multipart picture, level, step, certificateType.
        server.route("POST", "kyc/m_upload_pic", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : uploadPicture(user, multipart(request));
            }
        });
        // protocol/privirex/UploadKycInfoTask: {"level","step","certificate"|"videoWay"}.
        server.route("POST", "kyc/m_upload_info", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : uploadInfo(user, request.json());
            }
        });
        // protocol/privirex/GetKycCompleteTask, after the last step.
        server.route("GET", "kyc/m_upload_complete", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                AccountArea.Account user = server.accounts.userOf(request);
                return user == null ? AccountArea.signedOut() : complete(user);
            }
        });
    }

    private synchronized Application application(AccountArea.Account user) {
        Application application = applications.get(user.id);
        if (application == null) {
            application = new Application();
            applications.put(user.id, application);
        }
        return application;
    }

    /**
     * Whether the user may apply for the level (the detail's "enable"): level 2 only after level 1
     * passed, and a passed level no more. Applying for a level under review shows its state.
     */
    private static boolean enabled(Application application, int level) {
        return application.state(level) != PASSED && (level == L1 || application.state(L1) == PASSED);
    }

    /**
     * Whether the level takes pictures and info: enabled, and not under review.
     */
    private static boolean open(Application application, int level) {
        return enabled(application, level) && application.state(level) != UNDER_REVIEW;
    }

    private synchronized Reply detail(AccountArea.Account user) {
        Application application = application(user);
        JsonArray list = new JsonArray();
        for (int level = L1; level <= L2; level++) {
            int state = application.state(level);
            JsonObject kyc = new JsonObject();
            kyc.addProperty("value", level);
            kyc.addProperty("desc", StartArea.optString(levelNames, String.valueOf(level)));
            kyc.addProperty("status", state);
            kyc.addProperty("info", StartArea.optString(stateNames, String.valueOf(state)));
            kyc.addProperty("enable", enabled(application, level) ? 1 : 0);
            list.add(kyc);
        }
        JsonObject data = new JsonObject();
        data.add("kyc", list);
        return Reply.ok(data);
    }

    private synchronized Reply apply(AccountArea.Account user, JsonObject body) {
        Application application = application(user);
        int level = StartArea.optInt(body, "level");
        if (level != L1 && level != L2) {
            return Reply.fail(BAD_REQUEST, "No such verification level");
        }
        int state = application.state(level);
        if (state == PASSED) {
            return Reply.fail(BAD_REQUEST, "This level is verified already");
        }
        if (level == L2 && application.state(L1) != PASSED) {
            return Reply.fail(NO_PERMISSION, "Pass the real-name verification first");
        }
        application.level = level;
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("level", level);
        data.addProperty("status", state == UNDER_REVIEW ? UNDER_REVIEW : NOT_SUBMITTED);
        data.addProperty("tip", state == UNDER_REVIEW ? reviewTip : "");
        data.add("certificates", certificates);
        data.add("videoWays", videoWays);
        return Reply.ok(data);
    }

    /**
     * The steps a certificate type has: an ID card 3, the others 2 (no back side); 0 for a type not
     * offered.
     */
    private int steps(int certificateType) {
        for (JsonElement e : certificates) {
            if (e.getAsJsonObject().get("type").getAsInt() == certificateType) {
                return certificateType == ID_CARD ? 3 : 2;
            }
        }
        return 0;
    }

    private boolean hasStep(Application application, int step) {
        for (Picture picture : application.pictures) {
            if (picture.step == step) {
                return true;
            }
        }
        return false;
    }

    private synchronized Reply uploadPicture(AccountArea.Account user, Map<String, Part> parts) {
        Application application = application(user);
        Part picture = parts.get("picture");
        if (picture == null || picture.filename == null || picture.size == 0) {
            return Reply.fail(BAD_REQUEST, "No picture received");
        }
        int level = intPart(parts, "level");
        int step = intPart(parts, "step");
        int type = intPart(parts, "certificateType");
        if (level != L1 || application.level != L1 || !open(application, L1)) {
            return Reply.fail(NO_PERMISSION, "Apply for the real-name verification first");
        }
        int steps = steps(type);
        if (steps == 0 || step < 1 || step > steps) {
            return Reply.fail(BAD_REQUEST, "No such step for this certificate");
        }
        if (!application.pictures.isEmpty() && application.pictures.get(0).certificateType != type) {
            return Reply.fail(BAD_REQUEST, "The pictures must show one certificate");
        }
        for (int before = 1; before < step; before++) {
            if (!hasStep(application, before)) {
                return Reply.fail(BAD_REQUEST, "Upload the picture of step " + before + " first");
            }
        }
        for (int i = application.pictures.size() - 1; i >= 0; i--) {
            if (application.pictures.get(i).step == step) {
                application.pictures.remove(i);
            }
        }
        application.pictures.add(new Picture(level, step, type, picture.size));
        return Reply.ok(new JsonObject());
    }

    private synchronized Reply uploadInfo(AccountArea.Account user, JsonObject body) {
        Application application = application(user);
        int level = StartArea.optInt(body, "level");
        if (level != application.level || !open(application, level)) {
            return Reply.fail(NO_PERMISSION, "Apply for this verification level first");
        }
        if (level == L1) {
            JsonObject certificate = StartArea.optObject(body, "certificate");
            if (certificate == null || StartArea.optString(certificate, "fullName").trim().isEmpty()
                    || StartArea.optString(certificate, "id").trim().isEmpty()) {
                return Reply.fail(BAD_REQUEST, "Name and certificate number are needed");
            }
            if (!hasStep(application, 1) || application.pictures.get(0).certificateType != StartArea.optInt(certificate, "type")) {
                return Reply.fail(BAD_REQUEST, "Upload the certificate's picture first");
            }
            application.info.put(L1, certificate);
        } else {
            JsonObject videoWay = StartArea.optObject(body, "videoWay");
            if (videoWay == null || StartArea.optString(videoWay, "account").trim().isEmpty()
                    || !offeredVideoWay(StartArea.optInt(videoWay, "id"))) {
                return Reply.fail(BAD_REQUEST, "Choose a video way and give its account");
            }
            application.info.put(L2, videoWay);
        }
        return Reply.ok(null);
    }

    private boolean offeredVideoWay(int id) {
        for (JsonElement e : videoWays) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private synchronized Reply complete(AccountArea.Account user) {
        Application application = application(user);
        int level = application.level;
        if (level == 0 || !open(application, level)) {
            return Reply.fail(NO_PERMISSION, "Apply for a verification level first");
        }
        boolean whole = application.info.containsKey(level);
        if (level == L1) {
            int steps = application.pictures.isEmpty() ? 0 : steps(application.pictures.get(0).certificateType);
            for (int step = 1; step <= steps; step++) {
                whole &= hasStep(application, step);
            }
            whole &= steps > 0;
        }
        if (!whole) {
            return Reply.fail(BAD_REQUEST, "The application is not complete");
        }
        application.states.put(level, UNDER_REVIEW);
        JsonObject data = new JsonObject();
        data.addProperty("tip", reviewTip);
        return Reply.ok(data);
    }

    // ---- multipart bodies

    static final class Part {
        String filename;
        String content = "";
        int size;
    }

    /**
     * The parts of a multipart/form-data body by name. The body arrives as ISO-8859-1 text, one
     * char per byte, so a part's size is its length.
     */
    static Map<String, Part> multipart(Received request) throws Received.BadRequest {
        String contentType = request.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Received.BadRequest("not a multipart body");
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String[] chunks = request.body.split(java.util.regex.Pattern.quote(boundary));
        for (String chunk : chunks) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            Part part = new Part();
            part.filename = attribute(headers, "filename");
            part.content = content;
            part.size = content.length();
            parts.put(name, part);
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int intPart(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        try {
            return part == null ? -1 : Integer.parseInt(part.content.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- for the other areas and for tests

    /**
     * The user's verification level: the highest level passed, 0 when none is.
     */
    public synchronized int level(AccountArea.Account user) {
        Application application = applications.get(user.id);
        if (application == null) {
            return 0;
        }
        return application.state(L2) == PASSED ? L2 : application.state(L1) == PASSED ? L1 : 0;
    }

    /**
     * The state of the user's application at a level: 0 not submitted, 1 under review, 2 passed.
     */
    public synchronized int state(AccountArea.Account user, int level) {
        return application(user).state(level);
    }

    /**
     * Passes the level that the user's application is under review for (a reviewer's decision).
     */
    public synchronized void pass(AccountArea.Account user) {
        Application application = application(user);
        if (application.state(application.level) != UNDER_REVIEW) {
            throw new IllegalStateException("no application under review");
        }
        application.states.put(application.level, PASSED);
    }

    /**
     * The pictures received from the user, in the order they arrived (a step sent again replaces
     * the earlier picture).
     */
    public synchronized List<Picture> pictures(AccountArea.Account user) {
        return new ArrayList<Picture>(application(user).pictures);
    }

    /**
     * The info uploaded for a level (the certificate of level 1, the video way of level 2), or null.
     */
    public synchronized JsonObject info(AccountArea.Account user, int level) {
        return application(user).info.get(level);
    }

    /**
     * Forgets the user's application, so a test starts from an unverified user.
     */
    public synchronized void reset(AccountArea.Account user) {
        applications.remove(user.id);
    }
}
