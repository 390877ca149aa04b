// Stands in for the app's own API server (the real one cannot be had): the news, its comments and
// votes, the weibo feed, tips, the inbox, share-to-earn campaigns and invites, and the
// state behind them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Briefs by language with their comments, long/short votes and views; weibo posts; tips paid from
 * the tipper's balance; the inbox (replies to a user's comments and system messages);
 * share-to-earn campaigns with the sharers' counts; invite texts and the invites sent. The seed's
 * "news" object gives the starting state. Times go out as UTC+8 wall-clock text, as the app reads
 * them (FormatHelper.parseChinaDateTime).
 */
public final class NewsArea {
    /**
     * The "tx" reason of a tip in the seed's wordbook.
     */
    private static final String REASON_TIP = "4";

    private static final class Comment {
        String id;
        String newsId;
        String parentId;
        String topId;
        String userId;
        String name;
        String content;
        String time;
        String parentUserId = "";
        String parentUserName = "";
    }

    private static final class Brief {
        int id;
        String lang;
        JsonObject fields;
        int longCount;
        int shortCount;
        int pv;
        String authorId;
        String authorName;
        final Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    private static final class Tip {
        int id;
        String userId;
        String name;
        int serviceType;
        String serviceId;
        double amount;
        long time;
    }

    private static final class Sharer {
        String userId;
        String name;
        int count;
    }

    private static final class SharePay {
        String id;
        String newsId;
        String title;
        String rule;
        String endTime;
        double bonus;
        int status;
        final List<Sharer> sharers = new ArrayList<Sharer>();
    }

    private final ApiServer server;
    private final int pageSize;
    private final JsonObject bpi;
    private final String top;
    private final JsonArray hot;
    private final JsonObject ad;
    private final JsonObject invite;
    private final BigDecimal tipSmsCodeFrom;
    private final List<Brief> briefs = new ArrayList<Brief>();
    private final List<JsonObject> weibo = new ArrayList<JsonObject>();
    private final List<SharePay> sharePays = new ArrayList<SharePay>();
    private final List<JsonObject> systemMessages = new ArrayList<JsonObject>();
    private final List<Tip> tips = new ArrayList<Tip>();
    private final List<Map<String, String>> invites = new ArrayList<Map<String, String>>();
    private int lastCommentId = 0;

    NewsArea(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject news = seed.getAsJsonObject("news");
        if (news == null) {
            news = new JsonObject();
        }
        pageSize = news.has("pageSize") ? news.get("pageSize").getAsInt() : 20;
        bpi = news.has("bpi") ? news.getAsJsonObject("bpi") : new JsonObject();
        top = StartArea.optString(news, "top");
        hot = news.has("hot") ? news.getAsJsonArray("hot") : new JsonArray();
        ad = StartArea.optObject(news, "ad");
        invite = news.has("invite") ? news.getAsJsonObject("invite") : new JsonObject();
        tipSmsCodeFrom = news.has("tipSmsCodeFrom") ? news.get("tipSmsCodeFrom").getAsBigDecimal() : new BigDecimal("1");

        for (JsonElement e : array(news, "briefs")) {
            JsonObject b = e.getAsJsonObject();
            Brief brief = new Brief();
            brief.id = b.get("id").getAsInt();
            brief.lang = StartArea.optString(b, "lang");
            brief.fields = b;
            brief.longCount = StartArea.optInt(b, "long_count");
            brief.shortCount = StartArea.optInt(b, "short_count");
            brief.pv = StartArea.optInt(b, "pv");
            JsonObject author = StartArea.optObject(b, "author");
            if (author != null) {
                brief.authorId = StartArea.optString(author, "user_id");
                brief.authorName = StartArea.optString(author, "name");
            }
            for (JsonElement c : array(b, "comments")) {
                Comment comment = seedComment(brief, c.getAsJsonObject(), null);
                for (JsonElement r : array(c.getAsJsonObject(), "replies")) {
                    seedComment(brief, r.getAsJsonObject(), comment);
                }
            }
            briefs.add(brief);
        }
        for (JsonElement e : array(news, "weibo")) {
            weibo.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(news, "sharePays")) {
            JsonObject s = e.getAsJsonObject();
            SharePay pay = new SharePay();
            pay.id = StartArea.optString(s, "id");
            pay.newsId = StartArea.optString(s, "news_id");
            pay.title = StartArea.optString(s, "title");
            pay.rule = StartArea.optString(s, "rule");
            pay.endTime = StartArea.optString(s, "end_time");
            pay.bonus = s.get("bonus").getAsDouble();
            pay.status = StartArea.optInt(s, "status");
            for (JsonElement x : array(s, "shares")) {
                Sharer sharer = new Sharer();
                sharer.userId = StartArea.optString(x.getAsJsonObject(), "user_id");
                sharer.name = StartArea.optString(x.getAsJsonObject(), "name");
                sharer.count = StartArea.optInt(x.getAsJsonObject(), "count");
                pay.sharers.add(sharer);
            }
            sharePays.add(pay);
        }
        for (JsonElement e : array(news, "systemMessages")) {
            systemMessages.add(e.getAsJsonObject());
        }
    }

    private Comment seedComment(Brief brief, JsonObject c, Comment parent) {
        Comment comment = new Comment();
        comment.id = StartArea.optString(c, "id");
        comment.newsId = String.valueOf(brief.id);
        comment.userId = StartArea.optString(c, "user_id");
        comment.name = StartArea.optString(c, "name");
        comment.content = StartArea.optString(c, "content");
        comment.time = StartArea.optString(c, "publish_time");
        linkTo(comment, parent);
        brief.comments.add(comment);
        lastCommentId = Math.max(lastCommentId, Integer.parseInt(comment.id));
        return comment;
    }

    /**
     * A reply hangs under its parent's top-level comment, so threads stay one level deep.
     */
    private static void linkTo(Comment comment, Comment parent) {
        if (parent == null) {
            comment.parentId = "0";
            comment.topId = "0";
        } else {
            comment.parentId = parent.id;
            comment.topId = "0".equals(parent.topId) ? parent.id : parent.topId;
            comment.parentUserId = parent.userId;
            comment.parentUserName = parent.name;
        }
    }

    void register() {
        // protocol/news/NewsBriefTask, from NewsListFragment.
        server.route("GET", "news/m_brief", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return briefPage(request.query.get("before_id"), request.query.get("lang"));
            }
        });
        // protocol/news/StatisticsTask: the counts of the latest page, or of the page before an id.
        server.route("GET", "news/m_statistics", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return statistics(null, request.query.get("lang"));
            }
        });
        server.route("GET", "news/m_statistics_before", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return statistics(request.query.get("before_id"), request.query.get("lang"));
            }
        });
        // protocol/news/TopicTask, from NewsDetailActivity: each read counts as a view.
        server.route("GET", "news/m_topic/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return topic(request.param("id"), userOf(request));
            }
        });
        // protocol/news/CommentsTask.
        server.route("GET", "news/m_get_comment/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return comments(request.param("id"));
            }
        });
        // protocol/news/AddCommentTask: form comment_id ("0" or the comment replied to), comment.
        server.routeSigned("POST", "news/m_add_comment/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                Map<String, String> form = request.form();
                return addComment(request.param("id"), form.get("comment_id"), form.get("comment"), userOf(request));
            }
        });
        // protocol/news/LongShortTask.
        server.route("GET", "news/m_long/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return vote(request.param("id"), 1, userOf(request));
            }
        });
        server.route("GET", "news/m_short/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return vote(request.param("id"), 2, userOf(request));
            }
        });
        // protocol/news/WeiboTask, from BlogListFragment.
        server.route("GET", "news/m_weibo", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return weiboPage(request.query.get("since_id"), request.query.get("lang"));
            }
        });
        // protocol/ticker/MultiBpiTask, from TipDialog.
        server.route("GET", "price/m_bpi", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject data = new JsonObject();
                data.addProperty("time", System.currentTimeMillis() / 1000);
                data.add("bpi", bpi);
                return Reply.ok(data);
            }
        });
        // protocol/tip/TipListTask, from DonorListActivity.
        server.route("GET", "v1/tip/m_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return tipList(request.query);
            }
        });
        // protocol/privirex/TipTask (Retrofit), from TipDialog: an esign'd envelope with the
        // security password's ESHSP, the transfer and the service item tipped.
        server.route("POST", "v1/tip/m_tip", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return tip(request);
            }
        });
        // protocol/account/NotificationsRequest, from MessageActivity.
        server.route("GET", "account/m_notifications", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return notifications(userOf(request));
            }
        });
        // protocol/privirex/OperationGetInviteContentTask (Retrofit), from InviteActivity and
        // ShareDialog: the invite texts for a target (sms, a share platform, or none).
        server.route("GET", "operation/invite/m_get_content", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return inviteContent(request.query.get("target"), userOf(request));
            }
        });
        // protocol/privirex/OperationInviteSendTask (Retrofit): {"data":{"identifier":{"type","id"}}}.
        server.route("POST", "operation/invite/m_send", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                JsonObject identifier = StartArea.optObject(StartArea.optObject(request.json(), "data"), "identifier");
                return sendInvite(StartArea.optInt(identifier, "type"), StartArea.optString(identifier, "id"), userOf(request));
            }
        });
        // protocol/share/SharePayListTask, from ShareListActivity.
        server.route("GET", "news/m_share_pay_list", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return sharePayList(userOf(request));
            }
        });
        // protocol/share/ShareRankTask, from ShareRankActivity.
        server.route("GET", "news/m_share_rank/{id}", new ApiServer.Handler() {
            @Override
            public Reply handle(Received request) throws Exception {
                return shareRank(request.param("id"), userOf(request));
            }
        });
    }

    /**
     * The signed-in user's id, or null.
     */
    private String userOf(Received request) {
        AccountArea.Account account = server.accounts.userOf(request);
        return account == null ? null : account.id;
    }

    // ---- news

    /**
     * The briefs of the languages asked for ("en", "cn" or "cn|en"), newest first.
     */
    private List<Brief> briefsOf(String lang) {
        List<String> langs = Arrays.asList((lang == null ? "" : lang).split("\\|"));
        List<Brief> list = new ArrayList<Brief>();
        for (Brief brief : briefs) {
            if (langs.contains(brief.lang)) {
                list.add(brief);
            }
        }
        Collections.sort(list, new Comparator<Brief>() {
            @Override
            public int compare(Brief a, Brief b) {
                return b.id - a.id;
            }
        });
        return list;
    }

    /**
     * before_id is the newest id the app holds (0 for none): the answer holds the briefs newer
     * than it, at most a page. oldest_id and the long/short sums are those of the latest page.
     */
    private synchronized Reply briefPage(String beforeId, String lang) {
        List<Brief> all = briefsOf(lang);
        List<Brief> latest = all.subList(0, Math.min(pageSize, all.size()));
        int newestHeld = parseInt(beforeId);
        JsonArray news = new JsonArray();
        int longSum = 0;
        int shortSum = 0;
        for (Brief brief : latest) {
            if (brief.id > newestHeld) {
                news.add(briefJson(brief));
            }
            longSum += brief.longCount;
            shortSum += brief.shortCount;
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("long_count", longSum);
        sum.addProperty("short_count", shortSum);
        JsonArray share = new JsonArray();
        for (SharePay pay : sharePays) {
            if (pay.status == 1) {
                share.add(pay.newsId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("sum", sum);
        data.addProperty("oldest_id", latest.isEmpty() ? 0 : latest.get(latest.size() - 1).id);
        data.addProperty("top", top);
        data.add("hot", hot);
        data.add("share", share);
        data.add("news", news);
        if (ad != null) {
            JsonObject config = new JsonObject();
            config.addProperty("period", StartArea.optInt(ad, "period"));
            JsonObject adJson = new JsonObject();
            adJson.add("images", ad.getAsJsonArray("images"));
            adJson.add("config", config);
            data.add("ad", adJson);
        }
        return Reply.ok(data);
    }

    private JsonObject briefJson(Brief brief) {
        JsonObject o = counts(brief);
        o.addProperty("title", StartArea.optString(brief.fields, "title"));
        o.addProperty("publish_time", StartArea.optString(brief.fields, "publish_time"));
        o.addProperty("pv", String.valueOf(brief.pv));
        for (String name : new String[]{"source_link_title", "source_source_link_title", "image", "thumb"}) {
            o.addProperty(name, StartArea.optString(brief.fields, name));
        }
        return o;
    }

    private static JsonObject counts(Brief brief) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(brief.id));
        o.addProperty("long_count", brief.longCount);
        o.addProperty("short_count", brief.shortCount);
        o.addProperty("comment_count", brief.comments.size());
        o.addProperty("pv", brief.pv);
        return o;
    }

    /**
     * The counts of the latest page, or (beforeId given) of the page of briefs older than it.
     */
    private synchronized Reply statistics(String beforeId, String lang) {
        int before = beforeId == null ? Integer.MAX_VALUE : parseInt(beforeId);
        JsonArray news = new JsonArray();
        for (Brief brief : briefsOf(lang)) {
            if (brief.id < before && news.size() < pageSize) {
                news.add(counts(brief));
            }
        }
        JsonObject data = new JsonObject();
        data.add("news", news);
        return Reply.ok(data);
    }

    private Brief brief(String id) {
        for (Brief brief : briefs) {
            if (String.valueOf(brief.id).equals(id)) {
                return brief;
            }
        }
        return null;
    }

    private SharePay ongoingPayOf(String newsId) {
        for (SharePay pay : sharePays) {
            if (pay.status == 1 && pay.newsId.equals(newsId)) {
                return pay;
            }
        }
        return null;
    }

    private synchronized Reply topic(String id, String userId) {
        Brief brief = brief(id);
        if (brief == null) {
            return Reply.fail(1, "no such topic");
        }
        brief.pv++;
        JsonObject data = counts(brief);
        for (String name : new String[]{"title", "content", "publish_time", "source_link_title", "source_link",
                "source_source_link_title", "source_source_link"}) {
            data.addProperty(name, StartArea.optString(brief.fields, name));
        }
        Integer vote = userId == null ? null : brief.votes.get(userId);
        data.addProperty("long_or_short", vote == null ? 0 : vote);
        data.addProperty("share_domain", server.getBaseUrl());
        SharePay pay = ongoingPayOf(String.valueOf(brief.id));
        data.addProperty("share_pay", pay != null);
        if (pay != null) {
            data.addProperty("rule", pay.rule);
        }
        if (brief.authorId != null) {
            JsonObject payment = new JsonObject();
            payment.addProperty("userId", brief.authorId);
            JsonObject author = new JsonObject();
            author.add("payment", payment);
            author.addProperty("name", brief.authorName);
            data.add("author", author);
        }
        data.add("tip", tipSummary(0, String.valueOf(brief.id)));
        return Reply.ok(data);
    }

    /**
     * The top-level comments in the order posted, each with its replies under "subcomments".
     */
    private synchronized Reply comments(String newsId) {
        Brief brief = brief(newsId);
        if (brief == null) {
            return Reply.fail(1, "no such topic");
        }
        JsonArray list = new JsonArray();
        for (Comment comment : brief.comments) {
            if ("0".equals(comment.parentId)) {
                JsonObject c = commentJson(comment);
                JsonArray replies = new JsonArray();
                for (Comment reply : brief.comments) {
                    if (comment.id.equals(reply.topId)) {
                        replies.add(commentJson(reply));
                    }
                }
                c.add("subcomments", replies);
                list.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.add("comments", list);
        return Reply.ok(data);
    }

    private JsonObject commentJson(Comment comment) {
        JsonObject c = new JsonObject();
        c.addProperty("id", comment.id);
        c.addProperty("news_id", comment.newsId);
        c.addProperty("comment_id", comment.parentId);
        c.addProperty("top_comment_id", comment.topId);
        c.addProperty("user_id", comment.userId);
        c.addProperty("name", comment.name);
        c.addProperty("content", comment.content);
        c.addProperty("publish_time", comment.time);
        c.addProperty("price", price("CNY"));
        c.addProperty("price_usd", price("USD"));
        c.addProperty("parent_user_id", comment.parentUserId);
        c.addProperty("parent_user_name", comment.parentUserName);
        c.addProperty("avatar", "");
        return c;
    }

    private double price(String currency) {
        return bpi.has(currency) ? bpi.get(currency).getAsDouble() : 0;
    }

    private synchronized Reply addComment(String newsId, String parentId, String text, String userId) {
        if (userId == null) {
            return AccountArea.signedOut();
        }
        Brief brief = brief(newsId);
        if (brief == null) {
            return Reply.fail(1, "no such topic");
        }
        if (text == null || text.trim().isEmpty()) {
            return Reply.fail(1, "The comment is empty");
        }
        Comment parent = null;
        if (parentId != null && !"0".equals(parentId)) {
            for (Comment c : brief.comments) {
                if (c.id.equals(parentId)) {
                    parent = c;
                }
            }
            if (parent == null) {
                return Reply.fail(1, "no such comment");
            }
        }
        Comment comment = new Comment();
        comment.id = String.valueOf(++lastCommentId);
        comment.newsId = newsId;
        comment.userId = userId;
        comment.name = userName(userId);
        comment.content = text.trim();
        comment.time = chinaTime(System.currentTimeMillis());
        linkTo(comment, parent);
        brief.comments.add(comment);
        JsonObject data = new JsonObject();
        data.add("comment", commentJson(comment));
        return Reply.ok(data);
    }

    /**
     * A vote replaces the user's earlier one; the answer holds the topic's new counts.
     */
    private synchronized Reply vote(String newsId, int longOrShort, String userId) {
        if (userId == null) {
            return AccountArea.signedOut();
        }
        Brief brief = brief(newsId);
        if (brief == null) {
            return Reply.fail(1, "no such topic");
        }
        Integer old = brief.votes.put(userId, longOrShort);
        if (old == null || old != longOrShort) {
            if (old != null) {
                if (old == 1) {
                    brief.longCount--;
                } else {
                    brief.shortCount--;
                }
            }
            if (longOrShort == 1) {
                brief.longCount++;
            } else {
                brief.shortCount++;
            }
        }
        JsonObject data = counts(brief);
        data.addProperty("long_or_short", longOrShort);
        return Reply.ok(data);
    }

    // ---- weibo

    /**
     * The posts of the languages asked for that are newer than since_id, newest first, at most a
     * page; oldest_id is the oldest post of the latest page.
     */
    private synchronized Reply weiboPage(String sinceId, String lang) {
        List<String> langs = Arrays.asList((lang == null ? "" : lang).split("\\|"));
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonObject post : weibo) {
            if (langs.contains(StartArea.optString(post, "lang"))) {
                posts.add(post);
            }
        }
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("id").getAsInt() - a.get("id").getAsInt();
            }
        });
        posts = posts.subList(0, Math.min(pageSize, posts.size()));
        int since = parseInt(sinceId);
        JsonArray topics = new JsonArray();
        for (JsonObject post : posts) {
            if (post.get("id").getAsInt() > since) {
                JsonObject content = new JsonObject();
                content.addProperty("text", StartArea.optString(post, "text"));
                content.add("pic", post.getAsJsonArray("pics"));
                JsonObject retweet = StartArea.optObject(post, "retweet");
                if (retweet != null) {
                    JsonObject r = new JsonObject();
                    for (String name : new String[]{"text", "url", "name"}) {
                        r.addProperty(name, StartArea.optString(retweet, name));
                    }
                    r.add("pic", retweet.getAsJsonArray("pics"));
                    content.add("retweet", r);
                }
                JsonObject topic = new JsonObject();
                topic.addProperty("id", StartArea.optString(post, "id"));
                topic.add("content", content);
                topic.addProperty("type", 0);
                for (String name : new String[]{"publish_time", "name", "avatar_url", "url", "avatar_small_url"}) {
                    topic.addProperty(name, StartArea.optString(post, name));
                }
                topics.add(topic);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("oldest_id", posts.isEmpty() ? 0 : posts.get(posts.size() - 1).get("id").getAsInt());
        data.add("topics", topics);
        return Reply.ok(data);
    }

    // ---- tips

    private List<Tip> tipsOf(int serviceType, String serviceId) {
        List<Tip> list = new ArrayList<Tip>();
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tip tip = tips.get(i);
            if (tip.serviceType == serviceType && tip.serviceId.equals(serviceId)) {
                list.add(tip);
            }
        }
        return list;
    }

    /**
     * {"total":{"count","amount"},"list":[tippers, newest first, each once]}.
     */
    private JsonObject tipSummary(int serviceType, String serviceId) {
        double amount = 0;
        JsonArray users = new JsonArray();
        List<String> seen = new ArrayList<String>();
        List<Tip> list = tipsOf(serviceType, serviceId);
        for (Tip tip : list) {
            amount += tip.amount;
            if (!seen.contains(tip.userId)) {
                seen.add(tip.userId);
                JsonObject user = new JsonObject();
                user.addProperty("id", tip.userId);
                user.addProperty("name", tip.name);
                users.add(user);
            }
        }
        JsonObject total = new JsonObject();
        total.addProperty("count", list.size());
        total.addProperty("amount", amount);
        JsonObject o = new JsonObject();
        o.add("total", total);
        o.add("list", users);
        return o;
    }

    /**
     * The tips of one service item older than since (unix seconds; -1 for the newest), newest
     * first, at most limit.
     */
    private synchronized Reply tipList(Map<String, String> query) {
        long since = parseInt(query.get("since"));
        int limit = Math.max(1, parseInt(query.get("limit")));
        JsonArray list = new JsonArray();
        for (Tip tip : tipsOf(parseInt(query.get("serviceType")), String.valueOf(query.get("serviceId")))) {
            if ((since < 0 || tip.time < since) && list.size() < limit) {
                JsonObject user = new JsonObject();
                user.addProperty("id", tip.userId);
                user.addProperty("name", tip.name);
                JsonObject t = new JsonObject();
                t.addProperty("id", String.valueOf(tip.id));
                t.add("crsUser", user);
                t.addProperty("amount", tip.amount);
                t.addProperty("time", tip.time);
                list.add(t);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /**
     * Pays a tip from the signer's BTC balance to the payee's, with a bill for each: the envelope
     * must be signed with the signer's key and prove the security password, and from the seed's
     * tipSmsCodeFrom up it takes the wallet's SMS code step (a bound phone, then the code issued
     * to it). Refusals carry the wallet's codes.
     */
    private Reply tip(Received request) throws Received.BadRequest {
        AccountArea accounts = server.accounts;
        AccountArea.Account payer = accounts.signer(request);
        if (payer == null) {
            return Reply.fail(WalletArea.USER_VERIFY_FAIL, "User verify fail");
        }
        JsonObject signed = AccountArea.signedData(request);
        JsonObject data = StartArea.optObject(signed, "data");
        JsonObject transfer = StartArea.optObject(data, "transfer");
        JsonObject service = StartArea.optObject(data, "service");
        boolean hasSecurityPassword;
        synchronized (accounts) {
            hasSecurityPassword = payer.hs != null;
        }
        if (!hasSecurityPassword) {
            return Reply.fail(WalletArea.NEED_SECURITY_PASSWORD, "Please set a security password first");
        }
        if (!accounts.checkSecurityPassword(payer, signed)) {
            return Reply.fail(WalletArea.WRONG_SECURITY_PASSWORD, "Wrong security password");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(StartArea.optString(transfer, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        AccountArea.Account payee = accounts.account(StartArea.optString(StartArea.optObject(transfer, "to"), "userId"));
        if (amount.signum() <= 0 || payee == null || service == null) {
            return Reply.fail(WalletArea.BAD_TRANSFER, "Not a valid tip");
        }
        if (amount.compareTo(tipSmsCodeFrom) >= 0) {
            Reply refusal = server.wallet.checkSmsCode(payer, StartArea.optObject(StartArea.optObject(signed, "auth"), "verify"));
            if (refusal != null) {
                return refusal;
            }
        }
        synchronized (accounts) {
            BigDecimal balance = payer.balances.containsKey(WalletArea.COIN) ? payer.balances.get(WalletArea.COIN) : BigDecimal.ZERO;
            if (balance.compareTo(amount) < 0) {
                return Reply.fail(WalletArea.NOT_ENOUGH, "Not enough balance: " + balance.toPlainString() + " " + WalletArea.COIN);
            }
            payer.balances.put(WalletArea.COIN, balance.subtract(amount));
            BigDecimal payeeBalance = payee.balances.containsKey(WalletArea.COIN) ? payee.balances.get(WalletArea.COIN) : BigDecimal.ZERO;
            payee.balances.put(WalletArea.COIN, payeeBalance.add(amount));
        }
        server.wallet.recordBill(payer, WalletArea.COIN, amount.negate(), REASON_TIP, payee.id);
        server.wallet.recordBill(payee, WalletArea.COIN, amount, REASON_TIP, payer.id);
        synchronized (this) {
            Tip tip = new Tip();
            tip.id = tips.size() + 1;
            tip.userId = payer.id;
            tip.name = payer.name;
            tip.serviceType = StartArea.optInt(service, "type");
            tip.serviceId = StartArea.optString(service, "id");
            tip.amount = amount.doubleValue();
            tip.time = System.currentTimeMillis() / 1000;
            tips.add(tip);
        }
        return Reply.ok(new JsonObject());
    }

    // ---- inbox

    /**
     * The others' replies to the user's comments and the system messages, oldest first.
     */
    private synchronized Reply notifications(String userId) {
        if (userId == null) {
            return AccountArea.signedOut();
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Brief brief : briefs) {
            for (Comment comment : brief.comments) {
                if (userId.equals(comment.parentUserId) && !userId.equals(comment.userId)) {
                    items.add(notification(comment.name, comment.userId, "reply", "comment", comment.time,
                            brief, comment.id, comment.parentId, comment.content));
                }
            }
        }
        for (JsonObject message : systemMessages) {
            items.add(notification(StartArea.optString(message, "user_name"), StartArea.optString(message, "user_id"),
                    "notice", "system", StartArea.optString(message, "time"), brief(StartArea.optString(message, "news_id")),
                    "0", "0", StartArea.optString(message, "text")));
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return StartArea.optString(a, "time").compareTo(StartArea.optString(b, "time"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        return Reply.ok(list);
    }

    private static JsonObject notification(String userName, String userId, String action, String type, String time,
                                           Brief brief, String commentId, String parentId, String content) {
        JsonObject news = new JsonObject();
        news.addProperty("id", brief == null ? "" : String.valueOf(brief.id));
        news.addProperty("title", brief == null ? "" : StartArea.optString(brief.fields, "title"));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", commentId);
        comment.addProperty("parent_id", parentId);
        comment.addProperty("content", content);
        JsonObject link = new JsonObject();
        link.add("news", news);
        link.add("comment", comment);
        JsonObject item = new JsonObject();
        item.addProperty("user_name", userName);
        item.addProperty("user_id", userId);
        item.addProperty("action", action);
        item.addProperty("type", type);
        item.addProperty("time", time);
        item.add("link", link);
        return item;
    }

    // ---- invite

    private Reply inviteContent(String target, String userId) {
        if (userId == null) {
            return AccountArea.signedOut();
        }
        String url = server.getBaseUrl() + "operation/invite/join/" + userId;
        JsonObject data = new JsonObject();
        data.addProperty("title", StartArea.optString(invite, "title"));
        data.addProperty("introduction", StartArea.optString(invite, "introduction"));
        data.addProperty("content", StartArea.optString(invite, "text") + " " + url);
        data.addProperty("url", url);
        data.addProperty("history_link", server.getBaseUrl() + "operation/invite/history");
        return Reply.ok(data);
    }

    /**
     * An invite by e-mail (type 1) or SMS (type 2, the number as "00" + area + number) to someone
     * who has no account yet.
     */
    private Reply sendInvite(int type, String address, String userId) {
        if (userId == null) {
            return AccountArea.signedOut();
        }
        boolean valid = type == 1 ? address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                : type == 2 && address.matches("00[0-9]{6,}");
        if (!valid) {
            return Reply.fail(1, "Enter a valid e-mail address or phone number");
        }
        if (server.accounts.find(address) != null) {
            return Reply.fail(1, "This friend already has an account");
        }
        Map<String, String> sent = new LinkedHashMap<String, String>();
        sent.put("user_id", userId);
        sent.put("type", String.valueOf(type));
        sent.put("address", address);
        synchronized (this) {
            invites.add(sent);
        }
        return Reply.ok(new JsonObject());
    }

    // ---- share to earn

    private static List<Sharer> ranked(SharePay pay) {
        List<Sharer> list = new ArrayList<Sharer>(pay.sharers);
        Collections.sort(list, new Comparator<Sharer>() {
            @Override
            public int compare(Sharer a, Sharer b) {
                return b.count - a.count;
            }
        });
        return list;
    }

    private static int totalCount(SharePay pay) {
        int total = 0;
        for (Sharer sharer : pay.sharers) {
            total += sharer.count;
        }
        return total;
    }

    /**
     * A sharer's part of the bonus, in proportion to the visitors the share brought.
     */
    private static double bonusOf(SharePay pay, Sharer sharer) {
        int total = totalCount(pay);
        return total == 0 ? 0 : pay.bonus * sharer.count / total;
    }

    /**
     * The campaign's fields that the list and the ranking share, with "me" when the user shares.
     */
    private JsonObject sharePayJson(SharePay pay, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pay.id);
        o.addProperty("news_id", pay.newsId);
        o.addProperty("rule", pay.rule);
        o.addProperty("end_time", pay.endTime);
        o.addProperty("title", pay.title);
        o.addProperty("bonus", pay.bonus);
        o.addProperty("uv", totalCount(pay));
        o.addProperty("status", pay.status);
        List<Sharer> ranked = ranked(pay);
        for (int i = 0; i < ranked.size(); i++) {
            Sharer sharer = ranked.get(i);
            if (sharer.userId.equals(userId)) {
                double bonus = bonusOf(pay, sharer);
                JsonObject me = new JsonObject();
                me.addProperty("rank", String.valueOf(i + 1));
                me.addProperty("count", sharer.count);
                me.addProperty("bonus", pay.status == 2 ? bonus : 0);
                me.addProperty("expect", bonus);
                o.add("me", me);
            }
        }
        return o;
    }

    private synchronized Reply sharePayList(String userId) {
        JsonArray list = new JsonArray();
        for (SharePay pay : sharePays) {
            JsonObject o = sharePayJson(pay, userId);
            o.addProperty("share_user_count", pay.sharers.size());
            list.add(o);
        }
        return Reply.ok(list);
    }

    /**
     * The campaign with its sharers by count; a sharer's bonus shows once the campaign is
     * finished (status 2), else -1.
     */
    private synchronized Reply shareRank(String id, String userId) {
        for (SharePay pay : sharePays) {
            if (pay.id.equals(id)) {
                JsonObject data = sharePayJson(pay, userId);
                data.addProperty("share_domain", server.getBaseUrl());
                JsonArray top = new JsonArray();
                for (Sharer sharer : ranked(pay)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", sharer.userId);
                    entry.addProperty("name", sharer.name);
                    entry.addProperty("count", sharer.count);
                    entry.addProperty("bonus", pay.status == 2 ? bonusOf(pay, sharer) : -1);
                    top.add(entry);
                }
                data.add("top", top);
                return Reply.ok(data);
            }
        }
        return Reply.fail(1, "no such campaign");
    }

    // ---- for tests

    /**
     * The invites sent so far: user_id, type (1 e-mail, 2 SMS) and address of each.
     */
    public synchronized List<Map<String, String>> invites() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(invites));
    }

    // ---- helpers

    private String userName(String userId) {
        AccountArea.Account account = server.accounts.account(userId);
        return account == null ? userId : account.name;
    }

    static String chinaTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(millis));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }
}
