/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** register true adds the observer, false removes it. */
public interface TeamServiceObserver {
    /** Teams whose fields or membership changed. */
    void observeTeamUpdate(Observer<List<Team>> observer, boolean register);

    /** Members added, changed or removed (removed ones have isInTeam() false). */
    void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register);
}
