/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Teams kept in memory. Teams are made by the app's backend, so a team id the stand-in has not seen
 * yet is taken as an existing team named after its id, with no members, open to join (Free).
 * Failure codes: 802 no permission, 803 team not found, 808 application sent and waiting for approval.
 */
public interface TeamService {
    InvocationFuture<Team> queryTeam(String teamId);

    InvocationFuture<Team> searchTeam(String teamId);

    /** The teams the logged-in account is in. */
    List<Team> queryTeamListBlock();

    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);

    /** Succeeds with null when the account is not a member. */
    InvocationFuture<TeamMember> queryTeamMember(String teamId, String account);

    InvocationFuture<Void> quitTeam(String teamId);

    /** Only the owner may dismiss (802 otherwise). */
    InvocationFuture<Void> dismissTeam(String teamId);

    /** Free: joins and succeeds with the team. Apply: files a system message and fails with 808. Private: 802. */
    InvocationFuture<Team> applyJoinTeam(String teamId, String postscript);

    InvocationFuture<Void> passApply(String teamId, String account);

    InvocationFuture<Void> rejectApply(String teamId, String account, String reason);

    /** Succeeds with the accounts that could not be added (always empty here). */
    InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts);

    InvocationFuture<Void> removeMember(String teamId, String account);

    InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts);

    InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts);

    /** Makes account the owner; the old owner becomes a normal member, or leaves when quit is true. */
    InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit);

    InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick);

    InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value);

    InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields);

    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);
}
