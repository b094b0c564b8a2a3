// Stand-in for the app's backend, for local runs and tests: accounts, login, profile,
// settings, follows, meetings, reports, feedback, the message board and profile pictures.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Server.fail;
import static server.Store.gi;
import static server.Store.gs;
import static server.Store.id;
import static server.Store.o;

final class Accounts {
    private Accounts() {
    }

    private static final String NIM_SECRET = Store.randomHex(16);

    static void register(final Server s) {
        final Store db = s.db;

        // ------------------------------------------------------------ login (no token needed)

        s.open("a/api/sendCode", r -> {
            String phone = phone(r, "phoneNumber");
            Store.Code c = new Store.Code(sixDigits());
            db.loginCodes.put(phone, c);
            System.out.println("[server] login code for " + phone + ": " + c.code);
            return o("phone", phone);
        });

        s.open("a/api/login", r -> {
            String phone = phone(r, "phone");
            checkCode(db.loginCodes, phone, r.need("captcha", "验证码"));
            Integer uid = db.byPhone.get(phone);
            JsonObject u = uid == null ? createAccount(db, phone) : db.users.get(uid);
            return login(db, u);
        });

        s.open("a/api/pwdLogin", r -> {
            String phone = phone(r, "phone");
            String pwd = r.p.get("pwd");
            if (pwd == null || pwd.isEmpty()) throw fail("密码不能为空");
            Integer uid = db.byPhone.get(phone);
            if (uid == null) throw fail("该手机号未注册");
            JsonObject u = db.users.get(uid);
            if (gs(u, "_pwd").isEmpty()) throw fail("该账号尚未设置密码，请使用验证码登录");
            if (!gs(u, "_pwd").equals(hash(phone, pwd))) throw fail("密码错误");
            return login(db, u);
        });

        s.open("a/api/updatePwdSendCode", r -> {
            String phone = phone(r, "phoneNumber");
            if (!db.byPhone.containsKey(phone)) throw fail("该手机号未注册");
            Store.Code c = new Store.Code(sixDigits());
            db.resetCodes.put(phone, c);
            System.out.println("[server] password reset code for " + phone + ": " + c.code);
            return o("phone", phone);
        });

        s.open("a/api/updatePwd", r -> {
            String phone = phone(r, "phone");
            String code = r.need("captcha", "验证码");
            String pwd = r.p.get("pwd");
            if (pwd == null || pwd.isEmpty()) throw fail("密码不能为空");
            if (!db.byPhone.containsKey(phone)) throw fail("该手机号未注册");
            if (pwd.length() < 8) throw fail("密码至少8位");
            checkCode(db.resetCodes, phone, code);
            db.users.get(db.byPhone.get(phone)).addProperty("_pwd", hash(phone, pwd));
            return o("phone", phone);
        });

        s.open("a/api/version", r -> db.ref.getAsJsonObject("latest_version"));

        s.open("a/industry/list", r -> db.refArr("industries"));

        s.open("a/profession/list", r -> {
            JsonObject ind = db.industry(r.needInt("industry_id", "行业"));
            if (ind == null) throw fail("行业不存在");
            int top = gi(ind, "pid") == 0 ? id(ind) : gi(ind, "pid");
            JsonArray out = new JsonArray();
            for (JsonElement e : db.refArr("professions")) if (gi(e.getAsJsonObject(), "pid") == top) out.add(e);
            return out;
        });

        // ------------------------------------------------------------ own profile

        s.on("a/personal/detail", r -> db.userView(r.me, r.myId(), r.token));

        s.on("a/user/update", r -> {
            JsonObject prof = db.profession(r.needInt("profession_id", "职业"));
            JsonObject ind = db.industry(r.needInt("industry_id", "行业"));
            int sex = r.needInt("sex", "性别");
            String nickname = r.str("nickname", "");
            String name = r.need("name", "姓名");
            if (prof == null) throw fail("职业不存在");
            if (ind == null) throw fail("行业不存在");
            if (sex != 1 && sex != 2) throw fail("性别错误");
            JsonObject u = r.me;
            u.addProperty("profession_id", id(prof));
            u.addProperty("profession_name", gs(prof, "info"));
            u.addProperty("industry_id", String.valueOf(id(ind)));
            u.addProperty("industry_name", gs(ind, "info"));
            u.addProperty("sex", sex);
            u.addProperty("nickname", nickname);
            u.addProperty("name", name);
            u.addProperty("professions", r.str("professions", ""));
            u.addProperty("create_user", 2);
            u.addProperty("updated_at", Store.now());
            Im.user(u);
            return db.userView(u, r.myId(), r.token);
        });

        s.on("a/user/edit", r -> {
            JsonObject u = r.me;
            int type = r.needInt("type", "类型");
            switch (type) {
                case 1: u.addProperty("pic", r.need("pic", "头像")); break;
                case 2:
                    if (gi(u, "iden_pass") == 1) throw fail("已实名认证，无法修改姓名");
                    String rn = r.str("real_name", r.str("name"));
                    if (rn == null || rn.isEmpty()) throw fail("姓名不能为空");
                    u.addProperty("real_name", rn);
                    u.addProperty("name", rn);
                    break;
                case 3: u.addProperty("nickname", r.need("nickname", "昵称")); break;
                case 4: {
                    int sex = r.needInt("sex", "性别");
                    if (sex != 1 && sex != 2) throw fail("性别错误");
                    u.addProperty("sex", sex);
                    break;
                }
                case 5: {
                    JsonObject ind = db.industry(r.needInt("industry_id", "行业"));
                    if (ind == null) throw fail("行业不存在");
                    u.addProperty("industry_id", String.valueOf(id(ind)));
                    u.addProperty("industry_name", r.str("industry_name", gs(ind, "info")));
                    break;
                }
                case 6: {
                    JsonObject prof = db.profession(r.needInt("profession_id", "职业"));
                    if (prof == null) throw fail("职业不存在");
                    u.addProperty("profession_id", id(prof));
                    u.addProperty("profession_name", r.str("profession_name", gs(prof, "info")));
                    break;
                }
                case 7: u.addProperty("info", r.str("info", "")); break;
                case 8: {
                    int t = r.needInt("account_type", "账户类型");
                    u.addProperty("account_type", t);
                    u.addProperty("type", t);
                    break;
                }
                case 9:
                case 10: {
                    List<String> urls = Store.urls(r.str(type == 9 ? "image" : "certificate"));
                    if (urls.isEmpty()) throw fail("图片不能为空");
                    for (String url : urls) {
                        int id = db.next("image");
                        db.images.put(id, o("id", id, "url", url, "user_id", r.myId(), "add_time", Store.now(),
                                "_kind", type == 9 ? "image" : "certificate"));
                    }
                    break;
                }
                case 11: u.addProperty("mobile_phone", r.need("mobile_phone", "手机号")); break;
                case 12: u.addProperty("contact", r.need("contact", "联系方式")); break;
                case 13: u.addProperty("describe", r.str("describe", "")); break;
                case 14: {
                    int v = r.needInt("is_show_contact", "状态");
                    if (v != 1 && v != 2) throw fail("状态错误");
                    u.addProperty("is_show_contact", v);
                    break;
                }
                case 15: u.addProperty("office_address", r.need("office_address", "地址")); break;
                case 16: u.addProperty("company", r.str("company", "")); break;
                case 17: u.addProperty("professions", r.str("professions", "")); break;
                default: throw fail("未知的修改类型");
            }
            u.addProperty("updated_at", Store.now());
            Im.user(u);
            return db.userView(u, r.myId(), r.token);
        });

        s.on("a/map/upLongitudeAndLatitude", r -> {
            double lng = Double.parseDouble(r.need("longitude", "经度"));
            double lat = Double.parseDouble(r.need("latitude", "纬度"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw fail("坐标错误");
            r.me.addProperty("_lng", lng);
            r.me.addProperty("_lat", lat);
            return o("longitude", lng, "latitude", lat);
        });

        s.on("a/identification/action", r -> {
            String name = r.need("iden_name", "姓名");
            String idNo = r.need("iden_id_number", "身份证号");
            String bank = r.need("iden_bank_name", "开户银行");
            String card = r.need("iden_bank_number", "银行卡号");
            String phone = r.need("iden_phone", "预留手机号");
            if (!idNo.matches("\\d{15}|\\d{17}[\\dXx]")) throw fail("身份证号格式不正确");
            if (!card.matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
            if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
            JsonObject u = r.me;
            u.addProperty("real_name", name);
            u.addProperty("name", name);
            u.addProperty("iden_id_number", idNo);
            u.addProperty("iden_bank_name", bank);
            u.addProperty("iden_bank_number", card);
            u.addProperty("_iden_phone", phone);
            u.addProperty("iden_pass", 1);
            u.addProperty("is_auth", 1);
            Im.user(u);
            return db.userView(u, r.myId(), r.token);
        });

        s.on("a/set/meetPriceEdit", r -> {
            int price = r.needInt("price", "价格");
            if (price < 0) throw fail("价格不能为负");
            r.me.addProperty("meet_price", price);
            return o("price", price);
        });

        // ------------------------------------------------------------ other people

        s.on("a/user/index", r -> {
            JsonObject u = db.user(r.needInt("user_id", "用户"));
            JsonObject v = db.userView(u, r.myId(), r.token);
            Integer teamId = r.optInt("team_id");
            int pay = 2, price = 0;
            if (teamId != null && teamId > 0 && db.teams.containsKey(teamId) && id(u) != r.myId()) {
                JsonObject t = db.teams.get(teamId);
                JsonObject m = Store.member(t, id(u));
                price = m != null && gi(m, "add_money") > 0 ? gi(m, "add_money") : gi(t, "add_mem_price");
                boolean protect = gi(t, "is_protect") == 1 && price > 0 && !db.isFriend(r.myId(), id(u));
                pay = protect && !Social.protectionPaid(db, r.myId(), id(u), teamId) ? 1 : 2;
            }
            v.addProperty("is_team_pay", pay);
            v.addProperty("team_pay", price);
            if (gi(u, "is_show_contact") != 1 && !db.isFriend(r.myId(), id(u)) && id(u) != r.myId()) v.remove("contact");
            return v;
        });

        s.on("a/user/counts", r -> {
            int uid = db.user(r.needInt("user_id", "用户")).get("id").getAsInt();
            int meets = 0, ordersDone = 0, created = 0, joined = 0, liked = 0;
            for (JsonObject m : db.meets.values()) if (gi(m, "user_id") == uid) meets++;
            for (JsonObject o : db.orders.values()) if (gi(o, "_seller") == uid) ordersDone++;
            for (JsonObject t : db.teams.values()) {
                if (gi(t, "user_id") == uid) created++;
                else if (Store.member(t, uid) != null) joined++;
            }
            for (String l : db.likes) {
                String[] p = l.split(":");
                JsonObject item = p[0].equals("post") ? db.posts.get(Integer.parseInt(p[1]))
                        : p[0].equals("question") ? db.questions.get(Integer.parseInt(p[1])) : null;
                if (item != null && gi(item, "user_id") == uid) liked++;
            }
            return o("person_value", (double) (db.fansCount(uid) + liked), "meet_value", (double) meets,
                    "order_value", (double) ordersDone, "group_value", (double) created, "bt_group_value", (double) joined);
        });

        s.on("a/fans/edit", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            if (uid == r.myId()) throw fail("不能关注自己");
            String k = Store.key(r.myId(), uid);
            if (db.follows.remove(k)) return new Server.Ok("取消关注成功!", o("is_fans", 2, "fans_number", db.fansCount(uid)));
            db.follows.add(k);
            return new Server.Ok("关注成功!", o("is_fans", 1, "fans_number", db.fansCount(uid)));
        });

        s.on("a/fans/numUser", r -> o("fans_number", db.fansCount(id(db.user(r.needInt("user_id", "用户"))))));

        s.on("a/set/screenForum", r -> {
            int type = r.needInt("type", "类型");
            int uid = id(db.user(r.needInt("user_id", "用户")));
            if (type != 1 && type != 2) throw fail("类型错误");
            if (uid == r.myId()) throw fail("不能屏蔽自己");
            JsonObject e = db.edge(r.myId(), uid);
            Store.toggle(e, type == 1 ? "screen1" : "screen2");
            return o("screen1", gi(e, "screen1"), "screen2", gi(e, "screen2"), "set_to_home", gi(e, "is_top"));
        });

        s.on("a/set/getScreen", r -> {
            JsonObject e = db.edge(r.myId(), id(db.user(r.needInt("user_id", "用户"))));
            return o("screen1", gi(e, "screen1"), "screen2", gi(e, "screen2"), "set_to_home", gi(e, "is_top"));
        });

        s.on("a/friend/isTop", r -> o("is_top", gi(db.edge(r.myId(), id(db.user(r.needInt("user_id", "用户")))), "is_top")));

        s.on("a/friend/setTop", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            if (!db.isFriend(r.myId(), uid)) throw fail("对方不是您的好友");
            JsonObject e = db.edge(r.myId(), uid);
            Store.toggle(e, "is_top");
            return o("is_top", gi(e, "is_top"));
        });

        s.on("a/set/meet", r -> {
            long time = Long.parseLong(r.need("time", "时间"));
            int uid = id(db.user(r.needInt("user_id", "用户")));
            String address = r.need("address", "地点");
            String phone = r.need("phone", "联系电话");
            String info = r.str("info", "");
            if (uid == r.myId()) throw fail("不能约见自己");
            if (time < System.currentTimeMillis() - 60 * 1000L) throw fail("约见时间不能早于当前时间");
            int id = db.next("meet");
            db.meets.put(id, o("id", id, "from_user_id", r.myId(), "user_id", uid, "time", time, "address", address,
                    "phone", phone, "info", info, "add_time", Store.now()));
            db.notice(uid, Store.displayName(r.me) + " 请求约见您：" + Store.fmt(time) + "，地点：" + address
                    + "，电话：" + phone + (info.isEmpty() ? "" : "，留言：" + info));
            return o("id", id);
        });

        s.on("a/forum/addReport", r -> {
            String text = r.need("anymore", "举报内容");
            int uid = id(db.user(r.needInt("user_id", "被举报用户")));
            int id = db.next("report");
            db.reports.put(id, o("id", id, "from_user_id", r.myId(), "user_id", uid, "info", text, "add_time", Store.now()));
            return o("is_need_pay", 0);
        });

        s.on("a/my/feedback", r -> {
            String info = r.need("info", "反馈内容");
            int id = db.next("feedback");
            db.feedback.put(id, o("id", id, "user_id", r.myId(), "info", info, "add_time", Store.now()));
            return o("id", id);
        });

        // ------------------------------------------------------------ message board

        s.on("a/notice/count", r -> {
            int n = 0;
            for (JsonObject nt : db.notices.values()) {
                if (gi(nt, "_user") == r.myId() && !nt.get("_read").getAsBoolean()) n++;
            }
            return o("count", n);
        });

        s.on("a/notice/list", r -> {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject nt : Store.newestFirst(db.notices.values())) if (gi(nt, "_user") == r.myId()) mine.add(nt);
            JsonArray out = new JsonArray();
            for (JsonObject nt : Store.page(mine, r)) {
                nt.addProperty("_read", true);
                JsonArray rep = new JsonArray();
                for (JsonObject x : db.noticeReplies.values()) if (gi(x, "notice_id") == id(nt)) rep.add(x.deepCopy());
                JsonObject v = Store.pub(nt);
                v.addProperty("count", rep.size());
                v.add("reply", rep);
                out.add(v);
            }
            return out;
        });

        s.on("a/notice/reply", r -> {
            String info = r.need("info", "回复内容");
            JsonObject nt = db.notices.get(r.needInt("notice_id", "留言"));
            if (nt == null || gi(nt, "_user") != r.myId()) throw fail("留言不存在");
            int id = db.next("noticeReply");
            JsonObject x = o("id", id, "notice_id", id(nt), "user_id", r.myId(), "create_time", Store.now(),
                    "is_admin", 2, "info", info);
            db.noticeReplies.put(id, x);
            return x;
        });

        // ------------------------------------------------------------ profile pictures and certificates

        for (final String kind : new String[]{"image", "certificate"}) {
            String cap = kind.equals("image") ? "Image" : "Certificate";
            s.on("a/pic/listUser" + cap, r -> {
                int uid = id(db.user(r.needInt("user_id", "用户")));
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonObject img : Store.newestFirst(db.images.values())) {
                    if (gi(img, "user_id") == uid && gs(img, "_kind").equals(kind)) all.add(Store.pub(img));
                }
                return Store.dataList(all, r);
            });
            s.on("a/pic/deleteUser" + cap, r -> {
                List<Integer> ids = r.ids("img_id");
                if (ids.isEmpty()) throw fail("图片不能为空");
                for (int id : ids) {
                    JsonObject img = db.images.get(id);
                    if (img == null || !gs(img, "_kind").equals(kind)) throw fail("图片不存在");
                    if (gi(img, "user_id") != r.myId()) throw fail("只能删除自己的图片");
                }
                for (int id : ids) db.images.remove(id);
                return "删除成功";
            });
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String phone(Server.Req r, String field) {
        String phone = r.need(field, "手机号");
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return phone;
    }

    private static String sixDigits() {
        return String.format("%06d", Store.RND.nextInt(1000000));
    }

    private static void checkCode(java.util.Map<String, Store.Code> codes, String phone, String code) {
        Store.Code c = codes.get(phone);
        if (c == null) throw fail("请先获取验证码");
        if (c.expires < System.currentTimeMillis()) {
            codes.remove(phone);
            throw fail("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) throw fail("验证码错误");
        codes.remove(phone);
    }

    private static String hash(String phone, String pwd) {
        return Store.sha256(phone + ":" + pwd);
    }

    private static JsonObject createAccount(Store db, String phone) {
        int id = db.next("user");
        String tail = phone.substring(phone.length() - 4);
        JsonObject u = o("id", id, "phone", Long.parseLong(phone), "name", "用户" + tail, "nickname", "用户" + tail,
                "real_name", "", "sex", 0, "pic", "", "type", 1, "account_type", 1, "create_user", 1,
                "created_at", Store.now(), "updated_at", Store.now(), "login_ip", "",
                "accid", "mv" + id, "imtoken", Store.sha256("nim:" + id + ":" + NIM_SECRET).substring(0, 32),
                "industry_id", "", "industry_name", "", "profession_name", "", "professions", "", "info", "",
                "describe", "", "company", "", "contact", "", "office_address", "", "number", String.format("MV%06d", id),
                "is_show_contact", 2, "is_show_wallet", 1, "is_person", 1, "iden_pass", 2, "is_auth", 0,
                "meet_price", 0, "rate", 0, "_balance", 0, "_pwd", "");
        int start = gi(db.ref, "new_account_balance");
        db.users.put(id, u);
        db.byPhone.put(phone, id);
        Im.user(u);
        if (start > 0) db.credit(id, start, 1, "开户余额");
        return u;
    }

    private static JsonObject login(Store db, JsonObject u) {
        String token = Store.randomHex(24);
        db.tokens.put(token, id(u));
        u.addProperty("login_time", Store.now());
        return db.userView(u, id(u), token);
    }
}
