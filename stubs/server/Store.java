// Stand-in for the app's backend, for local runs and tests: the in-memory data and the
// JSON views (beans) that several areas share.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Server.fail;

final class Store {
    static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();

    /** One issued SMS code. */
    static final class Code {
        final String code;
        final long expires;

        Code(String code) {
            this.code = code;
            this.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        }
    }

    final JsonObject ref;
    private final Map<String, Integer> seqs = new HashMap<String, Integer>();

    // accounts
    final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    final Map<String, Integer> byPhone = new HashMap<String, Integer>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<String, Code> loginCodes = new HashMap<String, Code>();
    final Map<String, Code> resetCodes = new HashMap<String, Code>();
    // relations: "a:b" keys
    final Set<String> friends = new HashSet<String>();
    final Map<String, JsonObject> edges = new HashMap<String, JsonObject>();
    final Set<String> follows = new HashSet<String>();
    final Set<String> likes = new HashSet<String>();
    final Set<String> favs = new HashSet<String>();
    // everything else: id -> row; fields starting with '_' are internal and never sent
    final Map<Integer, JsonObject> requests = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> teams = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> orgs = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> orgInvites = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> pins = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> posts = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> questions = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> comments = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> replies = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> images = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> tasks = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> taskComments = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> orders = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> payments = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> ledger = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> shops = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> notices = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> noticeReplies = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> meets = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> reports = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> feedback = new LinkedHashMap<Integer, JsonObject>();

    Store(JsonObject ref) {
        this.ref = ref;
    }

    static JsonObject loadReference() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("server/data.json");
        try {
            if (in == null) {
                for (String p : new String[]{"stubs/server/data.json", "server/data.json", "data.json"}) {
                    if (new File(p).isFile()) {
                        in = new FileInputStream(p);
                        break;
                    }
                }
            }
            if (in == null) throw new IllegalStateException("server/data.json not found on the classpath");
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return JsonParser.parseReader(r).getAsJsonObject();
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int next(String table) {
        Integer n = seqs.get(table);
        n = n == null ? 1 : n + 1;
        seqs.put(table, n);
        return n;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** JsonObject from key/value pairs; null values are left out of the wire form. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof String) return new JsonPrimitive((String) v);
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(el(i));
        return a;
    }

    static int gi(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            return 0;
        }
    }

    static String gs(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long gl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static JsonArray ga(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(k, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static boolean has(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    static void remove(JsonArray a, int v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == v) a.remove(i);
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> out = new ArrayList<Integer>();
        for (JsonElement e : a) out.add(e.getAsInt());
        return out;
    }

    /** Copy without the internal '_' fields. */
    static JsonObject pub(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    /** 1-based page of a list. */
    static <T> List<T> page(List<T> all, Server.Req r) {
        int from = (r.page() - 1) * r.size();
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + r.size())));
    }

    /** DataList shape: {total, data:[page]}. */
    static JsonObject dataList(List<JsonObject> all, Server.Req r) {
        return o("total", all.size(), "data", arr(page(all, r)));
    }

    static <T> List<T> newestFirst(Collection<T> rows) {
        List<T> l = new ArrayList<T>(rows);
        java.util.Collections.reverse(l);
        return l;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    static boolean contains(String hay, String needle) {
        return needle == null || needle.isEmpty() || (hay != null && hay.toLowerCase().contains(needle.toLowerCase()));
    }

    /** Comma list of URLs as the app sends them ("\"a\",\"b\"" or "a,b"). */
    static List<String> urls(String v) {
        List<String> out = new ArrayList<String>();
        if (v == null) return out;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"").matcher(v);
        boolean quoted = false;
        while (m.find()) {
            quoted = true;
            if (!m.group(1).trim().isEmpty()) out.add(m.group(1).trim());
        }
        if (!quoted) {
            for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    // ---------------------------------------------------------------- reference data

    JsonArray refArr(String key) {
        JsonElement e = ref.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    JsonObject industry(int id) {
        for (JsonElement e : refArr("industries")) if (gi(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject profession(int id) {
        for (JsonElement e : refArr("professions")) if (gi(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** Task type (top level or child) by id: {id, name, pid, ...}. */
    JsonObject taskType(int id) {
        for (JsonElement e : refArr("task_types")) {
            JsonObject t = e.getAsJsonObject();
            if (gi(t, "id") == id) return t;
            for (JsonElement c : ga(t, "child")) if (gi(c.getAsJsonObject(), "id") == id) return c.getAsJsonObject();
        }
        return null;
    }

    String taskTypeName(int id) {
        JsonObject t = taskType(id);
        return t == null ? "" : t.has("name") ? gs(t, "name") : gs(t, "info");
    }

    // ---------------------------------------------------------------- users

    JsonObject userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JsonObject user(int id) {
        JsonObject u = users.get(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    static int id(JsonObject row) {
        return gi(row, "id");
    }

    static String displayName(JsonObject u) {
        String n = gs(u, "nickname");
        return n.isEmpty() ? gs(u, "name") : n;
    }

    static String key(int a, int b) {
        return a + ":" + b;
    }

    boolean isFriend(int a, int b) {
        return friends.contains(key(a, b));
    }

    void befriend(int a, int b) {
        friends.add(key(a, b));
        friends.add(key(b, a));
    }

    void unfriend(int a, int b) {
        friends.remove(key(a, b));
        friends.remove(key(b, a));
    }

    List<Integer> friendIds(int me) {
        List<Integer> out = new ArrayList<Integer>();
        for (Integer id : users.keySet()) if (isFriend(me, id)) out.add(id);
        return out;
    }

    /** Per-pair settings of "me" about "other": is_top, is_secret, screen1, screen2 (1 on, 2 off). */
    JsonObject edge(int me, int other) {
        JsonObject e = edges.get(key(me, other));
        if (e == null) {
            e = o("is_top", 2, "is_secret", 2, "screen1", 2, "screen2", 2);
            edges.put(key(me, other), e);
        }
        return e;
    }

    static void toggle(JsonObject row, String field) {
        row.addProperty(field, gi(row, field) == 1 ? 2 : 1);
    }

    int fansCount(int uid) {
        int n = 0;
        for (String f : follows) if (f.endsWith(":" + uid)) n++;
        return n;
    }

    /** Pending friend request from a to b, or null. */
    JsonObject pendingRequest(int from, int to) {
        for (JsonObject q : requests.values()) {
            if (gi(q, "user_id") == from && gi(q, "_to") == to && gi(q, "is_agree") == 2 && gi(q, "is_ignore") != 1) return q;
        }
        return null;
    }

    /** User bean: full for the owner, public (no token, no wallet) for others. */
    JsonObject userView(JsonObject u, int viewer, String token) {
        JsonObject v = pub(u);
        int uid = id(u);
        v.addProperty("user_id", uid);
        v.addProperty("fans_number", fansCount(uid));
        if (uid == viewer) {
            v.addProperty("token", token == null ? "" : token);
            v.addProperty("amount", String.valueOf(gi(u, "_balance")));
            v.addProperty("is_friend", 4);
        } else {
            v.addProperty("token", "");
            v.remove("imtoken");
            v.remove("iden_bank_number");
            v.remove("iden_id_number");
            v.addProperty("is_fans", follows.contains(key(viewer, uid)) ? 1 : 2);
            v.addProperty("is_friend", isFriend(viewer, uid) ? 1 : pendingRequest(viewer, uid) != null ? 3 : 2);
            v.addProperty("is_top", gi(edge(viewer, uid), "is_top"));
        }
        return v;
    }

    /** ContactItem bean for a user as seen by viewer. */
    JsonObject contact(JsonObject u, int viewer) {
        int uid = id(u);
        JsonObject e = edge(viewer, uid);
        return o("user_id", uid, "user_name", displayName(u), "user_pic", gs(u, "pic"), "accid", gs(u, "accid"),
                "phone", String.valueOf(gl(u, "phone")), "profession_id", gi(u, "profession_id"),
                "profession_name", gs(u, "profession_name"), "industry_name", gs(u, "industry_name"),
                "is_friend", isFriend(viewer, uid) ? 1 : 2, "is_top", gi(e, "is_top"), "is_secret", gi(e, "is_secret"),
                "relation", isFriend(viewer, uid) ? "好友" : uid == viewer ? "自己" : "陌生人");
    }

    /** SeniorityData bean for a person, with common friends as relation. */
    JsonObject person(JsonObject u, int viewer) {
        int uid = id(u);
        JsonArray common = new JsonArray();
        int total = 0;
        for (Integer f : friendIds(uid)) {
            if (f != viewer && isFriend(viewer, f)) {
                total++;
                if (common.size() < 5) common.add(o("pic", gs(users.get(f), "pic"), "name", displayName(users.get(f))));
            }
        }
        int taskCount = 0;
        for (JsonObject t : tasks.values()) if (gi(t, "user_id") == uid) taskCount++;
        return o("id", uid, "user_id", uid, "name", displayName(u), "user_name", displayName(u), "pic", gs(u, "pic"),
                "profession_name", gs(u, "profession_name"), "industry_name", gs(u, "industry_name"),
                "info", gs(u, "info"), "is_iden", gi(u, "iden_pass") == 1 ? 1 : 2,
                "is_friend", isFriend(viewer, uid) ? 1 : 2, "friend_count", friendIds(uid).size(), "task_count", taskCount,
                "add_time", gs(u, "created_at"), "relation", o("friend_total", total, "friend_data", common));
    }

    // ---------------------------------------------------------------- teams

    JsonObject team(int id) {
        JsonObject t = teams.get(id);
        if (t == null) throw fail("团队不存在");
        return t;
    }

    JsonObject teamByTid(String tid) {
        for (JsonObject t : teams.values()) if (gs(t, "tid").equals(tid)) return t;
        throw fail("团队不存在");
    }

    /** Member rows: {user_id, is_recommend, is_show, is_comment, comment, add_money, host_money, form_type, add_time}. */
    static JsonObject member(JsonObject team, int uid) {
        for (JsonElement e : ga(team, "_members")) if (gi(e.getAsJsonObject(), "user_id") == uid) return e.getAsJsonObject();
        return null;
    }

    static List<Integer> memberIds(JsonObject team) {
        List<Integer> out = new ArrayList<Integer>();
        for (JsonElement e : ga(team, "_members")) out.add(gi(e.getAsJsonObject(), "user_id"));
        return out;
    }

    static boolean isHost(JsonObject team, int uid) {
        return gi(team, "user_id") == uid;
    }

    void addMember(JsonObject team, int uid, int formType) {
        if (member(team, uid) != null) return;
        user(uid);
        int limit = gi(team, "member_num");
        if (limit > 0 && memberIds(team).size() >= limit) throw fail("团队人数已达上限");
        ga(team, "_members").add(o("user_id", uid, "is_recommend", 2, "is_show", 1, "is_comment", 2, "comment", "",
                "add_money", 0, "host_money", 0, "form_type", formType, "add_time", now()));
    }

    static void removeMember(JsonObject team, int uid) {
        JsonArray m = ga(team, "_members");
        for (int i = m.size() - 1; i >= 0; i--) if (gi(m.get(i).getAsJsonObject(), "user_id") == uid) m.remove(i);
    }

    /** GroupListItem bean for a team as seen by viewer. */
    JsonObject groupItem(JsonObject t, int viewer) {
        JsonObject host = users.get(gi(t, "user_id"));
        JsonObject m = member(t, viewer);
        return o("id", id(t), "team_id", id(t), "name", gs(t, "name"), "pic", gs(t, "pic"), "info", gs(t, "info"),
                "team_info", gs(t, "info"), "member_num", memberIds(t).size(), "tid", gs(t, "tid"),
                "team_acc_id", gs(t, "tid"), "is_host", isHost(t, viewer) ? 1 : 2,
                "is_recommend", m == null ? 2 : gi(m, "is_recommend"), "is_show", m == null ? 2 : gi(m, "is_show"),
                "create_user_id", gi(t, "user_id"), "user_id", gi(t, "user_id"),
                "create_user_name", host == null ? "" : displayName(host), "create_name", host == null ? "" : displayName(host),
                "add_time", gs(t, "add_time"), "add_mem_price", gi(t, "add_mem_price"), "owner_income", gi(t, "owner_income"),
                "is_default", 2, "org_id", gi(t, "_org"));
    }

    /** SeniorityData bean for a team. */
    JsonObject teamCard(JsonObject t) {
        JsonObject host = users.get(gi(t, "user_id"));
        return o("id", id(t), "team_id", String.valueOf(id(t)), "tid", gs(t, "tid"), "name", gs(t, "name"),
                "pic", gs(t, "pic"), "info", gs(t, "info"), "user_id", gi(t, "user_id"),
                "user_name", host == null ? "" : displayName(host), "number", String.valueOf(memberIds(t).size()),
                "is_open", gi(t, "is_open"), "is_iden", gs(t, "certificate").isEmpty() ? 2 : 1,
                "certificate", gs(t, "certificate"), "add_time", gs(t, "add_time"), "industry_name", "");
    }

    // ---------------------------------------------------------------- wallet and payments

    int balance(int uid) {
        return gi(users.get(uid), "_balance");
    }

    /** Ledger types: 1 recharge, 2 withdrawal, 3 order payment, 4 service income, 5 protection fee, 6 group-buy, 7 reward. */
    void credit(int uid, int fen, int type, String typeName) {
        JsonObject u = users.get(uid);
        u.addProperty("_balance", gi(u, "_balance") + fen);
        record(uid, fen, type, typeName);
    }

    void debit(int uid, int fen, int type, String typeName) {
        JsonObject u = users.get(uid);
        if (gi(u, "_balance") < fen) throw fail("余额不足");
        u.addProperty("_balance", gi(u, "_balance") - fen);
        record(uid, -fen, type, typeName);
    }

    private void record(int uid, int signed, int type, String typeName) {
        int id = next("ledger");
        ledger.put(id, o("id", id, "user_id", uid, "amount", Math.abs(signed), "sign_amount", signed,
                "is_positive", signed >= 0 ? 1 : 0, "type", type, "add_time", now(), "type_name", typeName));
    }

    /**
     * Starts a payment of {@code fen} by channel 1 WeChat, 2 Alipay or 3 wallet. The wallet pays at once
     * (refusing when short); WeChat and Alipay are outside billing services, so the payment is only
     * created, stays unpaid, and the answer carries what the app hands to their SDKs.
     * Returns the payment row; its "_paid" tells whether it was settled.
     */
    JsonObject pay(int uid, int channel, int fen, String kind, int ref, String subject, int ledgerType) {
        if (channel != 1 && channel != 2 && channel != 3) throw fail("不支持的支付方式");
        if (fen < 0) throw fail("金额错误");
        int id = next("payment");
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", id);
        JsonObject p = o("id", id, "no", no, "user_id", uid, "channel", channel, "amount", fen, "kind", kind,
                "ref", ref, "subject", subject, "_paid", false, "add_time", now());
        if (channel == 3 || fen == 0) {
            if (fen > 0) debit(uid, fen, ledgerType, subject);
            p.addProperty("_paid", true);
        }
        payments.put(id, p);
        return p;
    }

    static boolean paid(JsonObject payment) {
        return payment.get("_paid").getAsBoolean();
    }

    /** PayMent bean for a payment row. */
    JsonObject payMent(JsonObject p) {
        if (paid(p)) return o("is_need_pay", 0);
        return o("is_need_pay", 1, "pay_content", payContent(p));
    }

    /** What the WeChat / Alipay SDK would be given to start the payment (never settled here). */
    String payContent(JsonObject p) {
        long ts = System.currentTimeMillis() / 1000;
        if (gi(p, "channel") == 1) {
            String appid = gs(ref, "wechat_app_id");
            String nonce = randomHex(16);
            // WeChat Pay issues the prepay id only from its own order call; here it is made up
            // from the payment number, so the WeChat SDK would not accept it.
            String prepay = "wx" + gs(p, "no");
            // WeChat's app-pay sign covers all six fields (appid, noncestr, package, partnerid,
            // prepayid, timestamp) plus the merchant key, hashed with MD5 or HMAC-SHA256. This
            // stub hashes four of them with plain SHA-256 and no key, so WeChat's check would
            // fail.
            String sign = sha256("appid=" + appid + "&noncestr=" + nonce + "&prepayid=" + prepay + "&timestamp=" + ts).substring(0, 32).toUpperCase();
            return GSON.toJson(o("appid", appid, "noncestr", nonce, "package", "Sign=WXPay", "partnerid",
                    gs(ref, "wechat_partner_id"), "prepayid", prepay, "sign", sign, "timestamp", String.valueOf(ts)));
        }
        try {
            String biz = GSON.toJson(o("out_trade_no", gs(p, "no"), "total_amount", yuan(gi(p, "amount")),
                    "subject", gs(p, "subject"), "product_code", "QUICK_MSECURITY_PAY"));
            String unsigned = "app_id=" + gs(ref, "alipay_app_id") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(fmt(ts * 1000), "UTF-8") + "&version=1.0";
            // With sign_type RSA2, Alipay expects a Base64 RSA signature made over SHA-256 with
            // the merchant's private key. Here the sign is a bare SHA-256 hex digest of the
            // unsigned string, which Alipay would reject.
            return unsigned + "&sign=" + sha256(unsigned);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- notices

    /** A message-board entry for a user (meeting requests, order events). */
    void notice(int uid, String info) {
        int id = next("notice");
        notices.put(id, o("id", id, "info", info, "create_time", now(), "_user", uid, "_read", false));
    }

    // ---------------------------------------------------------------- share pages

    String shareUrl(String base, String kind, int id) {
        return base + "/h/share/" + kind + "/" + id;
    }

    /** Title for a share page path "h/share/{kind}/{id}", or null if it names nothing. */
    String describeShare(String rel) {
        String[] p = rel.split("/");
        if (p.length != 4 || !p[1].equals("share")) return null;
        int id;
        try {
            id = Integer.parseInt(p[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject row = p[2].equals("post") ? posts.get(id) : p[2].equals("question") ? questions.get(id)
                : p[2].equals("pin") ? pins.get(id) : p[2].equals("team") ? teams.get(id) : null;
        if (row == null) return null;
        if (row.has("forum_info")) return gs(row, "forum_info");
        if (row.has("title")) return gs(row, "title");
        return gs(row, "name");
    }
}
