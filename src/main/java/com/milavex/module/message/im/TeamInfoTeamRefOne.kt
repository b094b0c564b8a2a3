/*
 * A mutable property reference bound to one TeamInfoActivity, named team with the getTeam
 * signature. Its get and set read and write that activity's team, and set casts the incoming value
 * to Team.
 */
package com.milavex.module.message.im

import com.netease.nimlib.sdk.team.model.Team
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class TeamInfoTeamRefOne(activity: TeamInfoActivity) : MutablePropertyReference0(activity) {
    override val name: String
        get() = "team"
    override fun getOwner(): KDeclarationContainer = TeamInfoActivity::class
    override fun getSignature(): String = "getTeam()Lcom/netease/nimlib/sdk/team/model/Team;"
    override fun get() = (receiver as TeamInfoActivity).team
    override fun set(value: Any?) {
        (receiver as TeamInfoActivity).team = value as Team
    }
}
