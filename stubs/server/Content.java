// Stand-in for the app's backend, for local runs and tests: posts (动态), questions (问答),
// their comments and replies, likes, shares and team-member evaluations.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Server.fail;
import static server.Store.ga;
import static server.Store.gi;
import static server.Store.gs;
import static server.Store.id;
import static server.Store.o;

/**
 * Posts and questions share one id sequence, so an id names exactly one of them: the app sends
 * type 1 ("post") for questions in some list screens, and the id still finds the right item.
 */
final class Content {
    private Content() {
    }

    static void register(final Server s) {
        final Store db = s.db;

        // ------------------------------------------------------------ posts

        s.on("a/forum/forumPublish", r -> {
            String info = r.str("info", "");
            String img = r.str("img", "");
            if (img.equals("\"\"")) img = "";
            if (info.isEmpty() && img.isEmpty()) throw fail("内容不能为空");
            int id = db.next("forum");
            JsonObject p = o("forum_id", id, "id", id, "user_id", r.myId(), "forum_info", info, "img", img,
                    "imgtype", r.num("imgtype", 0) == 1 ? 1 : 0, "address", r.str("address", ""),
                    "add_time", Store.now(), "zhuanfa_count", 0);
            db.posts.put(id, p);
            return post(db, p, r.myId());
        });

        s.on("a/forum/getList", r -> {
            Integer uid = r.optInt("user_id");
            int find = r.num("is_find", 2);
            String q = r.str("search");
            boolean video = r.num("imgtype", 0) == 1;
            int me = r.myId();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : Store.newestFirst(db.posts.values())) {
                int author = gi(p, "user_id");
                if (!visible(db, me, author)) continue;
                if (uid != null && uid > 0) {
                    if (author != uid) continue;
                } else if (find != 1 && author != me && !db.isFriend(me, author)) {
                    continue;
                }
                if (video && gi(p, "imgtype") != 1) continue;
                if (q != null && !q.isEmpty() && !Store.contains(gs(p, "forum_info"), q)
                        && !Store.contains(Store.displayName(db.users.get(author)), q)) continue;
                out.add(p);
            }
            List<JsonObject> page = Store.page(out, r);
            JsonArray data = new JsonArray();
            for (JsonObject p : page) data.add(post(db, p, me));
            return o("total", out.size(), "data", data);
        });

        s.on("a/forum/listPraise", r -> {
            JsonObject p = db.posts.get(r.needInt("forum_id", "动态"));
            if (p == null) throw fail("动态不存在");
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (String l : db.likes) {
                String[] k = l.split(":");
                if (k[0].equals("post") && Integer.parseInt(k[1]) == id(p)) {
                    users.add(db.userView(db.users.get(Integer.parseInt(k[2])), r.myId(), null));
                }
            }
            return Store.dataList(users, r);
        });

        // ------------------------------------------------------------ questions

        s.on("a/answer/add", r -> {
            String title = r.need("title", "标题");
            String pic = r.str("pic", "");
            if (pic.equals("\"\"")) pic = "";
            int id = db.next("forum");
            JsonObject q = o("id", id, "user_id", r.myId(), "title", title, "info", r.str("info", ""), "pic", pic,
                    "add_time", Store.now(), "zhuanfa_count", 0);
            db.questions.put(id, q);
            return question(db, q, r.myId());
        });

        s.on("a/answer/list", r -> {
            Integer uid = r.optInt("user_id");
            String search = r.str("search");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject q : Store.newestFirst(db.questions.values())) {
                if (uid != null && uid > 0 && gi(q, "user_id") != uid) continue;
                if (!visible(db, r.myId(), gi(q, "user_id"))) continue;
                if (search != null && !search.isEmpty() && !Store.contains(gs(q, "title"), search)
                        && !Store.contains(gs(q, "info"), search)) continue;
                out.add(q);
            }
            JsonArray data = new JsonArray();
            for (JsonObject q : Store.page(out, r)) data.add(question(db, q, r.myId()));
            return o("total", out.size(), "data", data);
        });

        s.on("a/forum/delete", r -> {
            int type = r.num("type", 1);
            Integer id = type == 2 ? (r.optInt("answer_id") != null ? r.optInt("answer_id") : r.optInt("forum_id"))
                    : (r.optInt("forum_id") != null ? r.optInt("forum_id") : r.optInt("answer_id"));
            if (id == null) throw fail("内容不能为空");
            JsonObject item = type == 2 ? db.questions.get(id) : db.posts.get(id);
            if (item == null) throw fail(type == 2 ? "问答不存在" : "动态不存在");
            if (gi(item, "user_id") != r.myId()) throw fail("只能删除自己发布的内容");
            (type == 2 ? db.questions : db.posts).remove(id);
            for (JsonObject c : new ArrayList<JsonObject>(db.comments.values())) if (gi(c, "_item") == id) deleteComment(db, c);
            return "删除成功";
        });

        // ------------------------------------------------------------ comments and replies

        s.on("a/comment/forumAdd", r -> {
            JsonObject p = db.posts.get(r.needInt("forum_id", "动态"));
            if (p == null || !visible(db, r.myId(), gi(p, "user_id"))) throw fail("动态不存在");
            return comment(db, addComment(db, id(p), r.myId(), r.need("info", "评论内容")), p, r.myId());
        });

        s.on("a/comment/add", r -> {
            int type = r.num("type", 2);
            if (type == 1) return evaluate(db, r);
            JsonObject q = db.questions.get(r.needInt("answer_id", "问答"));
            if (q == null || !visible(db, r.myId(), gi(q, "user_id"))) throw fail("问答不存在");
            return comment(db, addComment(db, id(q), r.myId(), r.need("info", "评论内容")), q, r.myId());
        });

        s.on("a/comment/forumList", r -> {
            JsonObject p = db.posts.get(r.needInt("forum_id", "动态"));
            if (p == null) throw fail("动态不存在");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject c : Store.newestFirst(db.comments.values())) if (gi(c, "_item") == id(p)) all.add(comment(db, c, p, r.myId()));
            return Store.dataList(all, r);
        });

        s.on("a/answer/listComment", r -> {
            JsonObject q = db.questions.get(r.needInt("answer_id", "问答"));
            if (q == null) throw fail("问答不存在");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject c : Store.newestFirst(db.comments.values())) if (gi(c, "_item") == id(q)) all.add(comment(db, c, q, r.myId()));
            return Store.dataList(all, r);
        });

        s.on("a/comment/replayAdd", r -> reply(db, r, r.needInt("forum_comment_id", "评论"), r.need("info", "回复内容")));
        s.on("a/comment/replayAnswerAdd", r -> reply(db, r, r.needInt("forum_id", "评论"), r.need("forum_info", "回复内容")));

        s.on("a/reply/forumDelete", r -> {
            JsonObject x = db.replies.get(r.needInt("reply_id", "回复"));
            if (x == null) throw fail("回复不存在");
            if (gi(x, "user_id") != r.myId()) throw fail("只能删除自己的回复");
            db.replies.remove(id(x));
            return o("reply_id", id(x));
        });

        // ------------------------------------------------------------ likes, shares, counters

        s.on("a/praise/add", r -> {
            int type = r.needInt("type", "类型");
            int id = r.needInt("id", "内容");
            String kind;
            if (type == 2 || type == 4) {
                if (!db.comments.containsKey(id)) throw fail("评论不存在");
                kind = "comment";
            } else {
                kind = itemKind(db, id, type == 3 ? "question" : "post");
            }
            String k = kind + ":" + id + ":" + r.myId();
            boolean on = !db.likes.remove(k);
            if (on) db.likes.add(k);
            return o("is_zan", on ? 1 : 2, "zan_count", likeCount(db, kind, id));
        });

        s.on("a/praise/refresh", r -> {
            int id = r.needInt("id", "内容");
            String kind = itemKind(db, id, r.num("type", 1) == 2 ? "question" : "post");
            JsonObject item = kind.equals("post") ? db.posts.get(id) : db.questions.get(id);
            return o("comment_count", commentCount(db, id), "zan_count", likeCount(db, kind, id),
                    "zhuanfa_count", gi(item, "zhuanfa_count"));
        });

        s.on("a/relay/add", r -> {
            int id = r.needInt("it_id", "内容");
            String kind = itemKind(db, id, r.num("type", 1) == 2 ? "question" : "post");
            JsonObject item = kind.equals("post") ? db.posts.get(id) : db.questions.get(id);
            item.addProperty("zhuanfa_count", gi(item, "zhuanfa_count") + 1);
            return o("url", db.shareUrl(r.base, kind, id), "zhuanfa_count", gi(item, "zhuanfa_count"),
                    "zan_count", likeCount(db, kind, id), "comment_count", commentCount(db, id));
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Viewer may see author's content unless viewer muted the author or the author hid it from viewer. */
    static boolean visible(Store db, int viewer, int author) {
        if (viewer == author) return true;
        return gi(db.edge(viewer, author), "screen1") != 1 && gi(db.edge(author, viewer), "screen2") != 1;
    }

    /** "post" or "question" for an id, preferring the hinted kind; refuses unknown ids. */
    private static String itemKind(Store db, int id, String hint) {
        boolean post = db.posts.containsKey(id), question = db.questions.containsKey(id);
        if (!post && !question) throw fail("内容不存在");
        if (post && question) return hint;
        return post ? "post" : "question";
    }

    private static int likeCount(Store db, String kind, int id) {
        int n = 0;
        String prefix = kind + ":" + id + ":";
        for (String l : db.likes) if (l.startsWith(prefix)) n++;
        return n;
    }

    private static int commentCount(Store db, int itemId) {
        int n = 0;
        for (JsonObject c : db.comments.values()) if (gi(c, "_item") == itemId) n++;
        return n;
    }

    private static JsonObject post(Store db, JsonObject p, int viewer) {
        JsonObject u = db.users.get(gi(p, "user_id"));
        JsonObject v = Store.pub(p);
        v.addProperty("is_zan", db.likes.contains("post:" + id(p) + ":" + viewer) ? 1 : 2);
        v.addProperty("zan_count", likeCount(db, "post", id(p)));
        v.addProperty("comment_count", commentCount(db, id(p)));
        v.addProperty("pic", gs(u, "pic"));
        v.addProperty("user_pic", gs(u, "pic"));
        v.addProperty("name", Store.displayName(u));
        v.addProperty("user_name", Store.displayName(u));
        v.addProperty("profession_name", gs(u, "profession_name"));
        v.addProperty("is_answer", 2);
        v.addProperty("rate", 0);
        JsonArray teams = new JsonArray();
        for (JsonObject t : db.teams.values()) {
            if (Store.member(t, id(u)) != null && teams.size() < 3) {
                teams.add(o("id", id(t), "name", gs(t, "name"), "pic", gs(t, "pic"), "user_id", gi(t, "user_id")));
            }
        }
        v.add("team", teams);
        return v;
    }

    private static JsonObject question(Store db, JsonObject q, int viewer) {
        JsonObject u = db.users.get(gi(q, "user_id"));
        JsonObject v = Store.pub(q);
        int comments = commentCount(db, id(q));
        v.addProperty("is_zan", db.likes.contains("question:" + id(q) + ":" + viewer) ? 1 : 2);
        v.addProperty("zan_count", likeCount(db, "question", id(q)));
        v.addProperty("comment_count", comments);
        v.addProperty("answer_count", comments);
        v.addProperty("name", Store.displayName(u));
        v.addProperty("user_name", Store.displayName(u));
        v.addProperty("user_pic", gs(u, "pic"));
        v.addProperty("profession_name", gs(u, "profession_name"));
        JsonArray desc = new JsonArray();
        for (JsonObject c : Store.newestFirst(db.comments.values())) {
            if (gi(c, "_item") != id(q) || desc.size() >= 3) continue;
            desc.add(o("id", id(c), "answer_id", id(q), "info", gs(c, "info"), "img", "", "user_id", gi(c, "user_id"),
                    "add_time", gs(c, "add_time"), "comment_count", repliesOf(db, id(c)).size(),
                    "zan_count", likeCount(db, "comment", id(c)), "zhuanfa_count", 0, "is_answer", 1, "type", 2));
        }
        v.add("desc", desc);
        return v;
    }

    private static JsonObject addComment(Store db, int itemId, int uid, String info) {
        int id = db.next("comment");
        JsonObject c = o("id", id, "_item", itemId, "user_id", uid, "info", info, "add_time", Store.now());
        db.comments.put(id, c);
        return c;
    }

    private static void deleteComment(Store db, JsonObject c) {
        db.comments.remove(id(c));
        for (JsonObject x : repliesOf(db, id(c))) db.replies.remove(id(x));
    }

    private static List<JsonObject> repliesOf(Store db, int commentId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject x : db.replies.values()) if (gi(x, "forum_comment_id") == commentId) out.add(x);
        return out;
    }

    /** Comment as CommentData (posts) and AnswerCommentData (questions): both key sets are filled. */
    private static JsonObject comment(Store db, JsonObject c, JsonObject item, int viewer) {
        JsonObject u = db.users.get(gi(c, "user_id"));
        JsonArray reps = new JsonArray();
        for (JsonObject x : repliesOf(db, id(c))) reps.add(replyView(db, x, viewer));
        boolean canDelete = gi(c, "user_id") == viewer || gi(item, "user_id") == viewer;
        return o("id", id(c), "forum_comment_id", id(c), "forum_id", id(c), "info", gs(c, "info"),
                "forum_info", gs(c, "info"), "user_id", id(u), "name", Store.displayName(u),
                "user_name", Store.displayName(u), "user_pic", gs(u, "pic"), "add_time", gs(c, "add_time"),
                "can_delete", canDelete ? 1 : 2, "is_zan", db.likes.contains("comment:" + id(c) + ":" + viewer) ? 1 : 2,
                "zan_count", likeCount(db, "comment", id(c)), "reply", reps);
    }

    private static JsonObject reply(Store db, Server.Req r, int commentId, String info) {
        JsonObject c = db.comments.get(commentId);
        if (c == null) throw fail("评论不存在");
        int to = id(db.user(r.num("user_id", gi(c, "user_id"))));
        int id = db.next("reply");
        JsonObject x = o("id", id, "forum_comment_id", commentId, "user_id", r.myId(), "replay_user_id", r.myId(),
                "suffer_replay_user_id", to, "info", info, "create_time", Store.now());
        db.replies.put(id, x);
        return replyView(db, x, r.myId());
    }

    private static JsonObject replyView(Store db, JsonObject x, int viewer) {
        JsonObject from = db.users.get(gi(x, "user_id"));
        JsonObject to = db.users.get(gi(x, "suffer_replay_user_id"));
        JsonObject v = x.deepCopy();
        v.addProperty("reply_name", Store.displayName(from));
        v.addProperty("reply_pic", gs(from, "pic"));
        v.addProperty("suffer_replay_name", to == null ? "" : Store.displayName(to));
        v.addProperty("can_delete", gi(x, "user_id") == viewer ? 1 : 2);
        return v;
    }

    /** a/comment/add with type 1: a team member's evaluation of another member (with tag ids). */
    private static Object evaluate(Store db, Server.Req r) {
        JsonObject t = db.team(r.needInt("team_id", "团队"));
        int uid = r.needInt("user_id", "用户");
        String info = r.need("info", "评价内容");
        JsonObject m = Store.member(t, uid);
        if (m == null) throw fail("该用户不是团队成员");
        if (Store.member(t, r.myId()) == null) throw fail("您不是该团队成员");
        if (uid == r.myId()) throw fail("不能评价自己");
        List<String> tags = new ArrayList<String>();
        for (int tag : r.ids("tag_id")) {
            for (com.google.gson.JsonElement e : db.refArr("assess_tags")) {
                if (gi(e.getAsJsonObject(), "id") == tag) tags.add(gs(e.getAsJsonObject(), "info"));
            }
        }
        m.addProperty("is_comment", 1);
        m.addProperty("comment", tags.isEmpty() ? info : String.join("、", tags) + "：" + info);
        ga(m, "_by").add(r.myId());
        return o("user_id", uid, "comment", gs(m, "comment"));
    }
}
