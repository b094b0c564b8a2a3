/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.standin.NimStandIn;

/** Reads teams straight from the in-memory stand-in, so it is always current. */
public final class TeamDataCache {
    private static final TeamDataCache INSTANCE = new TeamDataCache();

    private TeamDataCache() {
    }

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** Nothing to keep in step: the stand-in store is the cache. */
    public void registerObservers(boolean register) {
    }

    /** The team if the stand-in has seen it, else null. */
    public Team getTeamById(String tid) {
        return NimStandIn.get().knownTeam(tid);
    }

    /** The member if account is in the team, else null. */
    public TeamMember getTeamMember(String tid, String account) {
        return NimStandIn.get().member(tid, account);
    }
}
