/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole stand-in IM service, kept in memory in this process: login state, every message sent,
 * per-account read marks, tags and deletions of recent contacts, system messages and teams. It answers
 * all service interfaces handed out by NIMClient.getService. Observers and callbacks run on the main
 * thread (inline when the caller is already on it).
 *
 * A P2P message from A with sessionId B belongs to conversation B for A and to conversation A for B, so
 * logging in as another account in the same process shows the messages from the other side, with unread
 * counts. A message sent is also delivered to observeReceiveMessage observers (loopback).
 */
public final class NimStandIn implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        SystemMessageService, TeamService, TeamServiceObserver, LuceneService {

    public static final int CODE_NO_PERMISSION = 802;
    public static final int CODE_TEAM_NOT_FOUND = 803;
    public static final int CODE_NOT_MEMBER = 804;
    public static final int CODE_APPLY_PENDING = 808;
    public static final int CODE_BAD_ARGUMENT = 414;
    public static final int CODE_BAD_LOGIN = 302;

    private static final NimStandIn INSTANCE = new NimStandIn();

    public static NimStandIn get() {
        return INSTANCE;
    }

    /** Runs r on the main thread: inline when already there (or when no main looper exists), posted otherwise. */
    public static void onMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    private Context appContext;
    private SDKOptions options;
    private boolean notificationOn;
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private String chattingId = MSG_CHATTING_ACCOUNT_NONE;
    private MsgAttachmentParser customParser;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private long lastTime;
    private long nextSystemMessageId = 1;

    private final List<MessageImpl> messages = new ArrayList<>();
    /** account|type|contact -> messages up to this time are read. */
    private final Map<String, Long> readMarks = new HashMap<>();
    /** account|type|contact -> conversation hidden while its last message is not newer than this. */
    private final Map<String, Long> deletedUpTo = new HashMap<>();
    /** account|type|contact -> tag. */
    private final Map<String, Long> tags = new HashMap<>();
    private final List<SystemMessageImpl> systemMessages = new ArrayList<>();
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, TeamMemberImpl>> members = new HashMap<>();
    /** Profiles that the app's backend gave the IM service. */
    private final Map<String, UserInfoImpl> users = new HashMap<>();

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RecentContact>> recentDeletedObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<Team>>> teamObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<TeamMember>>> memberObservers = new CopyOnWriteArrayList<>();

    private NimStandIn() {
    }

    // ---------------------------------------------------------------- set-up and login

    public synchronized void init(Context context, SDKOptions options) {
        if (context != null) {
            Context app = context.getApplicationContext();
            this.appContext = app != null ? app : context;
        }
        if (options != null) {
            this.options = options;
        }
    }

    public synchronized Context getAppContext() {
        return appContext;
    }

    public synchronized void setNotificationOn(boolean on) {
        notificationOn = on;
    }

    public synchronized String getAccount() {
        return account;
    }

    /** The account's profile as the app's backend last gave it; an unknown account is known by its id alone. */
    public synchronized UserInfoImpl userInfo(String account) {
        UserInfoImpl info = users.get(account);
        return info != null ? info : new UserInfoImpl(account, account, null, Collections.<String, Object>emptyMap());
    }

    /** The profile as the app's backend sets it on the IM server when it creates or changes an account. */
    public synchronized void updateUser(String account, String name, String avatar, Map<String, Object> extension) {
        users.put(account, new UserInfoImpl(account, name, avatar, extension));
    }

    /** Sets the account without a status change (NimUIKit.setAccount). */
    public synchronized void setAccount(String account) {
        this.account = account;
    }

    /** Cached credentials at NIMClient.init: logged in at once when both are present. */
    public void autoLogin(LoginInfo info) {
        if (isValid(info)) {
            synchronized (this) {
                account = info.getAccount();
            }
            setStatus(StatusCode.LOGINED);
        }
    }

    /** Any non-empty account and token succeed: they were issued by the app's backend. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (!isValid(info)) {
            return DoneFuture.failed(CODE_BAD_LOGIN);
        }
        synchronized (this) {
            account = info.getAccount();
        }
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        return DoneFuture.success(info);
    }

    private static boolean isValid(LoginInfo info) {
        return info != null && info.getAccount() != null && !info.getAccount().isEmpty()
                && info.getToken() != null && !info.getToken().isEmpty();
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
            chattingId = MSG_CHATTING_ACCOUNT_NONE;
            chattingType = SessionTypeEnum.None;
        }
        setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode code) {
        synchronized (this) {
            status = code;
        }
        fire(statusObservers, code);
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        toggle(statusObservers, observer, register);
    }

    // ---------------------------------------------------------------- messages

    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String key(String account, SessionTypeEnum type, String contact) {
        return account + "|" + type + "|" + contact;
    }

    private String me() {
        return account == null ? "" : account;
    }

    /** The conversation the message belongs to for the given account, or null when it is not theirs. */
    private static String contactOf(String me, MessageImpl m) {
        if (m.getSessionType() == SessionTypeEnum.Team) {
            return m.getSessionId();
        }
        if (me.equals(m.getFromAccount())) {
            return m.getSessionId();
        }
        if (me.equals(m.getSessionId())) {
            return m.getFromAccount();
        }
        return null;
    }

    private static boolean inConversation(String me, MessageImpl m, SessionTypeEnum type, String contact) {
        return m.getSessionType() == type && contact != null && contact.equals(contactOf(me, m));
    }

    /** Messages of one conversation of the logged-in account, oldest first. */
    public synchronized List<MessageImpl> conversation(SessionTypeEnum type, String contact) {
        String me = me();
        List<MessageImpl> out = new ArrayList<>();
        for (MessageImpl m : messages) {
            if (inConversation(me, m, type, contact)) {
                out.add(m);
            }
        }
        return out;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (!(message instanceof MessageImpl) || message.getSessionId() == null
                || message.getSessionType() == null || message.getSessionType() == SessionTypeEnum.None) {
            return DoneFuture.failed(CODE_BAD_ARGUMENT);
        }
        final MessageImpl m = (MessageImpl) message;
        RecentContact recent;
        synchronized (this) {
            if (m.getFromAccount() == null) {
                m.setFromAccount(account);
            }
            if (m.getSessionType() == SessionTypeEnum.Team) {
                teamOrCreate(m.getSessionId());
                TeamMemberImpl sender = member(m.getSessionId(), m.getFromAccount());
                if (sender != null && sender.teamNick != null && !sender.teamNick.isEmpty()) {
                    m.setFromNick(sender.teamNick);
                }
            }
            if (!messages.contains(m)) {
                m.setTime(nextTime());
                messages.add(m);
            }
            String contact = contactOf(me(), m);
            if (contact != null && m.getSessionType() == chattingType && contact.equals(chattingId)) {
                readMarks.put(key(me(), chattingType, contact), m.getTime());
            }
            recent = contact == null ? null : recentFor(m.getSessionType(), contact);
        }
        fire(receiveObservers, Collections.<IMMessage>singletonList(m));
        if (recent != null) {
            fire(recentObservers, Collections.singletonList(recent));
        }
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        if (anchor == null) {
            return DoneFuture.failed(CODE_BAD_ARGUMENT);
        }
        // The persist argument is ignored here, and the history is read from the in-memory list in
        // this process. In the NIM SDK, this call fetches history from the server, and persist
        // decides whether the pulled messages are saved to the local database.
        long before = anchor.getTime() > 0 ? anchor.getTime() : Long.MAX_VALUE;
        List<MessageImpl> all = conversation(anchor.getSessionType(), anchor.getSessionId());
        List<IMMessage> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
            MessageImpl m = all.get(i);
            if (m != anchor && m.getTime() < before) {
                out.add(m);
            }
        }
        return DoneFuture.success(out);
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingId = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
            chattingType = sessionType == null ? SessionTypeEnum.None : sessionType;
        }
        if (sessionType == SessionTypeEnum.P2P || sessionType == SessionTypeEnum.Team) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact recent;
        synchronized (this) {
            markRead(sessionType, account);
            recent = recentFor(sessionType, account);
        }
        if (recent != null) {
            fire(recentObservers, Collections.singletonList(recent));
        }
    }

    @Override
    public void clearAllUnreadCount() {
        List<RecentContact> changed = new ArrayList<>();
        synchronized (this) {
            for (RecentContact c : recentContacts()) {
                if (c.getUnreadCount() > 0) {
                    markRead(c.getSessionType(), c.getContactId());
                    changed.add(recentFor(c.getSessionType(), c.getContactId()));
                }
            }
        }
        if (!changed.isEmpty()) {
            fire(recentObservers, changed);
        }
    }

    private void markRead(SessionTypeEnum type, String contact) {
        List<MessageImpl> all = conversation(type, contact);
        long upTo = all.isEmpty() ? lastTime : all.get(all.size() - 1).getTime();
        readMarks.put(key(me(), type, contact), upTo);
    }

    /** The conversation as a recent contact of the logged-in account, or null when empty or deleted. */
    private synchronized RecentContactImpl recentFor(SessionTypeEnum type, String contact) {
        String me = me();
        String k = key(me, type, contact);
        Long read = readMarks.get(k);
        long readUpTo = read == null ? 0 : read;
        MessageImpl last = null;
        int unread = 0;
        for (MessageImpl m : messages) {
            if (!inConversation(me, m, type, contact)) {
                continue;
            }
            last = m;
            if (!me.equals(m.getFromAccount()) && m.getTime() > readUpTo && m.countsAsUnread()) {
                unread++;
            }
        }
        if (last == null) {
            return null;
        }
        Long deleted = deletedUpTo.get(k);
        if (deleted != null && last.getTime() <= deleted) {
            return null;
        }
        Long tag = tags.get(k);
        return new RecentContactImpl(contact, type, tag == null ? 0 : tag, last.getTime(), unread,
                last.getContent(), last.getFromAccount());
    }

    private synchronized List<RecentContact> recentContacts() {
        String me = me();
        Set<String> seen = new LinkedHashSet<>();
        List<RecentContact> out = new ArrayList<>();
        for (MessageImpl m : messages) {
            String contact = contactOf(me, m);
            if (contact == null) {
                continue;
            }
            if (m.getSessionType() == SessionTypeEnum.Team && !me.equals(m.getFromAccount())
                    && !isMember(contact, me)) {
                continue;
            }
            if (seen.add(m.getSessionType() + "|" + contact)) {
                RecentContact c = recentFor(m.getSessionType(), contact);
                if (c != null) {
                    out.add(c);
                }
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return out;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return DoneFuture.success(recentContacts());
    }

    @Override
    public void updateRecent(RecentContact recent) {
        if (recent == null) {
            return;
        }
        RecentContact updated;
        synchronized (this) {
            tags.put(key(me(), recent.getSessionType(), recent.getContactId()), recent.getTag());
            updated = recentFor(recent.getSessionType(), recent.getContactId());
        }
        if (updated != null) {
            fire(recentObservers, Collections.singletonList(updated));
        }
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        RecentContact removed;
        synchronized (this) {
            removed = recentFor(sessionType, account);
            if (removed != null) {
                String k = key(me(), sessionType, account);
                deletedUpTo.put(k, removed.getTime());
                readMarks.put(k, removed.getTime());
            }
        }
        if (removed != null) {
            fire(recentDeletedObservers, removed);
        }
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        customParser = parser;
    }

    /**
     * A custom message from account from to account to, as the app's backend would push it: its
     * attachment is attachJson read by the parser the app registered (null without one).
     */
    public void pushCustomMessage(String from, String to, String attachJson) {
        MessageImpl m = MessageImpl.create(to, SessionTypeEnum.P2P, MessageImpl.KIND_CUSTOM, "");
        m.setFromAccount(from);
        MsgAttachmentParser parser;
        synchronized (this) {
            parser = customParser;
        }
        if (parser != null) {
            m.setAttachment(parser.parse(attachJson));
        }
        sendMessage(m, false);
    }

    /** A text message from account from to account to, as the app's backend would push it. */
    public void pushTextMessage(String from, String to, String text) {
        MessageImpl m = MessageImpl.create(to, SessionTypeEnum.P2P, MessageImpl.KIND_TEXT, text);
        m.setFromAccount(from);
        sendMessage(m, false);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        toggle(receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        toggle(recentObservers, observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        toggle(recentDeletedObservers, observer, register);
    }

    @Override
    public InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit) {
        List<MsgIndexRecord> out = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return DoneFuture.success(out);
        }
        String q = query.toLowerCase(Locale.ROOT);
        synchronized (this) {
            String me = me();
            for (int i = messages.size() - 1; i >= 0 && out.size() < limit; i--) {
                MessageImpl m = messages.get(i);
                String contact = contactOf(me, m);
                if (contact != null && m.getContent() != null && m.getContent().toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(new MsgIndexRecord(m, contact, m.getSessionType(), m.getTime()));
                }
            }
        }
        return DoneFuture.success(out);
    }

    // ---------------------------------------------------------------- system messages

    /** Notices filed by other accounts, newest first; a team application only to the team's owner and managers. */
    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessageByType(List<SystemMessageType> types, int offset,
                                                                         int limit) {
        List<SystemMessage> out = new ArrayList<>();
        synchronized (this) {
            String me = me();
            int skipped = 0;
            for (int i = systemMessages.size() - 1; i >= 0 && out.size() < limit; i--) {
                SystemMessageImpl s = systemMessages.get(i);
                if ((types == null || types.contains(s.getType())) && !me.equals(s.getFromAccount())
                        && (s.getType() != SystemMessageType.ApplyJoinTeam || isManager(s.getTargetId(), me))) {
                    if (skipped < offset) {
                        skipped++;
                    } else {
                        out.add(s);
                    }
                }
            }
        }
        return DoneFuture.success(out);
    }

    @Override
    public synchronized void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        for (SystemMessageImpl s : systemMessages) {
            if (s.getMessageId() == messageId) {
                s.setStatus(status);
            }
        }
    }

    // ---------------------------------------------------------------- teams

    /** The known team, or null. */
    public synchronized TeamImpl knownTeam(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    private synchronized TeamImpl teamOrCreate(String tid) {
        TeamImpl team = teams.get(tid);
        if (team == null) {
            team = new TeamImpl(tid);
            teams.put(tid, team);
        }
        return team;
    }

    private synchronized LinkedHashMap<String, TeamMemberImpl> membersOf(String tid) {
        LinkedHashMap<String, TeamMemberImpl> map = members.get(tid);
        if (map == null) {
            map = new LinkedHashMap<>();
            members.put(tid, map);
        }
        return map;
    }

    /** The current member, or null. */
    public synchronized TeamMemberImpl member(String tid, String account) {
        if (tid == null || account == null) {
            return null;
        }
        LinkedHashMap<String, TeamMemberImpl> map = members.get(tid);
        return map == null ? null : map.get(account);
    }

    private synchronized boolean isManager(String tid, String account) {
        TeamMemberImpl m = member(tid, account);
        return m != null && (m.type == TeamMemberType.Owner || m.type == TeamMemberType.Manager);
    }

    public synchronized boolean isMember(String tid, String account) {
        return member(tid, account) != null;
    }

    /**
     * The team as the app's backend sets it up on the IM server when it creates a team: named, owned by
     * owner (its creator and a member of type Owner), with the other accounts as normal members.
     */
    public void createTeam(String tid, String name, String owner, List<String> others) {
        TeamImpl team;
        List<TeamMember> added = new ArrayList<>();
        synchronized (this) {
            team = teamOrCreate(tid);
            team.name = name;
            team.creator = owner;
            TeamMemberImpl o = addMember(tid, owner, TeamMemberType.Owner);
            if (o != null) {
                added.add(o);
            }
            if (others != null) {
                for (String acc : others) {
                    TeamMemberImpl m = acc == null ? null : addMember(tid, acc, TeamMemberType.Normal);
                    if (m != null) {
                        added.add(m);
                    }
                }
            }
        }
        notifyTeam(team, added);
    }

    /** Adds the account as a normal member if it is not one yet (used when the chat screen opens a team). */
    public void ensureMember(String tid, String account) {
        if (tid == null || account == null || account.isEmpty()) {
            return;
        }
        TeamImpl team;
        TeamMemberImpl added;
        synchronized (this) {
            team = teamOrCreate(tid);
            added = addMember(tid, account, TeamMemberType.Normal);
        }
        if (added != null) {
            notifyTeam(team, Collections.<TeamMember>singletonList(added));
        }
    }

    /** Null when already a member. */
    private TeamMemberImpl addMember(String tid, String account, TeamMemberType type) {
        LinkedHashMap<String, TeamMemberImpl> map = membersOf(tid);
        if (map.containsKey(account)) {
            return null;
        }
        TeamMemberImpl m = new TeamMemberImpl(tid, account, type);
        map.put(account, m);
        return m;
    }

    private TeamMemberImpl removeMemberInternal(String tid, String account) {
        LinkedHashMap<String, TeamMemberImpl> map = members.get(tid);
        TeamMemberImpl m = map == null || account == null ? null : map.remove(account);
        if (m != null) {
            m.inTeam = false;
        }
        return m;
    }

    private void notifyTeam(Team team, List<TeamMember> changed) {
        if (changed != null && !changed.isEmpty()) {
            fire(memberObservers, changed);
        }
        if (team != null) {
            fire(teamObservers, Collections.singletonList(team));
        }
    }

    private static boolean badId(String tid) {
        return tid == null || tid.isEmpty();
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        if (badId(teamId)) {
            return DoneFuture.failed(CODE_TEAM_NOT_FOUND);
        }
        return DoneFuture.<Team>success(teamOrCreate(teamId));
    }

    @Override
    public InvocationFuture<Team> searchTeam(String teamId) {
        return queryTeam(teamId);
    }

    @Override
    public synchronized List<Team> queryTeamListBlock() {
        List<Team> out = new ArrayList<>();
        String me = me();
        for (TeamImpl t : teams.values()) {
            if (isMember(t.getId(), me)) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        if (badId(teamId)) {
            return DoneFuture.failed(CODE_TEAM_NOT_FOUND);
        }
        synchronized (this) {
            teamOrCreate(teamId);
            return DoneFuture.<List<TeamMember>>success(new ArrayList<TeamMember>(membersOf(teamId).values()));
        }
    }

    @Override
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        return DoneFuture.<TeamMember>success(member(teamId, account));
    }

    @Override
    public InvocationFuture<Void> quitTeam(String teamId) {
        TeamImpl team;
        TeamMemberImpl gone;
        synchronized (this) {
            team = knownTeam(teamId);
            gone = team == null ? null : removeMemberInternal(teamId, me());
        }
        if (gone == null) {
            return DoneFuture.failed(CODE_NOT_MEMBER);
        }
        notifyTeam(team, Collections.<TeamMember>singletonList(gone));
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> dismissTeam(String teamId) {
        TeamImpl team;
        List<TeamMember> gone = new ArrayList<>();
        synchronized (this) {
            team = knownTeam(teamId);
            TeamMemberImpl mine = member(teamId, me());
            if (team == null || mine == null || mine.type != TeamMemberType.Owner) {
                return DoneFuture.failed(CODE_NO_PERMISSION);
            }
            for (String acc : new ArrayList<>(membersOf(teamId).keySet())) {
                gone.add(removeMemberInternal(teamId, acc));
            }
            teams.remove(teamId);
            members.remove(teamId);
        }
        notifyTeam(team, gone);
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        if (badId(teamId)) {
            return DoneFuture.failed(CODE_TEAM_NOT_FOUND);
        }
        TeamImpl team;
        TeamMemberImpl added;
        synchronized (this) {
            team = teamOrCreate(teamId);
            if (isMember(teamId, me())) {
                return DoneFuture.<Team>success(team);
            }
            if (team.verifyType == VerifyTypeEnum.Private) {
                return DoneFuture.failed(CODE_NO_PERMISSION);
            }
            if (team.verifyType == VerifyTypeEnum.Apply) {
                systemMessages.add(new SystemMessageImpl(nextSystemMessageId++, SystemMessageType.ApplyJoinTeam,
                        me(), teamId, nextTime(), team));
                return DoneFuture.failed(CODE_APPLY_PENDING);
            }
            added = addMember(teamId, me(), TeamMemberType.Normal);
        }
        notifyTeam(team, Collections.<TeamMember>singletonList(added));
        return DoneFuture.<Team>success(team);
    }

    @Override
    public InvocationFuture<Void> passApply(String teamId, String account) {
        if (badId(teamId) || account == null) {
            return DoneFuture.failed(CODE_BAD_ARGUMENT);
        }
        TeamImpl team;
        TeamMemberImpl added;
        synchronized (this) {
            team = teamOrCreate(teamId);
            added = addMember(teamId, account, TeamMemberType.Normal);
        }
        if (added != null) {
            notifyTeam(team, Collections.<TeamMember>singletonList(added));
        }
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
        // Both the account and the reason are ignored here and nothing is stored, so this always
        // succeeds and the applicant is not told. In the NIM SDK, this call sends the rejection to
        // the server.
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        if (badId(teamId)) {
            return DoneFuture.failed(CODE_TEAM_NOT_FOUND);
        }
        TeamImpl team;
        List<TeamMember> added = new ArrayList<>();
        synchronized (this) {
            team = teamOrCreate(teamId);
            if (accounts != null) {
                for (String acc : accounts) {
                    TeamMemberImpl m = acc == null ? null : addMember(teamId, acc, TeamMemberType.Normal);
                    if (m != null) {
                        added.add(m);
                    }
                }
            }
        }
        if (!added.isEmpty()) {
            notifyTeam(team, added);
        }
        return DoneFuture.<List<String>>success(new ArrayList<String>());
    }

    @Override
    public InvocationFuture<Void> removeMember(String teamId, String account) {
        TeamImpl team;
        TeamMemberImpl gone;
        synchronized (this) {
            team = knownTeam(teamId);
            gone = team == null ? null : removeMemberInternal(teamId, account);
        }
        if (gone == null) {
            return DoneFuture.failed(CODE_NOT_MEMBER);
        }
        notifyTeam(team, Collections.<TeamMember>singletonList(gone));
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
        return retype(teamId, accounts, TeamMemberType.Normal, TeamMemberType.Manager);
    }

    @Override
    public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) {
        return retype(teamId, accounts, TeamMemberType.Manager, TeamMemberType.Normal);
    }

    /** Gives the members of the accounts that now have type from the type to. */
    private InvocationFuture<List<TeamMember>> retype(String teamId, List<String> accounts, TeamMemberType from,
            TeamMemberType to) {
        TeamImpl team;
        List<TeamMember> changed = new ArrayList<>();
        synchronized (this) {
            team = knownTeam(teamId);
            if (team != null && accounts != null) {
                for (String acc : accounts) {
                    TeamMemberImpl m = member(teamId, acc);
                    if (m != null && m.type == from) {
                        m.type = to;
                        changed.add(m);
                    }
                }
            }
        }
        if (team == null) {
            return DoneFuture.failed(CODE_TEAM_NOT_FOUND);
        }
        notifyTeam(team, changed);
        return DoneFuture.success(changed);
    }

    @Override
    public InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit) {
        TeamImpl team;
        List<TeamMember> changed = new ArrayList<>();
        synchronized (this) {
            team = knownTeam(teamId);
            TeamMemberImpl mine = member(teamId, me());
            TeamMemberImpl target = member(teamId, account);
            if (team == null || mine == null || mine.type != TeamMemberType.Owner) {
                return DoneFuture.failed(CODE_NO_PERMISSION);
            }
            if (target == null) {
                return DoneFuture.failed(CODE_NOT_MEMBER);
            }
            target.type = TeamMemberType.Owner;
            team.creator = account;
            changed.add(target);
            if (mine != target) {
                if (quit) {
                    removeMemberInternal(teamId, me());
                } else {
                    mine.type = TeamMemberType.Normal;
                }
                changed.add(mine);
            }
        }
        notifyTeam(team, changed);
        return DoneFuture.success(changed);
    }

    @Override
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        TeamImpl team;
        TeamMemberImpl m;
        synchronized (this) {
            team = knownTeam(teamId);
            m = member(teamId, account);
            if (m != null) {
                m.teamNick = nick;
            }
        }
        if (m == null) {
            return DoneFuture.failed(CODE_NOT_MEMBER);
        }
        notifyTeam(team, Collections.<TeamMember>singletonList(m));
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        Map<TeamFieldEnum, Serializable> one = new HashMap<>();
        one.put(field, value);
        return updateTeamFields(teamId, one);
    }

    /** Anyone may change the fields: team roles come from the app's backend, which the stand-in does not see. */
    @Override
    public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        if (badId(teamId) || fields == null) {
            return DoneFuture.failed(CODE_BAD_ARGUMENT);
        }
        TeamImpl team;
        synchronized (this) {
            team = teamOrCreate(teamId);
            for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
                Serializable v = e.getValue();
                if (e.getKey() == null) {
                    continue;
                }
                switch (e.getKey()) {
                    case Name:
                        team.name = v == null ? null : v.toString();
                        break;
                    case Introduce:
                        team.introduce = v == null ? null : v.toString();
                        break;
                    case ICON:
                        team.icon = v == null ? null : v.toString();
                        break;
                    case VerifyType:
                        if (v instanceof VerifyTypeEnum) {
                            team.verifyType = (VerifyTypeEnum) v;
                        } else {
                            return DoneFuture.failed(CODE_BAD_ARGUMENT);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        notifyTeam(team, null);
        return DoneFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        if (badId(teamId) || notifyType == null) {
            return DoneFuture.failed(CODE_BAD_ARGUMENT);
        }
        TeamImpl team;
        synchronized (this) {
            team = teamOrCreate(teamId);
            team.messageNotifyType = notifyType;
        }
        notifyTeam(team, null);
        return DoneFuture.success(null);
    }

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        toggle(teamObservers, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        toggle(memberObservers, observer, register);
    }

    // ---------------------------------------------------------------- observers

    private static <T> void toggle(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static <T> void fire(List<Observer<T>> list, final T event) {
        for (final Observer<T> o : list) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    o.onEvent(event);
                }
            });
        }
    }
}
