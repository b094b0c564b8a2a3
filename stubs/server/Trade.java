// Stand-in for the app's backend, for local runs and tests: the plaza home, task/service
// publishing, favourites, orders and their steps, the wallet (balance, records, withdrawals,
// recharges, rewards), shops and the rankings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Server.fail;
import static server.Store.ga;
import static server.Store.gi;
import static server.Store.gs;
import static server.Store.id;
import static server.Store.o;

final class Trade {
    private Trade() {
    }

    static void register(final Server s) {
        final Store db = s.db;

        // ------------------------------------------------------------ plaza home and categories

        s.on("a/square/getHome", r -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : db.refArr("task_types")) {
                JsonObject t = e.getAsJsonObject();
                types.add(o("id", id(t), "name", gs(t, "info"), "pic", absolute(r, gs(t, "pic")), "pid", gi(t, "pid"),
                        "create_time", gs(t, "create_time")));
            }
            JsonArray banner = new JsonArray();
            for (JsonElement e : db.refArr("banner")) banner.add(absolute(r, e.getAsString()));
            JsonArray choice = new JsonArray();
            for (JsonObject t : Store.newestFirst(db.tasks.values())) {
                if (choice.size() < 5) choice.add(Store.displayName(db.users.get(gi(t, "user_id"))) + " 发布了「" + gs(t, "title") + "」");
            }
            for (JsonElement e : db.refArr("headlines")) choice.add(e);
            int verified = 0, coop = 0, publishers = 0;
            for (JsonObject u : db.users.values()) {
                if (gi(u, "iden_pass") == 1) verified++;
                for (JsonObject t : db.tasks.values()) {
                    if (gi(t, "user_id") == id(u)) {
                        publishers++;
                        break;
                    }
                }
            }
            for (JsonObject t : db.teams.values()) if (gi(t, "kind") == 2) coop++;
            return o("able_person_count", db.users.size(), "banner", banner, "choice", choice,
                    "is_person_count", verified, "is_person_task_count", publishers, "task_type", types,
                    "team_count", db.teams.size() - coop, "group_count", db.teams.size(), "organization_count", db.orgs.size());
        });

        s.open("a/task_type/listAll", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : db.refArr("task_types")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("pic", absolute(r, gs(t, "pic")));
                for (JsonElement c : ga(t, "child")) {
                    JsonObject co = c.getAsJsonObject();
                    co.addProperty("pic", absolute(r, gs(co, "pic")));
                    // The app's category screens read three levels (category, group, type): a
                    // second-level type is listed as the one type of its own group.
                    JsonObject leaf = co.deepCopy();
                    leaf.add("child", new JsonArray());
                    JsonArray one = new JsonArray();
                    one.add(leaf);
                    co.add("child", one);
                }
                out.add(t);
            }
            return out;
        });

        // ------------------------------------------------------------ tasks / services

        s.on("a/task/publish", r -> {
            Integer taskId = r.optInt("task_id");
            JsonObject t;
            if (taskId != null && taskId > 0) {
                t = task(db, taskId);
                if (gi(t, "user_id") != r.myId()) throw fail("只能修改自己发布的服务");
            } else {
                t = null;
            }
            String title = r.need("title", "标题");
            String info = r.need("info", "服务介绍");
            int typeId = r.needInt("task_type_id", "服务类型");
            if (db.taskType(typeId) == null) throw fail("服务类型不存在");
            int interview = r.needInt("is_interview", "是否面议");
            int kind = r.needInt("type", "类型");
            int step = r.needInt("is_step", "是否分步");
            Integer price = r.optInt("price");
            JsonArray steps = new JsonArray();
            if (step == 1) {
                String raw = r.need("step_info", "服务流程");
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(raw);
                } catch (RuntimeException e) {
                    throw fail("服务流程格式错误");
                }
                if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) throw fail("服务流程不能为空");
                int floor = 0;
                for (JsonElement e : parsed.getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    if (gs(p, "info").trim().isEmpty()) throw fail("流程内容不能为空");
                    if (gi(p, "price") < 0) throw fail("流程价格不能为负");
                    floor++;
                    steps.add(o("floor", floor, "step_type", gi(p, "step_type"), "info", gs(p, "info").trim(), "price", gi(p, "price")));
                }
            } else if (interview != 1 && (price == null || price <= 0)) {
                throw fail("请填写价格");
            }
            if (price != null && price < 0) throw fail("价格不能为负");
            if (t == null) {
                int id = db.next("task");
                t = o("id", id, "user_id", r.myId(), "add_time", Store.now(), "is_meet", 0);
                db.tasks.put(id, t);
            }
            t.addProperty("title", title);
            t.addProperty("info", info);
            t.addProperty("pic", r.str("pic", ""));
            t.addProperty("task_type_id", typeId);
            t.addProperty("is_interview", interview);
            t.addProperty("type", kind);
            t.addProperty("is_step", step == 1 ? 1 : 2);
            t.addProperty("phone", r.str("phone", Store.gl(r.me, "phone") == 0 ? "" : String.valueOf(Store.gl(r.me, "phone"))));
            int sum = 0;
            for (JsonElement e : steps) sum += gi(e.getAsJsonObject(), "price");
            t.addProperty("price", price != null ? price : sum);
            t.add("_steps", steps);
            JsonArray data = new JsonArray();
            data.add(taskItem(db, t));
            return o("total", 1, "data", data);
        });

        s.on("a/task/list", r -> {
            Integer uid = r.optInt("user_id");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject t : Store.newestFirst(db.tasks.values())) {
                if (uid != null && uid > 0 && gi(t, "user_id") != uid) continue;
                all.add(taskItem(db, t));
            }
            return Store.dataList(all, r);
        });

        s.on("a/task/taskInfo", r -> {
            JsonObject t = task(db, r.needInt("task_id", "服务"));
            JsonObject v = taskItem(db, t);
            v.add("step_info", ga(t, "_steps").deepCopy());
            return v;
        });

        s.on("a/task/delete", r -> {
            JsonObject t = task(db, r.needInt("task_id", "服务"));
            if (gi(t, "user_id") != r.myId()) throw fail("只能删除自己发布的服务");
            db.tasks.remove(id(t));
            for (JsonObject u : db.users.values()) db.favs.remove(id(u) + ":" + id(t));
            return o("task_id", id(t));
        });

        s.on("a/task/detail", r -> {
            JsonObject t = task(db, r.needInt("task_id", "服务"));
            JsonObject owner = db.users.get(gi(t, "user_id"));
            JsonArray steps = new JsonArray();
            for (JsonElement e : ga(t, "_steps")) {
                JsonObject p = e.getAsJsonObject();
                steps.add(o("floor", gi(p, "floor"), "id", id(t) * 100 + gi(p, "floor"), "info", gs(p, "info"),
                        "over_time", "", "price", String.valueOf(gi(p, "price")), "status", 1, "task_id", id(t)));
            }
            int orders = 0, sold = 0, stored = 0, ownerTasks = 0;
            for (JsonObject o : db.orders.values()) {
                if (gi(o, "task_id") == id(t)) {
                    orders++;
                    sold += gi(o, "number");
                }
            }
            for (String f : db.favs) if (f.endsWith(":" + id(t))) stored++;
            for (JsonObject x : db.tasks.values()) if (gi(x, "user_id") == id(owner)) ownerTasks++;
            String company = gs(owner, "company");
            return o("company_name", company.isEmpty() ? Store.displayName(owner) : company, "company_pic", gs(owner, "pic"),
                    "company_register_time", gs(owner, "created_at"), "id", id(t), "info", gs(t, "info"),
                    "is_interview", gi(t, "is_interview"), "is_meet", gi(t, "is_meet"), "is_step", gi(t, "is_step"),
                    "order_count", orders, "phone", gs(t, "phone"), "pic", gs(t, "pic"), "price", String.valueOf(gi(t, "price")),
                    "sale_count", sold, "step", steps, "store_count", stored, "task_count", ownerTasks, "title", gs(t, "title"),
                    "type", gi(t, "type"), "user_id", id(owner), "is_store", db.favs.contains(r.myId() + ":" + id(t)) ? 1 : 2,
                    "task_type_id", gi(t, "task_type_id"), "task_type_name", db.taskTypeName(gi(t, "task_type_id")));
        });

        s.on("a/comment/taskList", r -> {
            int taskId = id(task(db, r.needInt("task_id", "服务")));
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject c : Store.newestFirst(db.taskComments.values())) {
                if (gi(c, "task_id") != taskId) continue;
                JsonObject u = db.users.get(gi(c, "user_id"));
                all.add(o("comment_id", id(c), "comment_info", gs(c, "info"), "user_id", id(u),
                        "user_name", Store.displayName(u), "usr_pic", gs(u, "pic"),
                        "can_delete", gi(c, "user_id") == r.myId() ? 1 : 2));
            }
            return Store.dataList(all, r);
        });

        // ------------------------------------------------------------ favourites

        s.on("a/store/add", r -> {
            JsonObject t = task(db, r.needInt("task_id", "服务"));
            String k = r.myId() + ":" + id(t);
            boolean on = !db.favs.remove(k);
            if (on) db.favs.add(k);
            return o("is_store", on ? 1 : 2);
        });

        s.on("a/store/list", r -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject t : Store.newestFirst(db.tasks.values())) {
                if (!db.favs.contains(r.myId() + ":" + id(t))) continue;
                JsonObject owner = db.users.get(gi(t, "user_id"));
                all.add(o("up_task_id", id(t), "user_id", id(owner), "user_name", Store.displayName(owner),
                        "user_pic", gs(owner, "pic"), "task_title", gs(t, "title"), "task_pic", gs(t, "pic"),
                        "task_count", orderCount(db, id(t))));
            }
            return Store.dataList(all, r);
        });

        // ------------------------------------------------------------ orders

        s.on("a/order/put", r -> {
            JsonObject t = task(db, r.needInt("task_id", "服务"));
            int number = r.needInt("number", "数量");
            int channel = r.needInt("type", "支付方式");
            String address = r.need("address", "服务地址");
            String name = r.need("user_name", "联系人");
            String phone = r.need("user_phone", "联系电话");
            if (gi(t, "user_id") == r.myId()) throw fail("不能购买自己发布的服务");
            if (number < 1) throw fail("数量至少为1");
            int id = db.next("order");
            JsonArray steps = new JsonArray();
            JsonArray template = ga(t, "_steps");
            if (gi(t, "is_step") == 1 && template.size() > 0) {
                for (JsonElement e : template) {
                    JsonObject p = e.getAsJsonObject();
                    steps.add(step(id, t, gi(p, "floor"), gi(p, "step_type"), gs(p, "info"), gi(p, "price") * number));
                }
            } else {
                steps.add(step(id, t, 1, 0, gs(t, "title"), gi(t, "price") * number));
            }
            int total = 0;
            for (JsonElement e : steps) total += gi(e.getAsJsonObject(), "price");
            JsonObject order = o("id", id, "order_number", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                            + String.format("%05d", id), "task_id", id(t), "title", gs(t, "title"), "pic", gs(t, "pic"),
                    "task_type", db.taskTypeName(gi(t, "task_type_id")), "number", number, "address", address,
                    "user_name", name, "user_phone", phone, "pay_type", channel, "price", total, "add_time", Store.now(),
                    "_buyer", r.myId(), "_seller", gi(t, "user_id"), "_floor", 1, "_finished", false,
                    "_task_phone", gs(t, "phone"), "_steps", steps);
            JsonObject first = steps.get(0).getAsJsonObject();
            JsonObject p = db.pay(r.myId(), channel, gi(first, "price"), "order", id, "订单：" + gs(t, "title"), 3);
            db.orders.put(id, order);
            settle(first, p, channel);
            String title = Store.displayName(r.me) + " 购买了您的服务「" + gs(t, "title") + "」，订单号 "
                    + gs(order, "order_number");
            db.notice(gi(t, "user_id"), title);
            Im.notice(db, Im.ASSISTANT, gi(t, "user_id"), o("type", 102, "add_time", gs(order, "add_time"), "address", address,
                    "amount", Store.yuan(total), "number", number, "order_no", gs(order, "order_number"),
                    "paytype", String.valueOf(channel), "title", title, "user_name", name, "user_phone", phone));
            return db.payMent(p);
        });

        s.on("a/order/myList", r -> {
            boolean finished = r.num("pay_status", 1) == 2;
            String role = r.num("is_user", 1) == 2 ? "_seller" : "_buyer";
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject o : Store.newestFirst(db.orders.values())) {
                if (gi(o, role) != r.myId() || o.get("_finished").getAsBoolean() != finished) continue;
                all.add(o("id", id(o), "title", gs(o, "title"), "price", gi(o, "price"), "add_time", gs(o, "add_time")));
            }
            return Store.dataList(all, r);
        });

        s.on("a/order/detail", r -> {
            int role = r.num("is_user", 1);
            return detail(db, order(db, r, role == 2 ? "_seller" : "_buyer"), role);
        });

        s.on("a/order/payOrderStep", r -> {
            JsonObject o = order(db, r, "_buyer");
            JsonObject st = currentStep(o, r);
            if (gi(st, "pay_status") == 2) throw fail("该流程已支付");
            int channel = r.needInt("type", "支付方式");
            JsonObject p = db.pay(r.myId(), channel, gi(st, "price"), "order", id(o), "订单：" + gs(o, "title"), 3);
            settle(st, p, channel);
            return db.payMent(p);
        });

        s.on("a/order/updateProcedure", r -> {
            JsonObject o = order(db, r, "_seller");
            JsonObject st = currentStep(o, r);
            if (gi(st, "pay_status") != 2) throw fail("买家尚未支付该流程");
            if (gi(st, "status") == 1) throw fail("该流程已完成，等待买家确认");
            st.addProperty("status", 1);
            st.addProperty("over_time", Store.now());
            String title = "您的订单「" + gs(o, "title") + "」第" + gi(st, "floor") + "步已完成，请确认";
            db.notice(gi(o, "_buyer"), title);
            Im.notice(db, Im.ASSISTANT, gi(o, "_buyer"), o("type", 301, "add_time", gs(st, "over_time"),
                    "order_no", gs(o, "order_number"), "step_info", gs(st, "info"), "title", title));
            return detail(db, o, 2);
        });

        s.on("a/order/confirmOrder", r -> {
            JsonObject o = order(db, r, "_buyer");
            JsonObject st = currentStep(o, r);
            if (gi(st, "status") != 1) throw fail("商家尚未完成该流程");
            st.addProperty("is_check", 2);
            st.addProperty("check_time", Store.now());
            Im.notice(db, Im.ASSISTANT, gi(o, "_seller"), o("type", 302, "add_time", gs(st, "check_time"),
                    "order_no", gs(o, "order_number"), "step_info", gs(st, "info"),
                    "title", "买家已确认订单「" + gs(o, "title") + "」第" + gi(st, "floor") + "步"));
            if (gi(st, "price") > 0) db.credit(gi(o, "_seller"), gi(st, "price"), 4, "服务收入");
            if (gi(st, "floor") >= ga(o, "_steps").size()) o.addProperty("_finished", true);
            else {
                o.addProperty("_floor", gi(st, "floor") + 1);
                ga(o, "_steps").get(gi(st, "floor")).getAsJsonObject().addProperty("status", 2);
            }
            return detail(db, o, 1);
        });

        // ------------------------------------------------------------ wallet

        s.on("a/money/amount", r -> o("amount", db.balance(r.myId())));

        s.on("a/money/reward", r -> {
            int uid = id(db.user(r.needInt("user_id", "用户")));
            int fen = r.needInt("price", "金额");
            if (uid == r.myId()) throw fail("不能打赏自己");
            if (fen <= 0) throw fail("金额错误");
            db.debit(r.myId(), fen, 7, "打赏");
            db.credit(uid, fen, 7, "打赏收入");
            return o("amount", db.balance(r.myId()));
        });

        s.on("a/money/record", r -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject x : Store.newestFirst(db.ledger.values())) if (gi(x, "user_id") == r.myId()) all.add(x);
            return Store.dataList(all, r);
        });

        s.on("a/money/cashOutData", r -> {
            int income = 0, withdrawn = 0;
            for (JsonObject x : db.ledger.values()) {
                if (gi(x, "user_id") != r.myId()) continue;
                if (gi(x, "type") == 2) withdrawn += gi(x, "amount");
                else if (gi(x, "is_positive") == 1 && gi(x, "type") != 1) income += gi(x, "amount");
            }
            return o("all", income, "already", withdrawn, "can", db.balance(r.myId()), "treaty", gs(db.ref, "withdraw_treaty"));
        });

        // Recommendation cash: what the wallet got from recommendations (type 8 in the ledger),
        // and each number of the comma list "phones" that belongs to a registered user.
        s.on("a/my/recommendMoney", r -> {
            int arrived = 0;
            for (JsonObject x : db.ledger.values()) {
                if (gi(x, "user_id") == r.myId() && gi(x, "type") == 8) arrived += gi(x, "amount");
            }
            JsonArray list = new JsonArray();
            for (String phone : r.str("phones", "").split(",")) {
                Integer uid = db.byPhone.get(phone.trim());
                if (uid != null) list.add(o("name", gs(db.users.get(uid), "name"), "phone", phone.trim(), "money", 0, "tag", ""));
            }
            return o("arrival_account", arrived, "bonus_pool", 0, "supreme_award", 0, "roll", new JsonArray(), "url", "", "list", list);
        });

        s.on("a/money/withdrawCash", r -> {
            int fen = Integer.parseInt(r.need("price", "提现金额"));
            if (fen <= 0) throw fail("提现金额必须大于0");
            if (gi(r.me, "iden_pass") != 1) throw fail("请先完成实名认证并绑定银行卡");
            int min = gi(db.ref, "min_withdraw");
            if (fen < min) throw fail("单次提现不能少于" + Store.yuan(min) + "元");
            db.debit(r.myId(), fen, 2, "提现");
            return o("amount", db.balance(r.myId()));
        });

        s.on("a/money/recharge", r -> {
            int fen = Integer.parseInt(r.need("price", "充值金额"));
            int channel = r.needInt("payment", "支付方式");
            if (fen <= 0) throw fail("充值金额必须大于0");
            if (channel != 1 && channel != 2) throw fail("请选择微信或支付宝充值");
            JsonObject p = db.pay(r.myId(), channel, fen, "recharge", 0, "钱包充值", 1);
            return db.payContent(p);
        });

        // ------------------------------------------------------------ shops

        s.on("a/shops/add", r -> {
            String name = r.need("name", "店铺名称");
            String url = r.need("url", "店铺链接");
            String logo = r.need("logo", "店铺图片");
            int type = r.needInt("type", "店铺平台");
            Integer shopsId = r.optInt("shops_id");
            JsonObject shop;
            if (shopsId != null && shopsId > 0) {
                shop = db.shops.get(shopsId);
                if (shop == null || gi(shop, "user_id") != r.myId()) throw fail("店铺不存在");
            } else {
                int id = db.next("shop");
                shop = o("id", id, "user_id", r.myId(), "add_time", Store.now());
                db.shops.put(id, shop);
            }
            shop.addProperty("name", name);
            shop.addProperty("url", url);
            shop.addProperty("logo", logo);
            shop.addProperty("type", type);
            shop.addProperty("shop_id", r.str("shop_id", ""));
            shop.addProperty("wechat_app_id", r.str("wechat_app_id", ""));
            return shop;
        });

        s.on("a/shops/list", r -> Store.dataList(shopsOf(db, id(db.user(r.num("user_id", r.myId())))), r));
        s.on("a/shops/listUser", r -> Store.dataList(shopsOf(db, id(db.user(r.needInt("user_id", "用户")))), r));

        s.on("a/shops/delete", r -> {
            JsonObject shop = db.shops.get(r.needInt("shops_id", "店铺"));
            if (shop == null || gi(shop, "user_id") != r.myId()) throw fail("店铺不存在");
            db.shops.remove(id(shop));
            return o("shops_id", id(shop));
        });

        // ------------------------------------------------------------ rankings

        s.on("a/money/countRankingProfit", r -> {
            final Map<Integer, Integer> income = new HashMap<Integer, Integer>();
            for (JsonObject x : db.ledger.values()) {
                if (gi(x, "is_positive") == 1 && gi(x, "type") != 1) {
                    Integer v = income.get(gi(x, "user_id"));
                    income.put(gi(x, "user_id"), (v == null ? 0 : v) + gi(x, "amount"));
                }
            }
            return ranking(db, r, income, "rate");
        });

        s.on("a/order/countRanking", r -> {
            final Map<Integer, Integer> count = new HashMap<Integer, Integer>();
            for (JsonObject o : db.orders.values()) {
                Integer v = count.get(gi(o, "_seller"));
                count.put(gi(o, "_seller"), (v == null ? 0 : v) + 1);
            }
            return ranking(db, r, count, "task_count");
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String absolute(Server.Req r, String url) {
        return url.startsWith("/") ? r.base + url : url;
    }

    private static JsonObject task(Store db, int id) {
        JsonObject t = db.tasks.get(id);
        if (t == null) throw fail("服务不存在");
        return t;
    }

    private static int orderCount(Store db, int taskId) {
        int n = 0;
        for (JsonObject o : db.orders.values()) if (gi(o, "task_id") == taskId) n++;
        return n;
    }

    /** Task as ServiceItem (my services) and Data (plaza list): both key sets. */
    private static JsonObject taskItem(Store db, JsonObject t) {
        JsonObject v = Store.pub(t);
        JsonObject owner = db.users.get(gi(t, "user_id"));
        v.addProperty("user_name", owner == null ? "" : Store.displayName(owner));
        v.addProperty("order_count", orderCount(db, id(t)));
        v.addProperty("task_type_name", db.taskTypeName(gi(t, "task_type_id")));
        return v;
    }

    /** An order step; status as the app reads it: 2 current, 1 finished by the seller, 0 not reached yet. */
    private static JsonObject step(int orderId, JsonObject t, int floor, int type, String info, int price) {
        return o("id", orderId * 100 + floor, "order_id", orderId, "task_id", id(t), "floor", floor, "index", floor,
                "step_type", type, "info", info, "price", price, "pay_status", 1, "is_check", 1, "status", floor == 1 ? 2 : 0,
                "payment", 0, "step_order_no", "", "over_time", "", "pay_time", "", "check_time", "");
    }

    /** Records a started payment on a step; marks it paid when the payment settled (wallet or free). */
    private static void settle(JsonObject step, JsonObject payment, int channel) {
        step.addProperty("payment", channel);
        step.addProperty("step_order_no", gs(payment, "no"));
        if (Store.paid(payment)) {
            step.addProperty("pay_status", 2);
            step.addProperty("pay_time", Store.now());
        }
    }

    private static JsonObject order(Store db, Server.Req r, String role) {
        JsonObject o = db.orders.get(r.needInt("order_id", "订单"));
        if (o == null || gi(o, role) != r.myId()) throw fail("订单不存在");
        return o;
    }

    private static JsonObject currentStep(JsonObject o, Server.Req r) {
        if (o.get("_finished").getAsBoolean()) throw fail("订单已完成");
        int floor = r.needInt("floor", "流程");
        if (floor != gi(o, "_floor")) throw fail("当前流程已变化，请刷新订单");
        return ga(o, "_steps").get(floor - 1).getAsJsonObject();
    }

    private static JsonObject detail(Store db, JsonObject o, int role) {
        JsonObject seller = db.users.get(gi(o, "_seller"));
        JsonArray steps = ga(o, "_steps");
        boolean finished = o.get("_finished").getAsBoolean();
        JsonObject cur = steps.get(Math.min(gi(o, "_floor"), steps.size()) - 1).getAsJsonObject();
        List<Integer> buttons = new ArrayList<Integer>();
        if (role == 1) {
            if (!finished && gi(cur, "pay_status") != 2) buttons.add(4);
            else if (!finished && gi(cur, "status") == 1) buttons.add(2);
            buttons.add(3);
        } else if (!finished && gi(cur, "pay_status") == 2 && gi(cur, "status") != 1) {
            buttons.add(1);
        }
        String[] payNames = {"", "微信支付", "支付宝支付", "钱包支付"};
        int pt = gi(o, "pay_type");
        return o("is_last_floor", gi(cur, "floor") >= steps.size(), "floor", cur.deepCopy(), "order_step", steps.deepCopy(),
                "button", Store.arr(buttons),
                "order_info", o("user_id", id(seller), "task_type", gs(o, "task_type"), "order_number", gs(o, "order_number"),
                        "order_add_time", gs(o, "add_time"), "pay_type", pt >= 1 && pt <= 3 ? payNames[pt] : "",
                        "user_contact", gs(o, "user_phone"), "user_name", gs(o, "user_name")),
                "task_info", o("task_id", gi(o, "task_id"), "task_title", gs(o, "title"), "task_count", gi(o, "number"),
                        "task_pic", gs(o, "pic"), "task_user_id", id(seller), "task_phone", gs(o, "_task_phone"),
                        "user_pic", gs(seller, "pic"), "user_name", Store.displayName(seller), "task_accid", gs(seller, "accid")));
    }

    private static List<JsonObject> shopsOf(Store db, int uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject shop : Store.newestFirst(db.shops.values())) if (gi(shop, "user_id") == uid) out.add(Store.pub(shop));
        return out;
    }

    private static JsonObject ranking(Store db, Server.Req r, final Map<Integer, Integer> score, String field) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> e : score.entrySet()) if (e.getValue() > 0 && db.users.containsKey(e.getKey())) ids.add(e.getKey());
        Collections.sort(ids, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return score.get(b) - score.get(a);
            }
        });
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (int uid : ids) {
            JsonObject p = db.person(db.users.get(uid), r.myId());
            p.addProperty(field, score.get(uid));
            all.add(p);
        }
        return Store.dataList(all, r);
    }
}
