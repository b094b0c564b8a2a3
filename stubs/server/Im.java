// Part of the backend stand-in: hands accounts and teams to the NIM stand-in, and sends the service
// accounts' notices, as the app's backend does with the IM service, when both run in one process
// (the app under Robolectric).
package server;

import com.google.gson.JsonObject;
import com.netease.nimlib.standin.NimStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Store.gi;
import static server.Store.gs;

final class Im {
    /** The service accounts whose conversations the message tab opens as 新的好友, 提醒 and 小助手. */
    static final String FRIENDS = "8f485824b8f12330";
    static final String REMINDERS = "46afe495fe5542fd";
    static final String ASSISTANT = "9cfe04c9da8061c5";

    /** The IM stand-in needs Android's classes: a server run on its own has no IM service beside it. */
    private static final boolean PRESENT = present();

    static {
        if (PRESENT) {
            // The service accounts' names: the titles of the screens their conversations open.
            NimStandIn.get().updateUser(FRIENDS, "新的好友", "", null);
            NimStandIn.get().updateUser(REMINDERS, "提醒", "", null);
            NimStandIn.get().updateUser(ASSISTANT, "小助手", "", null);
        }
    }

    private Im() {
    }

    private static boolean present() {
        try {
            Class.forName("android.os.Looper", false, Im.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The account's name, avatar and user id (extension "uid"), after it was created or changed. */
    static void user(JsonObject u) {
        if (!PRESENT) return;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("uid", Store.id(u));
        NimStandIn.get().updateUser(gs(u, "accid"), Store.displayName(u), gs(u, "pic"), ext);
    }

    /** The team, named and owned by its host, with its members, after the backend created it. */
    static void team(Store db, JsonObject t) {
        if (!PRESENT) return;
        List<String> others = new ArrayList<String>();
        for (int uid : Store.memberIds(t)) {
            if (uid != gi(t, "user_id")) others.add(gs(db.users.get(uid), "accid"));
        }
        NimStandIn.get().createTeam(gs(t, "tid"), gs(t, "name"), gs(db.users.get(gi(t, "user_id")), "accid"), others);
    }

    /** A custom notice (the attachment's JSON, with its type) from a service account to the user. */
    static void notice(Store db, String from, int uid, JsonObject attach) {
        if (!PRESENT) return;
        NimStandIn.get().pushCustomMessage(from, gs(db.users.get(uid), "accid"), attach.toString());
    }

    /** A text message from a service account to the user. */
    static void text(Store db, String from, int uid, String text) {
        if (!PRESENT) return;
        NimStandIn.get().pushTextMessage(from, gs(db.users.get(uid), "accid"), text);
    }
}
