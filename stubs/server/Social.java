// Stand-in for the app's backend, for local runs and tests: friends and friend requests,
// teams (能人团 and cooperation teams) and their members, organisations, group-buy campaigns,
// and the people lists of the plaza.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Server.fail;
import static server.Store.ga;
import static server.Store.gi;
import static server.Store.gs;
import static server.Store.id;
import static server.Store.o;

final class Social {
    private Social() {
    }

    static void register(final Server s) {
        final Store db = s.db;

        // ------------------------------------------------------------ friends and requests

        s.on("a/friend/add", r -> {
            int me = r.myId();
            Integer owner = r.optInt("owner_id");
            if (owner != null && owner != me) throw fail("申请人与当前登录用户不符");
            int uid = id(db.user(r.needInt("user_id", "用户")));
            if (uid == me) throw fail("不能添加自己为好友");
            if (db.isFriend(me, uid)) throw fail("你们已经是好友了");
            if (db.pendingRequest(me, uid) != null) throw fail("已发送过好友申请，请等待对方同意");
            Integer teamId = r.optInt("team_id");
            if (teamId != null && teamId > 0) {
                JsonObject t = db.team(teamId);
                JsonObject m = Store.member(t, uid);
                int price = m != null && gi(m, "add_money") > 0 ? gi(m, "add_money") : gi(t, "add_mem_price");
                if (gi(t, "is_protect") == 1 && price > 0 && !protectionPaid(db, me, uid, teamId)) {
                    throw fail("该用户已被设置团友保护，请先支付保护费");
                }
            }
            int id = db.next("request");
            JsonObject q = o("id", id, "user_id", me, "_to", uid, "form_type", r.num("form_type", 6),
                    "team_id", teamId != null && teamId > 0 ? teamId : null, "is_agree", 2, "is_ignore", 2,
                    "add_time", Store.now());
            db.requests.put(id, q);
            Im.notice(db, Im.FRIENDS, uid, o("type", 201, "frend_id", me, "team_id", q.get("team_id"),
                    "time", gs(q, "add_time"), "title", Store.displayName(r.me) + " 请求添加您为好友",
                    "user_name", Store.displayName(r.me)));
            return requestView(db, q, uid);
        });

        s.on("a/friend/askForList", r -> {
            int agree = r.num("is_agree", 0);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject q : Store.newestFirst(db.requests.values())) {
                if (gi(q, "_to") != r.myId() || gi(q, "is_ignore") == 1) continue;
                if (agree != 0 && gi(q, "is_agree") != agree) continue;
                out.add(requestView(db, q, r.myId()));
            }
            return Store.dataList(out, r);
        });

        s.on("a/friend/allowAskFor", r -> {
            JsonObject q = myRequest(db, r, r.needInt("id", "申请"));
            int from = gi(q, "user_id");
            db.befriend(r.myId(), from);
            q.addProperty("is_agree", 1);
            int teamId = gi(q, "team_id");
            if (r.num("is_team", 2) == 1 && teamId > 0 && db.teams.containsKey(teamId)) {
                JsonObject t = db.teams.get(teamId);
                if (Store.isHost(t, r.myId())) db.addMember(t, from, gi(q, "form_type"));
            }
            return requestView(db, q, r.myId());
        });

        s.on("a/friend/ignoreAskFor", r -> {
            JsonObject q = myRequest(db, r, r.needInt("id", "申请"));
            q.addProperty("is_ignore", 1);
            return requestView(db, q, r.myId());
        });

        s.on("a/friend/isFriend", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            return o("is_friend", db.isFriend(r.myId(), uid) ? 1 : db.pendingRequest(r.myId(), uid) != null ? 2 : 0);
        });

        s.on("a/friend/delete", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            if (!db.isFriend(r.myId(), uid)) throw fail("对方不是您的好友");
            db.unfriend(r.myId(), uid);
            return o("user_id", uid);
        });

        s.on("a/friend/list", r -> {
            String like = r.str("like");
            JsonArray out = new JsonArray();
            if (r.num("is_nearby", 2) == 1) {
                if (!r.me.has("_lat")) return out;
                double km = db.ref.has("nearby_km") ? db.ref.get("nearby_km").getAsDouble() : 10;
                final Map<Integer, Double> dist = new LinkedHashMap<Integer, Double>();
                for (JsonObject u : db.users.values()) {
                    if (id(u) == r.myId() || !u.has("_lat")) continue;
                    double d = distanceKm(r.me, u);
                    if (d <= km && matches(u, like)) dist.put(id(u), d);
                }
                List<Integer> near = new ArrayList<Integer>(dist.keySet());
                Collections.sort(near, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return Double.compare(dist.get(a), dist.get(b));
                    }
                });
                for (int uid : near) {
                    JsonObject c = db.contact(db.users.get(uid), r.myId());
                    c.addProperty("distance", String.format("%.1fkm", dist.get(uid)));
                    out.add(c);
                }
                return out;
            }
            for (int f : db.friendIds(r.myId())) if (matches(db.users.get(f), like)) out.add(db.contact(db.users.get(f), r.myId()));
            return out;
        });

        s.on("a/friend/friendList", r -> {
            JsonArray out = new JsonArray();
            for (int f : db.friendIds(r.myId())) out.add(db.contact(db.users.get(f), r.myId()));
            return out;
        });

        s.on("a/friend/editSecret", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            JsonObject e = db.edge(r.myId(), uid);
            Store.toggle(e, "is_secret");
            return o("is_secret", gi(e, "is_secret"));
        });

        s.on("a/user/put", r -> {
            int price = r.needInt("price", "金额");
            if (price <= 0) throw fail("金额错误");
            Integer uid = r.optInt("user_id");
            Integer teamId = r.optInt("team_id");
            if (uid == null) throw fail("用户不能为空");
            db.user(uid);
            JsonObject t = teamId == null || teamId <= 0 ? null : db.team(teamId);
            JsonObject p = db.pay(r.myId(), r.needInt("type", "支付方式"), price, "protect", t == null ? 0 : id(t),
                    "团友保护费", 5);
            p.addProperty("_target", uid);
            if (Store.paid(p)) db.credit(t == null ? uid : gi(t, "user_id"), price, 5, "团友保护费收入");
            return db.payMent(p);
        });

        // ------------------------------------------------------------ teams

        s.on("a/team/add", r -> {
            String name = r.need("name", "团名称");
            int limit = r.needInt("team_member_num", "团人数");
            if (limit < 1) throw fail("团人数至少为1");
            List<Integer> uids = r.ids("team_user");
            if (uids.size() + 1 > limit) throw fail("成员人数超过团人数上限");
            onlyFriends(db, r, uids);
            JsonObject t = newTeam(db, r.myId(), 1, name, r.str("info", ""), r.str("pic", ""), 1);
            t.addProperty("member_num", limit);
            for (int uid : uids) if (uid != r.myId()) db.addMember(t, uid, 1);
            Im.team(db, t);
            return db.groupItem(t, r.myId());
        });

        s.on("a/friend/newAssTeam", r -> {
            Integer teamId = r.optInt("team_id");
            List<Integer> uids = r.ids("team_user");
            onlyFriends(db, r, uids);
            JsonObject t;
            if (teamId != null && teamId > 0) {
                t = db.team(teamId);
                if (!Store.isHost(t, r.myId())) throw fail("只有团长可以创建团队群聊");
            } else {
                t = newTeam(db, r.myId(), 2, r.need("team_name", "团名称"), r.str("team_info", ""), r.str("pic", ""),
                        r.num("is_open", 2) == 1 ? 1 : 2);
                t.addProperty("certificate", r.str("certificate", ""));
                t.addProperty("nature", r.str("nature", ""));
                for (int linked : r.ids("team_ids")) {
                    db.team(linked);
                    if (linked != id(t) && !Store.has(ga(t, "_linked"), linked)) ga(t, "_linked").add(linked);
                }
            }
            for (int uid : uids) if (uid != r.myId()) db.addMember(t, uid, 1);
            Im.team(db, t);
            return db.groupItem(t, r.myId());
        });

        s.on("a/team/list", r -> {
            // user_id 0 (a list opened without a user, e.g. the "move to" picker) means the caller.
            int asked = r.num("user_id", r.myId());
            int uid = id(db.user(asked == 0 ? r.myId() : asked));
            int isCreate = r.num("is_create", 0);
            int groupType = r.num("groupType", 0);
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.newestFirst(db.teams.values())) {
                JsonObject m = Store.member(t, uid);
                boolean ok;
                if (isCreate == 1) ok = Store.isHost(t, uid);
                else if (isCreate != 0) ok = m != null;
                else ok = m != null && (groupType != 1 || gi(t, "kind") == 1) && (uid == r.myId() || gi(m, "is_show") != 2);
                if (ok) {
                    JsonObject v = db.groupItem(t, uid);
                    if (uid != r.myId()) v.addProperty("is_host", Store.isHost(t, r.myId()) ? 1 : 2);
                    out.add(v);
                }
            }
            return out;
        });

        s.on("a/friend/AssTeamList", r -> teamsOf(db, r.myId(), r.myId(), 2, false));
        s.on("a/user/ownerTeam", r -> teamsOf(db, id(db.user(r.needInt("user_id", "用户"))), r.myId(), 0, true));
        s.on("a/user/getperson", r -> teamsOf(db, id(db.user(r.needInt("user_id", "用户"))), r.myId(), 2, false));

        s.on("a/team/listRecommend", r -> {
            int uid = id(db.user(r.num("user_id", r.myId())));
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.newestFirst(db.teams.values())) {
                JsonObject m = Store.member(t, uid);
                if (m != null && gi(m, "is_recommend") == 1) out.add(db.groupItem(t, uid));
            }
            return out;
        });

        s.on("a/options_team/list", r -> db.refArr("team_options"));
        s.on("a/team/listAssess", r -> db.refArr("assess_tags"));

        s.on("a/team/listMember", r -> {
            int type = r.needInt("team_type", "类型");
            JsonArray out = new JsonArray();
            if (type == 2) {
                for (int f : db.friendIds(r.myId())) out.add(db.contact(db.users.get(f), r.myId()));
                return out;
            }
            JsonObject t = db.team(r.needInt("team_id", "团队"));
            for (JsonElement e : ga(t, "_members")) {
                JsonObject m = e.getAsJsonObject();
                if (type == 3 && gi(m, "is_show") == 2 && gi(m, "user_id") != r.myId()) continue;
                JsonObject c = db.contact(db.users.get(gi(m, "user_id")), r.myId());
                for (String k : new String[]{"is_recommend", "is_comment", "comment", "add_money", "host_money"}) c.add(k, m.get(k));
                c.addProperty("host_user_id", gi(t, "user_id"));
                c.addProperty("nature", gs(t, "nature"));
                // Per member: 1 once the host has set a charge-protection amount for them (the app
                // then shows the amounts and a lock), else 2.
                c.addProperty("is_open", gi(m, "add_money") > 0 ? 1 : 2);
                c.addProperty("relation", Store.isHost(t, gi(m, "user_id")) ? "团长" : "团员");
                out.add(c);
            }
            return out;
        });

        s.on("a/friend/editRecommend", r -> {
            JsonObject t = db.team(r.needInt("team_id", "团队"));
            if (!Store.isHost(t, r.myId())) throw fail("只有团长可以设置推荐");
            JsonObject m = Store.member(t, r.needInt("user_id", "用户"));
            if (m == null) throw fail("该用户不是团队成员");
            Store.toggle(m, "is_recommend");
            return o("is_recommend", gi(m, "is_recommend"));
        });

        s.on("a/my/isShowInTeam", r -> {
            JsonObject m = Store.member(db.team(r.needInt("team_id", "团队")), r.myId());
            if (m == null) throw fail("您不是该团队成员");
            Store.toggle(m, "is_show");
            return o("is_show", gi(m, "is_show"));
        });

        s.on("a/team/setDetail", r -> {
            JsonObject t = db.team(r.needInt("team_id", "团队"));
            if (Store.member(t, r.myId()) == null) throw fail("您不是该团队成员");
            return setting(db, t, r.base);
        });

        s.on("a/team/set", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            String type = r.need("type", "类型");
            if (type.equals("1")) {
                t.addProperty("info", r.str("info", ""));
            } else if (type.equals("5")) {
                Integer n = r.optInt("member_num");
                int limit = n != null ? n : Integer.parseInt(r.need("info", "团人数"));
                if (limit < Store.memberIds(t).size()) throw fail("团人数不能少于现有成员数");
                t.addProperty("member_num", limit);
            } else if (type.equals("6")) {
                t.addProperty("pic", r.need("pic", "头像"));
            } else if (type.equals("2")) {
                Store.toggle(t, "is_protect");
            } else if (type.equals("4")) {
                Store.toggle(t, "is_recommend");
            } else {
                throw fail("未知的设置类型");
            }
            return setting(db, t, r.base);
        });

        s.on("a/team/editProtect", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            JsonObject m = Store.member(t, r.needInt("user_id", "用户"));
            if (m == null) throw fail("该用户不是团队成员");
            int add = r.needInt("add_money", "保护金额"), host = r.num("host_money", 0);
            if (add < 0 || host < 0 || host > add) throw fail("金额错误");
            m.addProperty("add_money", add);
            m.addProperty("host_money", host);
            return o("user_id", gi(m, "user_id"), "add_money", add, "host_money", host);
        });

        s.on("a/team/addMember", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            List<Integer> uids = r.ids("user_ids");
            if (uids.isEmpty()) throw fail("请选择成员");
            onlyFriends(db, r, uids);
            for (int uid : uids) db.addMember(t, uid, 1);
            return o("member_num", Store.memberIds(t).size());
        });

        s.on("a/team/moveMember", r -> {
            JsonObject from = hostedTeam(db, r, r.needInt("origin_team_id", "原团队"));
            JsonObject to = hostedTeam(db, r, r.needInt("target_team_id", "目标团队"));
            if (from == to) throw fail("目标团队与原团队相同");
            List<Integer> uids = r.ids("user_ids");
            if (uids.isEmpty()) throw fail("请选择成员");
            for (int uid : uids) {
                if (Store.member(from, uid) == null) throw fail("该用户不是团队成员");
                if (Store.isHost(from, uid)) throw fail("不能移动团长");
            }
            for (int uid : uids) {
                db.addMember(to, uid, 1);
                Store.removeMember(from, uid);
            }
            return o("origin", Store.memberIds(from).size(), "target", Store.memberIds(to).size());
        });

        s.on("a/team/delete", r -> {
            JsonObject t = db.team(r.needInt("team_id", "团队"));
            if (Store.member(t, r.myId()) == null) throw fail("您不是该团队成员");
            if (Store.isHost(t, r.myId())) dissolve(db, t);
            else Store.removeMember(t, r.myId());
            return o("team_id", id(t));
        });

        s.on("a/friend/AssTeamDelete", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            dissolve(db, t);
            return o("team_id", id(t));
        });

        s.on("a/friend/assembleGroup", r -> {
            JsonObject t = db.teamByTid(r.need("tid", "群号"));
            JsonArray out = new JsonArray();
            for (JsonElement e : ga(t, "_members")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject u = db.users.get(gi(m, "user_id"));
                out.add(o("user_id", id(u), "accid", gs(u, "accid"), "pic", gs(u, "pic"), "sex", gi(u, "sex"),
                        "form_type", gi(m, "form_type"), "nickname", gs(u, "nickname"), "real_name", gs(u, "real_name"),
                        "name", gs(u, "name"), "profession_name", gs(u, "profession_name"), "professions", gs(u, "professions"),
                        "industry_name", gs(u, "industry_name"), "number", String.valueOf(Store.gl(u, "phone")),
                        "teamnickname", Store.displayName(u), "is_host", Store.isHost(t, id(u)) ? 1 : 2));
            }
            return out;
        });

        s.on("a/friend/searchList", r -> {
            String q = r.str("search", "");
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.newestFirst(db.teams.values())) {
                if (!Store.contains(gs(t, "name"), q)) continue;
                if (gi(t, "is_open") != 1 && Store.member(t, r.myId()) == null) continue;
                out.add(o("name", gs(t, "name"), "certificate", gs(t, "certificate"), "ream_info", gs(t, "info"),
                        "pic", gs(t, "pic"), "team_acc_id", gs(t, "tid"), "add_time", gs(t, "add_time"),
                        "team_id", id(t), "is_iden", gs(t, "certificate").isEmpty() ? 2 : 1));
            }
            return out;
        });

        s.on("a/friend/isTops", r -> tops(db.teamByTid(r.need("tid", "群号")), r.myId()));

        s.on("a/friend/setTops", r -> {
            JsonObject t = db.teamByTid(r.need("tid", "群号"));
            if (Store.member(t, r.myId()) == null) throw fail("您不是该团队成员");
            JsonArray tops = ga(t, "_tops");
            if (Store.has(tops, r.myId())) Store.remove(tops, r.myId());
            else tops.add(r.myId());
            return tops(t, r.myId());
        });

        s.on("a/friend/setOpen", r -> {
            JsonObject t = db.teamByTid(r.need("tid", "群号"));
            if (!Store.isHost(t, r.myId())) throw fail("只有团长可以设置公开");
            Store.toggle(t, "is_open");
            return tops(t, r.myId());
        });

        s.on("a/able_person/getTeamlist", r -> {
            List<JsonObject> open = new ArrayList<JsonObject>();
            for (JsonObject t : Store.newestFirst(db.teams.values())) if (gi(t, "is_open") == 1) open.add(t);
            if (r.num("is_home", 0) == 1) {
                Collections.sort(open, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return Store.memberIds(b).size() - Store.memberIds(a).size();
                    }
                });
            }
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.page(open, r)) out.add(db.teamCard(t));
            return out;
        });

        s.on("a/team/gl_team", r -> {
            JsonArray out = new JsonArray();
            Integer teamId = r.optInt("team_id");
            if (teamId == null) return out;
            for (int linked : Store.ints(ga(db.team(teamId), "_linked"))) {
                if (db.teams.containsKey(linked)) out.add(db.teamCard(db.teams.get(linked)));
            }
            return out.size() == 0 ? null : out;
        });

        s.on("a/team/invite_gl_team", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            List<Integer> ids = r.ids("team_ids");
            if (ids.isEmpty()) throw fail("请选择团队");
            for (int linked : ids) db.team(linked);
            for (int linked : ids) if (linked != id(t) && !Store.has(ga(t, "_linked"), linked)) ga(t, "_linked").add(linked);
            return o("count", ga(t, "_linked").size());
        });

        s.on("a/team/delete_gl_team", r -> {
            JsonObject t = hostedTeam(db, r, r.needInt("team_id", "团队"));
            for (int linked : r.ids("team_ids")) Store.remove(ga(t, "_linked"), linked);
            return o("count", ga(t, "_linked").size());
        });

        // ------------------------------------------------------------ organisations

        s.on("a/team/orgcreate", r -> {
            int id = db.next("org");
            JsonObject org = o("id", id, "name", r.need("name", "组织名称"), "pic", r.str("pic", ""),
                    "info", r.str("info", ""), "is_open", r.num("is_open", 2) == 1 ? 1 : 2, "user_id", r.myId(),
                    "add_time", Store.now());
            ga(org, "_admins").add(r.myId());
            ga(org, "_teams");
            List<Integer> tids = r.ids("tids");
            for (int t : tids) db.team(t);
            db.orgs.put(id, org);
            for (int t : tids) inviteTeam(db, org, db.teams.get(t), r.me);
            return orgInfo(db, org, r.myId());
        });

        s.on("a/team/orgsetlist", r -> orgInfo(db, org(db, r.needInt("org_id", "组织")), r.myId()));

        s.on("a/team/orgSet", r -> {
            JsonObject org = adminOrg(db, r);
            int type = r.needInt("type", "类型");
            if (type == 1) org.addProperty("name", r.need("name", "组织名称"));
            else if (type == 2) org.addProperty("pic", r.need("pic", "头像"));
            else if (type == 3) org.addProperty("info", r.str("info", ""));
            else if (type == 4) {
                int open = r.needInt("is_open", "公开状态");
                if (open != 1 && open != 2) throw fail("公开状态错误");
                org.addProperty("is_open", open);
            } else throw fail("未知的设置类型");
            return orgInfo(db, org, r.myId());
        });

        s.on("a/team/inviteTeam", r -> {
            JsonObject org = adminOrg(db, r);
            List<Integer> ids = r.ids("tids");
            if (ids.isEmpty()) throw fail("请选择团队");
            for (int t : ids) db.team(t);
            int sent = 0;
            for (int t : ids) sent += inviteTeam(db, org, db.teams.get(t), r.me);
            return o("invited", sent);
        });

        s.on("a/team/removeTeam", r -> {
            JsonObject org = adminOrg(db, r);
            for (int t : r.ids("team_id")) {
                Store.remove(ga(org, "_teams"), t);
                if (db.teams.containsKey(t) && gi(db.teams.get(t), "_org") == id(org)) db.teams.get(t).remove("_org");
            }
            return orgInfo(db, org, r.myId());
        });

        s.on("a/team/inviteUser", r -> {
            JsonObject org = adminOrg(db, r);
            List<Integer> ids = r.ids("user_ids");
            if (ids.isEmpty()) throw fail("请选择成员");
            for (int uid : ids) db.user(uid);
            int sent = 0;
            for (int uid : ids) {
                if (Store.has(ga(org, "_admins"), uid) || pendingInvite(db, org, uid, 0) != null) continue;
                invite(db, org, r.me, uid, 0, "邀请您成为组织「" + gs(org, "name") + "」的管理员");
                sent++;
            }
            return o("invited", sent);
        });

        s.on("a/team/removeUser", r -> {
            JsonObject org = org(db, r.needInt("org_id", "组织"));
            if (gi(org, "user_id") != r.myId()) throw fail("只有组织创建者可以移除管理员");
            for (int uid : r.ids("user_id")) {
                if (uid == gi(org, "user_id")) throw fail("不能移除组织创建者");
                Store.remove(ga(org, "_admins"), uid);
            }
            return orgInfo(db, org, r.myId());
        });

        s.on("a/team/orgagreeList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject x : Store.newestFirst(db.orgInvites.values())) {
                if (gi(x, "user_id") == r.myId() && gi(x, "is_agree") == 1) out.add(Store.pub(x));
            }
            return out;
        });

        s.on("a/team/orgagree", r -> {
            JsonObject x = myInvite(db, r, r.needInt("agree_id", "邀请"));
            JsonObject org = org(db, gi(x, "org_id"));
            int teamId = gi(x, "_team");
            if (teamId > 0) {
                JsonObject t = db.team(teamId);
                if (!Store.has(ga(org, "_teams"), teamId)) ga(org, "_teams").add(teamId);
                t.addProperty("_org", id(org));
            } else if (!Store.has(ga(org, "_admins"), r.myId())) {
                ga(org, "_admins").add(r.myId());
            }
            x.addProperty("is_agree", 2);
            return Store.pub(x);
        });

        s.on("a/team/orgIgnore", r -> {
            JsonObject x = myInvite(db, r, r.needInt("nore_id", "邀请"));
            x.addProperty("is_agree", 3);
            return Store.pub(x);
        });

        s.on("a/team/ownerOrg", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            JsonArray out = new JsonArray();
            for (JsonObject org : Store.newestFirst(db.orgs.values())) {
                boolean in = Store.has(ga(org, "_admins"), uid);
                for (int t : Store.ints(ga(org, "_teams"))) in |= db.teams.containsKey(t) && Store.member(db.teams.get(t), uid) != null;
                if (in) {
                    out.add(o("id", id(org), "org_id", id(org), "name", gs(org, "name"), "pic", gs(org, "pic"),
                            "info", gs(org, "info"), "member_num", ga(org, "_teams").size(), "user_id", gi(org, "user_id"),
                            "create_user_id", gi(org, "user_id"), "add_time", gs(org, "add_time"),
                            "is_host", gi(org, "user_id") == r.myId() ? 1 : 2));
                }
            }
            return out;
        });

        s.on("a/team/orgList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject org : Store.newestFirst(db.orgs.values())) {
                if (gi(org, "is_open") != 1 && !Store.has(ga(org, "_admins"), r.myId())) continue;
                JsonObject owner = db.users.get(gi(org, "user_id"));
                out.add(o("id", id(org), "org_id", id(org), "name", gs(org, "name"), "pic", gs(org, "pic"),
                        "info", gs(org, "info"), "user_id", gi(org, "user_id"), "user_name", Store.displayName(owner),
                        "number", String.valueOf(ga(org, "_teams").size()), "is_open", gi(org, "is_open"),
                        "is_host", gi(org, "user_id") == r.myId() ? 1 : 0, "add_time", gs(org, "add_time"),
                        "industry_name", ""));
            }
            return out;
        });

        // ------------------------------------------------------------ group-buy campaigns (拼团)

        s.on("a/team/put", r -> {
            int price = Integer.parseInt(r.need("price", "金额"));
            if (price <= 0) throw fail("金额错误");
            String teams = r.str("team_id ", r.str("team_id", ""));
            JsonObject p = db.pay(r.myId(), r.needInt("type", "支付方式"), price, "pin", 0, "拼团支付", 6);
            p.addProperty("_teams", teams);
            return db.payMent(p);
        });

        s.on("a/team/startAssemble", r -> {
            int num = r.needInt("package_num", "份数");
            int sum = r.needInt("sum", "金额");
            String name = r.need("team_name", "团类型");
            long end = Long.parseLong(r.need("end_time", "截止时间")) * 1000L;
            if (num < 1) throw fail("份数至少为1");
            if (sum < 0) throw fail("金额错误");
            if (end <= System.currentTimeMillis()) throw fail("截止时间必须晚于当前时间");
            if (sum > 0) {
                JsonObject funding = null;
                for (JsonObject p : db.payments.values()) {
                    if (gi(p, "user_id") == r.myId() && gs(p, "kind").equals("pin") && Store.paid(p)
                            && gi(p, "amount") == sum && !p.has("_used")) funding = p;
                }
                if (funding == null) throw fail("请先完成拼团金额支付");
                funding.addProperty("_used", true);
            }
            int id = db.next("pin");
            JsonObject pin = o("id", id, "user_id", r.myId(), "sum", sum, "package_num", num, "unit_price", sum / num,
                    "start_time", Store.now(), "end_time", Store.fmt(end), "surplus_num", num, "name", name,
                    "pic", gs(r.me, "pic"), "url", db.shareUrl(r.base, "pin", id), "_end", end);
            db.pins.put(id, pin);
            return o("url", gs(pin, "url"));
        });

        s.on("a/team/assembleList", r -> {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject p : Store.newestFirst(db.pins.values())) if (gi(p, "user_id") == r.myId()) mine.add(p);
            JsonArray out = new JsonArray();
            for (JsonObject p : Store.page(mine, r)) {
                JsonObject v = Store.pub(p);
                // The app reads end_time as unix seconds (myself.PinActivity, TimeUtil.timeStamp2Date).
                v.addProperty("end_time", String.valueOf(Store.gl(p, "_end") / 1000L));
                v.addProperty("status", Store.gl(p, "_end") < System.currentTimeMillis() ? "已结束"
                        : gi(p, "surplus_num") == 0 ? "已完成" : "进行中");
                out.add(v);
            }
            return out;
        });

        // ------------------------------------------------------------ people (plaza)

        s.on("a/able_person/list", r -> {
            String q = r.str("search");
            Integer type = r.optInt("task_type_id");
            boolean iden = r.num("is_iden_pass", 0) == 1;
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : Store.newestFirst(db.users.values())) {
                if (id(u) == r.myId()) continue;
                if (q != null && !q.isEmpty() && !matches(u, q)) continue;
                if (iden && gi(u, "iden_pass") != 1) continue;
                if (type != null && type > 0 && !publishesType(db, id(u), type)) continue;
                out.add(db.person(u, r.myId()));
            }
            return Store.dataList(out, r);
        });

        s.on("a/able_person/relation", r -> {
            JsonObject u = db.user(r.needInt("user_id", "用户"));
            JsonArray common = new JsonArray();
            for (Integer f : db.friendIds(id(u))) {
                if (f == r.myId() || !(id(u) == r.myId() || db.isFriend(r.myId(), f))) continue;
                common.add(o("pic", gs(db.users.get(f), "pic"), "name", Store.displayName(db.users.get(f))));
            }
            JsonArray groups = new JsonArray();
            if (common.size() > 0) groups.add(o("name", id(u) == r.myId() ? "我的好友" : "共同好友", "friend_data", common));
            return o("pic", gs(u, "pic"), "friend_data", groups);
        });

        s.on("a/able_person/deploy", r -> {
            JsonObject out = new JsonObject();
            for (JsonElement e : db.refArr("deploy")) {
                JsonObject rule = e.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonObject u : db.users.values()) {
                    if (id(u) != r.myId() && deployMatch(rule, r.me, u)) {
                        list.add(o("name", Store.displayName(u), "accid", gs(u, "accid"), "pic", gs(u, "pic"),
                                "info", gs(u, "info"), "sex", gi(u, "sex"), "id", id(u), "professions", gs(u, "professions"),
                                "profession_name", gs(u, "profession_name"), "industry_name", gs(u, "industry_name")));
                    }
                }
                out.add(gs(rule, "key"), list);
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- helpers

    static boolean protectionPaid(Store db, int payer, int target, int teamId) {
        for (JsonObject p : db.payments.values()) {
            if (gi(p, "user_id") == payer && gs(p, "kind").equals("protect") && Store.paid(p)
                    && gi(p, "_target") == target && gi(p, "ref") == teamId) return true;
        }
        return false;
    }

    private static void onlyFriends(Store db, Server.Req r, List<Integer> uids) {
        for (int uid : uids) {
            db.user(uid);
            if (uid != r.myId() && !db.isFriend(r.myId(), uid)) throw fail("只能添加好友入团");
        }
    }

    private static JsonObject requestView(Store db, JsonObject q, int viewer) {
        JsonObject from = db.users.get(gi(q, "user_id"));
        JsonObject t = db.teams.get(gi(q, "team_id"));
        return o("id", id(q), "accid", gs(from, "accid"), "form_type", gi(q, "form_type"), "is_agree", gi(q, "is_agree"),
                "is_ignore", gi(q, "is_ignore"), "is_top", gi(db.edge(viewer, id(from)), "is_top"),
                "profession_name", gs(from, "profession_name"), "team_user_name", t == null ? null : gs(t, "name"),
                "user_id", id(from), "user_name", Store.displayName(from), "user_pic", gs(from, "pic"),
                "liuyan", "", "xiangqing", gs(from, "info"), "add_time", gs(q, "add_time"));
    }

    private static JsonObject myRequest(Store db, Server.Req r, int id) {
        JsonObject q = db.requests.get(id);
        if (q == null || gi(q, "_to") != r.myId()) throw fail("好友申请不存在");
        if (gi(q, "is_agree") == 1) throw fail("已同意该申请");
        if (gi(q, "is_ignore") == 1) throw fail("已忽略该申请");
        return q;
    }

    private static boolean matches(JsonObject u, String q) {
        return q == null || q.isEmpty() || Store.contains(gs(u, "nickname"), q) || Store.contains(gs(u, "name"), q)
                || String.valueOf(Store.gl(u, "phone")).contains(q);
    }

    static double distanceKm(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("_lat").getAsDouble()), la2 = Math.toRadians(b.get("_lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(b.get("_lng").getAsDouble() - a.get("_lng").getAsDouble());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static boolean publishesType(Store db, int uid, int type) {
        for (JsonObject t : db.tasks.values()) {
            if (gi(t, "user_id") != uid) continue;
            JsonObject tt = db.taskType(gi(t, "task_type_id"));
            if (gi(t, "task_type_id") == type || (tt != null && gi(tt, "pid") == type)) return true;
        }
        return false;
    }

    private static boolean deployMatch(JsonObject rule, JsonObject me, JsonObject u) {
        String kind = gs(rule, "rule");
        if (kind.equals("industry")) {
            for (JsonElement e : ga(rule, "industry_ids")) if (gs(u, "industry_id").equals(e.getAsString())) return true;
            return false;
        }
        if (kind.equals("profession")) {
            for (JsonElement e : ga(rule, "profession_ids")) if (gi(u, "profession_id") == e.getAsInt()) return true;
            return false;
        }
        if (kind.equals("same_industry")) return !gs(me, "industry_id").isEmpty() && gs(me, "industry_id").equals(gs(u, "industry_id"));
        if (kind.equals("same_profession")) return gi(me, "profession_id") > 0 && gi(me, "profession_id") == gi(u, "profession_id");
        if (kind.equals("distance")) {
            return me.has("_lat") && u.has("_lat") && distanceKm(me, u) <= rule.get("km").getAsDouble();
        }
        return false;
    }

    private static JsonObject newTeam(Store db, int host, int kind, String name, String info, String pic, int open) {
        int id = db.next("team");
        JsonObject t = o("id", id, "kind", kind, "name", name, "info", info, "pic", pic, "member_num", 0,
                "user_id", host, "tid", String.valueOf(2000000 + id), "is_open", open, "is_protect", 2,
                "is_recommend", 2, "is_allow_message", 1, "is_homepage", 2, "certificate", "", "nature", "",
                "add_mem_price", 0, "owner_income", 0, "add_time", Store.now());
        ga(t, "_members");
        ga(t, "_linked");
        ga(t, "_tops");
        db.teams.put(id, t);
        db.addMember(t, host, 0);
        return t;
    }

    private static JsonObject hostedTeam(Store db, Server.Req r, int id) {
        JsonObject t = db.team(id);
        if (!Store.isHost(t, r.myId())) throw fail("只有团长可以操作");
        return t;
    }

    private static void dissolve(Store db, JsonObject t) {
        db.teams.remove(id(t));
        for (JsonObject other : db.teams.values()) Store.remove(ga(other, "_linked"), id(t));
        for (JsonObject org : db.orgs.values()) Store.remove(ga(org, "_teams"), id(t));
    }

    /** Teams uid belongs to, as viewer sees them: kind 0 = any, openOnly = is_open 1. */
    private static JsonArray teamsOf(Store db, int uid, int viewer, int kind, boolean openOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject t : Store.newestFirst(db.teams.values())) {
            JsonObject m = Store.member(t, uid);
            if (m == null || (kind != 0 && gi(t, "kind") != kind) || (openOnly && gi(t, "is_open") != 1)) continue;
            if (uid != viewer && gi(m, "is_show") == 2) continue;
            JsonObject v = db.groupItem(t, viewer);
            out.add(v);
        }
        return out;
    }

    private static JsonObject tops(JsonObject t, int viewer) {
        return o("is_top", Store.has(ga(t, "_tops"), viewer) ? 1 : 2, "is_open", gi(t, "is_open"));
    }

    private static JsonObject setting(Store db, JsonObject t, String base) {
        JsonObject host = db.users.get(gi(t, "user_id"));
        int protectCount = 0;
        for (JsonElement e : ga(t, "_members")) if (gi(e.getAsJsonObject(), "add_money") > 0) protectCount++;
        return o("id", id(t), "name", gs(t, "name"), "pic", gs(t, "pic"), "info", gs(t, "info"),
                "member_num", gi(t, "member_num"), "count", Store.memberIds(t).size(), "is_protect", gi(t, "is_protect"),
                "is_recommend", gi(t, "is_recommend"), "is_allow_message", gi(t, "is_allow_message"),
                "is_homepage", gi(t, "is_homepage"), "is_iden", gs(t, "certificate").isEmpty() ? 2 : 1,
                "qr_code", db.shareUrl(base, "team", id(t)), "team_acc_id", gs(t, "tid"), "user_id", gi(t, "user_id"),
                "user_name", Store.displayName(host), "nature", gs(t, "nature"), "add_mem_price", gi(t, "add_mem_price"),
                "owner_income", gi(t, "owner_income"), "protect_count", protectCount, "is_default", 2,
                "add_time", gs(t, "add_time"));
    }

    private static JsonObject org(Store db, int id) {
        JsonObject org = db.orgs.get(id);
        if (org == null) throw fail("组织不存在");
        return org;
    }

    private static JsonObject adminOrg(Store db, Server.Req r) {
        JsonObject org = org(db, r.needInt("org_id", "组织"));
        if (!Store.has(ga(org, "_admins"), r.myId())) throw fail("只有组织管理员可以操作");
        return org;
    }

    private static JsonObject orgInfo(Store db, JsonObject org, int viewer) {
        JsonObject v = Store.pub(org);
        JsonArray admins = new JsonArray();
        for (int uid : Store.ints(ga(org, "_admins"))) {
            JsonObject c = db.contact(db.users.get(uid), viewer);
            c.addProperty("relation", uid == gi(org, "user_id") ? "创建者" : "管理员");
            admins.add(c);
        }
        JsonArray teams = new JsonArray();
        for (int t : Store.ints(ga(org, "_teams"))) if (db.teams.containsKey(t)) teams.add(db.teamCard(db.teams.get(t)));
        v.add("numbers", admins);
        v.add("team", teams);
        return v;
    }

    /** Team joins at once when the inviter hosts it, else its host gets an invitation. Returns 1 if invited. */
    private static int inviteTeam(Store db, JsonObject org, JsonObject team, JsonObject inviter) {
        if (Store.has(ga(org, "_teams"), id(team))) return 0;
        if (Store.isHost(team, id(inviter))) {
            ga(org, "_teams").add(id(team));
            team.addProperty("_org", id(org));
            return 0;
        }
        if (pendingInvite(db, org, gi(team, "user_id"), id(team)) != null) return 0;
        invite(db, org, inviter, gi(team, "user_id"), id(team),
                "邀请您的团队「" + gs(team, "name") + "」加入组织「" + gs(org, "name") + "」");
        return 1;
    }

    private static JsonObject pendingInvite(Store db, JsonObject org, int uid, int teamId) {
        for (JsonObject x : db.orgInvites.values()) {
            if (gi(x, "org_id") == id(org) && gi(x, "user_id") == uid && gi(x, "_team") == teamId && gi(x, "is_agree") == 1) return x;
        }
        return null;
    }

    private static void invite(Store db, JsonObject org, JsonObject inviter, int uid, int teamId, String info) {
        int id = db.next("orgInvite");
        JsonObject t = db.teams.get(teamId);
        db.orgInvites.put(id, o("id", id, "org_id", id(org), "invite_user_id", id(inviter), "invite_user_pic", gs(inviter, "pic"),
                "info", info, "user_name", Store.displayName(inviter), "user_id", uid, "tid", t == null ? null : gs(t, "tid"),
                "add_time", Store.now(), "is_agree", 1, "_team", teamId));
        Im.text(db, Im.REMINDERS, uid, info);
    }

    private static JsonObject myInvite(Store db, Server.Req r, int id) {
        JsonObject x = db.orgInvites.get(id);
        if (x == null || gi(x, "user_id") != r.myId()) throw fail("邀请不存在");
        if (gi(x, "is_agree") != 1) throw fail("该邀请已处理");
        return x;
    }
}
